/*
 * Holds the figures for the order confirmation step as parsed from JSON: goods, box and delivery
 * fees, a delivery flag, an optional address, an optional chosen spec and the list of goods being
 * bought. It only carries data. The fields are filled reflectively and read through getters, and
 * any key the JSON omits keeps its Java default.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userOrderApi/orderPayInfo?carIds= and GET
 * userOrderApi/orderPayInfoOne. Envelope {status, msg, data}: status 200 means success, otherwise
 * msg is shown. The fees are float because the screen keeps them in float fields and formats them
 * with %.2f.
 */
public class SettlementEntity {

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
         * A fee missing from the JSON reads 0.0, the same as no charge, so a sum over these three
         * fields treats it as free.
         */
        private float goodsFee;
        private float boxFee;
        private float deliveryMoney;
        /**
         * 1 means delivery is offered, 0 not.
         */
        private int isSpuDelivery;
        /**
         * The default address, or null.
         */
        private AddressListEntity.DataBean address;
        /**
         * The chosen spec of a single-item order, or null.
         */
        private SpuSpecsBean spuSpecs;
        private List<SpuListBean> spuList;

        public float getGoodsFee() {
            return goodsFee;
        }

        public float getBoxFee() {
            return boxFee;
        }

        public float getDeliveryMoney() {
            return deliveryMoney;
        }

        public int getIsSpuDelivery() {
            return isSpuDelivery;
        }

        public AddressListEntity.DataBean getAddress() {
            return address;
        }

        public SpuSpecsBean getSpuSpecs() {
            return spuSpecs;
        }

        public List<SpuListBean> getSpuList() {
            return spuList;
        }

        /**
         * The spec prices are double while the fees above are float. Mixing them in one sum widens
         * each float to double, and its rounding error then shows in the extra digits: 0.1f
         * becomes 0.10000000149011612.
         */
        public static class SpuSpecsBean {

            private String name;
            private double appPrice;
            private double rightPrice;

            public String getName() {
                return name;
            }

            public double getAppPrice() {
                return appPrice;
            }

            public double getRightPrice() {
                return rightPrice;
            }
        }

        /**
         * One row of the goods list. num reads 0 when the key is missing, and speJson is kept as a
         * raw string rather than parsed into spec objects.
         */
        public static class SpuListBean {

            private String spuImg;
            private String spuName;
            private String speJson;
            private double appPrice;
            private int num;

            public String getSpuImg() {
                return spuImg;
            }

            public String getSpuName() {
                return spuName;
            }

            public String getSpeJson() {
                return speJson;
            }

            public double getAppPrice() {
                return appPrice;
            }

            public int getNum() {
                return num;
            }
        }
    }
}
