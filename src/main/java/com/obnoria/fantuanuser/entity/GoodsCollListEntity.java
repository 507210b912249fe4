/*
 * Gson model of the collected-goods list: the envelope wraps a paging object whose list holds one
 * ListData per collected goods, with the record id, the goods id, image, name, tag, discount and
 * four prices. There are only getters; numbers missing from the JSON read as 0 and strings as
 * null.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userApi/collectSpuQuery. Envelope {status, msg, data}: status
 * 200 means success, otherwise msg is shown.
 */
public class GoodsCollListEntity {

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

    /**
     * Paging wrapper: data {list: [...]}.
     */
    public static class DataBean {

        private List<ListData> list;

        public List<ListData> getList() {
            return list;
        }

        public static class ListData {

            /**
             * The collection record id (used to delete it).
             */
            private String id;
            /**
             * The goods' own id, a different value from id, which names the collection record.
             */
            private String spuId;
            private String firstImg;
            private String name;
            private String tag;
            /**
             * discount is a float beside double prices; in mixed arithmetic it widens first, e.g.
             * 0.85f becomes 0.8500000238418579.
             */
            private float discount;
            /**
             * Prices are doubles parsed from JSON numbers, so a value such as 0.1 is stored
             * inexactly and needs formatting, e.g. %.2f gives "0.10", before display.
             */
            private double appPrice;
            private double originalPrice;
            private double ownPrice;
            private double distributionPrice;

            public String getId() {
                return id;
            }

            public String getSpuId() {
                return spuId;
            }

            public String getFirstImg() {
                return firstImg;
            }

            public String getName() {
                return name;
            }

            public String getTag() {
                return tag;
            }

            public float getDiscount() {
                return discount;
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

            public double getDistributionPrice() {
                return distributionPrice;
            }
        }
    }
}
