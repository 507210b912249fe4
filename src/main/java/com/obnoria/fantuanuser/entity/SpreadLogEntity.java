/*
 * Response envelope holding a message, an int status and a data object that wraps a list of
 * records. Each record links an "up" account to a "down" account, giving ids, account strings and
 * nicknames for both sides, a head image for the down side only, and a creation time kept as a
 * string. The comment below shows a sample pairing status 0 with msg 成功. Every class is a mutable
 * holder with getters and setters and no checks.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

public class SpreadLogEntity {


    /**
     * msg : 成功
     * status : 0
     */

    private String msg;
    /**
     * Reaching the records takes getData().getList(); either step is null when that part was never
     * set.
     */
    private DataBean data;
    /**
     * Being an int, a status that was never set reads as 0, the same value the sample above pairs
     * with 成功.
     */
    private int status;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class DataBean {
        /**
         * Null when never set, which callers must tell apart from an empty list.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            /**
             * Kept as raw text; nothing here parses or checks its format.
             */
            private String createTime;
            private String downAccount;
            /**
             * Only the down side carries a head image; the up side has no matching field.
             */
            private String downHeadImg;
            private String downId;
            private String downNickname;
            /**
             * This id names the record itself and is separate from upId and downId.
             */
            private String id;
            private String upAccount;
            private String upId;
            private String upNickname;

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getDownAccount() {
                return downAccount;
            }

            public void setDownAccount(String downAccount) {
                this.downAccount = downAccount;
            }

            public String getDownHeadImg() {
                return downHeadImg;
            }

            public void setDownHeadImg(String downHeadImg) {
                this.downHeadImg = downHeadImg;
            }

            public String getDownId() {
                return downId;
            }

            public void setDownId(String downId) {
                this.downId = downId;
            }

            public String getDownNickname() {
                return downNickname;
            }

            public void setDownNickname(String downNickname) {
                this.downNickname = downNickname;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUpAccount() {
                return upAccount;
            }

            public void setUpAccount(String upAccount) {
                this.upAccount = upAccount;
            }

            public String getUpId() {
                return upId;
            }

            public void setUpId(String upId) {
                this.upId = upId;
            }

            public String getUpNickname() {
                return upNickname;
            }

            public void setUpNickname(String upNickname) {
                this.upNickname = upNickname;
            }
        }

    }
}
