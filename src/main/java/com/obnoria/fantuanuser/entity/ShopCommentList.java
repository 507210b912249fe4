/*
 * Holds a page of comments as parsed from JSON. Status and message wrap data, data wraps a list,
 * and each entry is one comment with its author, text, rating, image paths and an optional shop
 * reply. ShowCommentEntity extends the row class, so renaming or retyping a field here changes
 * both responses.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userHomeApi/commentQuery. Envelope {status, msg, data}: status
 * 200 means success, otherwise msg is shown.
 */
public class ShopCommentList {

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

            private String headImg;
            private String nickname;
            /**
             * Kept as the raw string from the JSON; no date parsing happens here.
             */
            private String createTime;
            private String content;
            /**
             * 0..10 scale.
             */
            private float star;
            /**
             * Relative paths joined with ",".
             */
            private String images;
            /**
             * 1 means the shop replied.
             */
            private int isReply;
            /**
             * Paired with isReply. If the JSON omits it, the value is null.
             */
            private String shopReply;
            /**
             * The shop logo and name travel on each comment row, not on the page wrapper.
             */
            private String shopLogo;
            private String shopName;

            public String getHeadImg() {
                return headImg;
            }

            public String getNickname() {
                return nickname;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getContent() {
                return content;
            }

            public float getStar() {
                return star;
            }

            public String getImages() {
                return images;
            }

            public int getIsReply() {
                return isReply;
            }

            public String getShopReply() {
                return shopReply;
            }

            public String getShopLogo() {
                return shopLogo;
            }

            public String getShopName() {
                return shopName;
            }
        }
    }
}
