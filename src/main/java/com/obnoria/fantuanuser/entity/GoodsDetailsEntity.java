/*
 * Gson model of the single-goods detail: DataBean carries the goods with its prices, counts, sale
 * and shop flags, media paths, spec data and the shop's contact and location, and SpuSpecsListBean
 * lists the priced specs. Several fields hold JSON or comma-joined text (images, tag, speJson,
 * details, instructions) that needs a second parse before use. Only SpuSpecsListBean has a setter,
 * for its local selection mark. Everything else is read-only after parsing, with absent numbers
 * reading 0 and absent strings null.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userHomeApi/spuVoQuery?id= (single goods form). Envelope
 * {status, msg, data}: status 200 means success, otherwise msg is shown.
 */
public class GoodsDetailsEntity {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Goods id, the value passed as id to spuVoQuery to load this object.
         */
        private String id;
        private String name;
        /**
         * "secKill", "twoGroup", "setMeal", "member", ... Must not be null.
         */
        private String spuType;
        /**
         * Relative image paths joined with ",".
         */
        private String images;
        private String video;
        private String videoImg;
        /**
         * firstImg is one path, unlike images, where splitting "a.jpg,b.jpg" on "," gives two
         * paths.
         */
        private String firstImg;
        private String posterImg;
        /**
         * HTML detail.
         */
        private String content;
        /**
         * Prices are doubles from JSON numbers; an absent price reads 0.0, the same as a sent
         * zero.
         */
        private double appPrice;
        private double originalPrice;
        private double ownPrice;
        private double rightPrice;
        /**
         * Counts and flags below are ints; any absent key reads 0, which for state and isOpen is
         * the same as off sale or closed.
         */
        private int sales;
        private int stock;
        private int limitNum;
        /**
         * 0 means taken off sale.
         */
        private int state;
        /**
         * 0 means the shop is closed.
         */
        private int isOpen;
        /**
         * 1 means an activity meal.
         */
        private int activityState;
        /**
         * 1 means collected.
         */
        private int isCollect;
        /**
         * 1 means the goods have specs (speJson).
         */
        private int isSpe;
        /**
         * Shop rating on a 0..10 scale.
         */
        private float star;
        /**
         * discount is a float beside double prices; in mixed arithmetic it widens first, e.g.
         * 0.85f becomes 0.8500000238418579.
         */
        private float discount;
        /**
         * "yyyy/MM/dd HH:mm:ss", end of the seckill countdown.
         */
        private String finalBuyTime;
        /**
         * "date time": the part before the last space is shown, so it must contain a space.
         */
        private String finalUseTime;
        /**
         * Tags joined with ",".
         */
        private String tag;
        /**
         * Spec definition [{"key":k,"value":[v1,v2]}] as a JSON string.
         */
        private String speJson;
        /**
         * JSON string [{"name","spu","price"}], see EditContentEntity. Must not be null for set
         * meals.
         */
        private String details;
        /**
         * JSON string array of lines. Must not be null for set meals.
         */
        private String instructions;
        /**
         * Shop data sits flat on the goods object rather than in a nested object like
         * OrderDetailsEntity's shopInfo.
         */
        private String shopId;
        private String shopName;
        private String shopLogo;
        private String shopPhone;
        private String address;
        private String businessTime;
        /**
         * Coordinates are text; LatLng takes doubles, so they need Double.parseDouble, which
         * throws on null or non-numeric text.
         */
        private String lat;
        private String lon;
        /**
         * Gson leaves this list null when the key is absent, so check it before iterating.
         */
        private List<SpuSpecsListBean> spuSpecsList;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSpuType() {
            return spuType;
        }

        public String getImages() {
            return images;
        }

        public String getVideo() {
            return video;
        }

        public String getVideoImg() {
            return videoImg;
        }

        public String getFirstImg() {
            return firstImg;
        }

        public String getPosterImg() {
            return posterImg;
        }

        public String getContent() {
            return content;
        }

        public double getAppPrice() {
            return appPrice;
        }

        public double getOriginalPrice() {
            return originalPrice;
        }

        public double getOwnPrice() {
            return ownPrice;
        }

        public double getRightPrice() {
            return rightPrice;
        }

        public int getSales() {
            return sales;
        }

        public int getStock() {
            return stock;
        }

        public int getLimitNum() {
            return limitNum;
        }

        public int getState() {
            return state;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public int getActivityState() {
            return activityState;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public int getIsSpe() {
            return isSpe;
        }

        public float getStar() {
            return star;
        }

        public float getDiscount() {
            return discount;
        }

        public String getFinalBuyTime() {
            return finalBuyTime;
        }

        public String getFinalUseTime() {
            return finalUseTime;
        }

        public String getTag() {
            return tag;
        }

        public String getSpeJson() {
            return speJson;
        }

        public String getDetails() {
            return details;
        }

        public String getInstructions() {
            return instructions;
        }

        public String getShopId() {
            return shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public String getShopPhone() {
            return shopPhone;
        }

        public String getAddress() {
            return address;
        }

        public String getBusinessTime() {
            return businessTime;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public List<SpuSpecsListBean> getSpuSpecsList() {
            return spuSpecsList;
        }

        /**
         * One spec of the goods with its own name, image and prices, in the order of the JSON
         * array.
         */
        public static class SpuSpecsListBean {

            private String id;
            private String name;
            private String img;
            private double appPrice;
            /**
             * Each spec has its own appPrice and rightPrice, both doubles like the goods-level
             * fields of the same names; absent values read 0.0.
             */
            private double rightPrice;
            /**
             * Local only: the chosen spec in the spec dialog.
             */
            private boolean isCheck;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            public double getAppPrice() {
                return appPrice;
            }

            public double getRightPrice() {
                return rightPrice;
            }

            public boolean isCheck() {
                return isCheck;
            }

            /**
             * The mark lives only on this parsed object; a fresh parse starts every spec at false.
             */
            public void setCheck(boolean check) {
                isCheck = check;
            }
        }
    }
}
