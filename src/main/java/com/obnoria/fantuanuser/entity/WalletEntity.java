/*
 * Gson fills this tree from the balance-log response: the envelope on top, then a paging object,
 * then one ListBean per log row. Each row can carry up to three detail objects, depending on its
 * type. Every bean below ListBean is Serializable as well, so that a whole row can be put into a
 * Bundle for a detail screen. Gson leaves any field the JSON omits at its Java default: null for
 * objects and 0 for numbers.
 */
package com.obnoria.fantuanuser.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the response of GET userApi/balanceLogQuery. Envelope {status, msg, data}: status
 * 200 means success, otherwise msg is shown.
 */
public class WalletEntity {

    /**
     * Stays 0 if the JSON has no status, which callers then treat as a failure because it is not
     * 200.
     */
    private int status;
    private String msg;
    /**
     * Null when the envelope has no data, so callers must check for null before calling getList.
     */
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
         * Null, not empty, when the JSON has no list key.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Serializable (with its nested beans): passed to the detail screens in a Bundle.
         */
        public static class ListBean implements Serializable {

            private String id;
            /**
             * "orderBack", "extend", "extract", "order" or "unLine". Must not be null.
             */
            private String type;
            /**
             * float: formatted with %.2f and passed to Float.valueOf.
             */
            private float money;
            /**
             * Kept as text exactly as the server sends it; it is never parsed here.
             */
            private String number;
            private String createTime;
            /**
             * Null whenever the row's JSON carries no orderInfo object.
             */
            private OrderInfoBean orderInfo;
            /**
             * Null whenever the row's JSON carries no extractInfo object.
             */
            private ExtractInfoBean extractInfo;
            /**
             * The invited user for "extend" rows, or null.
             */
            private SourceUserBean sourceUser;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public float getMoney() {
                return money;
            }

            public String getNumber() {
                return number;
            }

            public String getCreateTime() {
                return createTime;
            }

            public OrderInfoBean getOrderInfo() {
                return orderInfo;
            }

            public ExtractInfoBean getExtractInfo() {
                return extractInfo;
            }

            public SourceUserBean getSourceUser() {
                return sourceUser;
            }

            /**
             * Must stay Serializable: ListBean holds it as a field, and serializing a ListBean
             * writes every field value, so a non-serializable value would throw
             * NotSerializableException when the Bundle is written.
             */
            public static class OrderInfoBean implements Serializable {

                private String account;
                private String nickname;
                private String orderNo;
                /**
                 * This createTime belongs to the order and is separate from the row's own
                 * ListBean.createTime.
                 */
                private String createTime;
                private String userTime;
                /**
                 * The amounts below are floats, like ListBean.money, and read as 0 when absent.
                 */
                private float payMoney;
                private float userAddBalance;
                private float upAddBalance;

                public String getAccount() {
                    return account;
                }

                public String getNickname() {
                    return nickname;
                }

                public String getOrderNo() {
                    return orderNo;
                }

                public String getCreateTime() {
                    return createTime;
                }

                public String getUserTime() {
                    return userTime;
                }

                public float getPayMoney() {
                    return payMoney;
                }

                public float getUserAddBalance() {
                    return userAddBalance;
                }

                public float getUpAddBalance() {
                    return upAddBalance;
                }
            }

            /**
             * Same Serializable rule as OrderInfoBean, because ListBean holds it as a field.
             */
            public static class ExtractInfoBean implements Serializable {

                /**
                 * 0 rejected, 1 approved, 2 pending.
                 */
                private int audit;
                /**
                 * Null when the server sends no reason.
                 */
                private String auditReason;
                private String number;
                private String platform;
                private String repeatAccount;
                private String receiptName;
                private String linkPhone;
                /**
                 * This is the withdrawal's own amount, separate from ListBean.money.
                 */
                private float money;

                public int getAudit() {
                    return audit;
                }

                public String getAuditReason() {
                    return auditReason;
                }

                public String getNumber() {
                    return number;
                }

                public String getPlatform() {
                    return platform;
                }

                public String getRepeatAccount() {
                    return repeatAccount;
                }

                public String getReceiptName() {
                    return receiptName;
                }

                public String getLinkPhone() {
                    return linkPhone;
                }

                public float getMoney() {
                    return money;
                }
            }

            /**
             * Same Serializable rule as the other nested beans.
             */
            public static class SourceUserBean implements Serializable {

                private String nickname;
                /**
                 * The image reference is kept exactly as the server sends it.
                 */
                private String headImg;

                public String getNickname() {
                    return nickname;
                }

                public String getHeadImg() {
                    return headImg;
                }
            }
        }
    }
}
