/*
 * Holds a page of the user's team as parsed from JSON. Status and message wrap data, which pairs a
 * total count with the list of members on this page. Each row carries the member's avatar,
 * nickname, join time as a raw string and that member's own subordinate count.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userApi/spreadLogQuery?pageNum=&pageSize= (team form). Envelope
 * {status, msg, data}: status 200 means success, otherwise msg is shown.
 */
public class TeamMemberEntity {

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
         * total counts all members while list holds only the requested page, so the list can be
         * shorter than total. A missing total reads 0.
         */
        private int total;
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String downHeadImg;
            private String downNickname;
            private String createTime;
            /**
             * A missing count reads 0, the same as a member with no subordinates.
             */
            private int downSubordinateNum;

            public String getDownHeadImg() {
                return downHeadImg;
            }

            public String getDownNickname() {
                return downNickname;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getDownSubordinateNum() {
                return downSubordinateNum;
            }
        }
    }
}
