/*
 * Gson model of one order's detail: DataBean holds the order's ids, type and state codes, delivery
 * and comment flags, contact and address, times, payment way and money amounts, plus the shop in
 * ShopInfoBean and the bought goods as a list of SonListBean. Everything is read through getters
 * only. Money amounts are floats, not doubles, e.g. 9.9f formatted with %.2f gives "9.90".
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userOrderApi/ordersQueryInfo?id=. Envelope {status, msg, data}:
 * status 200 means success, otherwise msg is shown. data is null for an unknown or expired order.
 */
public class OrderDetailsEntity {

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
         * id is the value passed as id to ordersQueryInfo; orderNo is a separate string.
         */
        private String id;
        private String orderNo;
        private String shopId;
        /**
         * "member", "setMeal", "twoGroup", "activityMeal", "secKill" or "unLine". Must not be null.
         */
        private String type;
        /**
         * 0 unpaid, 1 to use, 2 done, 3 cancelled, 4 expired, 5 waiting for the group.
         */
        private int state;
        /**
         * As with state, where an absent key reads 0 and so looks unpaid, these flags read 0 when
         * absent, the same as a sent 0.
         */
        private int isDelivery;
        private int deliveryState;
        private int cancelAudit;
        private int isCanCom;
        private int isComment;
        /**
         * Contact and receiving address stored with this order, apart from the address book in
         * AddressListEntity.
         */
        private String linkMan;
        private String linkPhone;
        private String receiveAddress;
        private String remark;
        private String account;
        /**
         * Times are kept as the server's strings and never parsed here; finalUseTime is the one
         * whose shape matters, see its note.
         */
        private String createTime;
        private String userTime;
        /**
         * "date time": must contain a space for activity meals.
         */
        private String finalUseTime;
        /**
         * "wechat" or "alipay".
         */
        private String payWay;
        /**
         * discount is a float like the money fields, e.g. 0.85f widens to 0.8500000238418579 when
         * mixed with doubles.
         */
        private float discount;
        /**
         * float: formatted with %.2f and passed to Float.valueOf.
         */
        private float payMoney;
        /**
         * Like payMoney, these totals are floats, exact only to about seven digits, e.g.
         * 123456.78f is stored as 123456.78125.
         */
        private float totalMoney;
        private float noDiscountMoney;
        private float boxFee;
        private float deliveryMoney;
        private float userAddBalance;
        /**
         * Nested shop object; null when the key is absent, so check it before reading the shop
         * name or phone.
         */
        private ShopInfoBean shopInfo;
        /**
         * One SonListBean per goods line of the order; null when the key is absent.
         */
        private List<SonListBean> sonList;

        public String getId() {
            return id;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getShopId() {
            return shopId;
        }

        public String getType() {
            return type;
        }

        public int getState() {
            return state;
        }

        public int getIsDelivery() {
            return isDelivery;
        }

        public int getDeliveryState() {
            return deliveryState;
        }

        public int getCancelAudit() {
            return cancelAudit;
        }

        public int getIsCanCom() {
            return isCanCom;
        }

        public int getIsComment() {
            return isComment;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public String getLinkPhone() {
            return linkPhone;
        }

        public String getReceiveAddress() {
            return receiveAddress;
        }

        public String getRemark() {
            return remark;
        }

        public String getAccount() {
            return account;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUserTime() {
            return userTime;
        }

        public String getFinalUseTime() {
            return finalUseTime;
        }

        public String getPayWay() {
            return payWay;
        }

        public float getDiscount() {
            return discount;
        }

        public float getPayMoney() {
            return payMoney;
        }

        public float getTotalMoney() {
            return totalMoney;
        }

        public float getNoDiscountMoney() {
            return noDiscountMoney;
        }

        public float getBoxFee() {
            return boxFee;
        }

        public float getDeliveryMoney() {
            return deliveryMoney;
        }

        public float getUserAddBalance() {
            return userAddBalance;
        }

        public ShopInfoBean getShopInfo() {
            return shopInfo;
        }

        public List<SonListBean> getSonList() {
            return sonList;
        }

        /**
         * The order's shop, nested here, whereas GoodsDetailsEntity carries shop fields flat on
         * the goods.
         */
        public static class ShopInfoBean {

            private String id;
            private String name;
            private String logo;
            /**
             * 0..10 scale.
             */
            private float star;
            private String businessTime;
            private String address;
            /**
             * The shop phone number.
             */
            private String account;
            /**
             * Coordinates are text; LatLng takes doubles, so they need Double.parseDouble, which
             * throws on null or non-numeric text.
             */
            private String lat;
            private String lon;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getLogo() {
                return logo;
            }

            public float getStar() {
                return star;
            }

            public String getBusinessTime() {
                return businessTime;
            }

            public String getAddress() {
                return address;
            }

            public String getAccount() {
                return account;
            }

            public String getLat() {
                return lat;
            }

            public String getLon() {
                return lon;
            }
        }

        /**
         * One goods line of the order: goods id and name, image, chosen spec, unit price, count
         * and HTML content.
         */
        public static class SonListBean {

            private String spuId;
            private String spuName;
            private String img;
            /**
             * Chosen spec as a JSON string.
             */
            private String spe;
            /**
             * Unit price as a float and count as an int; an absent num reads 0.
             */
            private float appPrice;
            private int num;
            /**
             * HTML.
             */
            private String spuContent;

            public String getSpuId() {
                return spuId;
            }

            public String getSpuName() {
                return spuName;
            }

            public String getImg() {
                return img;
            }

            public String getSpe() {
                return spe;
            }

            public float getAppPrice() {
                return appPrice;
            }

            public int getNum() {
                return num;
            }

            public String getSpuContent() {
                return spuContent;
            }
        }
    }
}
