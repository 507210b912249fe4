/*
 * Gson model shared by the goods-list query and today's recommendations: the envelope wraps a
 * paging object whose list holds one ListBean per goods, with prices, sales, stock, discount and
 * group-buying entries of two images each. There are only getters; absent numbers read 0 and
 * absent lists null.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userHomeApi/spuVoQuery (list form) and GET
 * userHomeApi/recommendedToday. Envelope {status, msg, data}: status 200 means success, otherwise
 * msg is shown.
 */
public class GroupSearchEntity {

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

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String id;
            private String name;
            private String firstImg;
            private double appPrice;
            private double rightPrice;
            private double originalPrice;
            private int sales;
            private int stock;
            /**
             * discount is a float next to double prices, so in mixed arithmetic it widens first,
             * e.g. 0.9f becomes 0.8999999761581421.
             */
            private float discount;
            /**
             * Nested group-buying entries; Gson leaves the list null when absent, so check it
             * before reading its size.
             */
            private List<GroupBuyingListBean> groupBuyingList;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getFirstImg() {
                return firstImg;
            }

            public double getAppPrice() {
                return appPrice;
            }

            public double getRightPrice() {
                return rightPrice;
            }

            public double getOriginalPrice() {
                return originalPrice;
            }

            public int getSales() {
                return sales;
            }

            public int getStock() {
                return stock;
            }

            public float getDiscount() {
                return discount;
            }

            public List<GroupBuyingListBean> getGroupBuyingList() {
                return groupBuyingList;
            }

            public static class GroupBuyingListBean {

                /**
                 * Two image paths kept as separate fields rather than a list, each read through
                 * its own getter; either is null when its key is absent.
                 */
                private String oneImg;
                private String twoImg;

                public String getOneImg() {
                    return oneImg;
                }

                public String getTwoImg() {
                    return twoImg;
                }
            }
        }
    }
}
