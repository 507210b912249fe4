/*
 * Holds a page of orders as parsed from JSON. The outer object carries a status code and a
 * message, data wraps a list, and each list entry is one order with its amounts, state codes and
 * its own list of items. Nothing here is computed: there are no setters or constructors, so the
 * fields are set only by reflective deserialization and read through getters. A key the JSON omits
 * keeps the Java default (0, 0.0f or null), which cannot be told apart from a real zero.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userOrderApi/ordersQuery. Envelope {status, msg, data}: status
 * 200 means success, otherwise msg is shown.
 */
public class OrderListEntity {

    /**
     * An absent status stays 0, which never equals 200, so the response counts as failed.
     */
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

        /**
         * The list is returned as is, not copied, so a caller that sorts or removes rows also
         * changes this response object.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String id;
            private String orderNo;
            private String shopId;
            /**
             * "member", "twoGroup", "setMeal", "activityMeal", "secKill" or "unLine". Must not be
             * null.
             */
            private String type;
            /**
             * float: formatted with %.2f and passed to Float.valueOf.
             */
            private float payMoney;
            /**
             * The amounts are binary floats, so a value like 12.10 is held as the nearest float
             * and only looks exact after two-decimal formatting. Sums of many of them can pick up
             * rounding error.
             */
            private float totalMoney;
            private float noDiscountMoney;
            private float discount;
            /**
             * 0 unpaid, 1 to use, 2 done, 3 cancelled, 4 expired, 5 waiting for the group.
             */
            private int state;
            /**
             * Like state, these int codes read 0 when the key is missing, the same as a real 0
             * code.
             */
            private int deliveryState;
            private int cancelAudit;
            private int isComment;
            private int isCanCom;
            /**
             * The order items. Must not be null.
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

            public float getPayMoney() {
                return payMoney;
            }

            public float getTotalMoney() {
                return totalMoney;
            }

            public float getNoDiscountMoney() {
                return noDiscountMoney;
            }

            public float getDiscount() {
                return discount;
            }

            public int getState() {
                return state;
            }

            public int getDeliveryState() {
                return deliveryState;
            }

            public int getCancelAudit() {
                return cancelAudit;
            }

            public int getIsComment() {
                return isComment;
            }

            public int getIsCanCom() {
                return isCanCom;
            }

            /**
             * Returns the list reference itself. An order whose JSON lacks sonList gives null
             * here.
             */
            public List<SonListBean> getSonList() {
                return sonList;
            }

            public static class SonListBean {

                private String img;
                private String spuName;

                public String getImg() {
                    return img;
                }

                public String getSpuName() {
                    return spuName;
                }
            }
        }
    }
}
