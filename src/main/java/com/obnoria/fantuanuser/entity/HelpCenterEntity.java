/*
 * Gson model of the help-center list: the envelope wraps a paging object whose list holds one
 * ListBean per entry, a plain-text title and an HTML body, with getters only.
 */
package com.obnoria.fantuanuser.entity;

import java.util.List;

/**
 * Gson model of the response of GET userApi/helpCenterQuery. Envelope {status, msg, data}: status
 * 200 means success, otherwise msg is shown.
 */
public class HelpCenterEntity {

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

            private String title;
            /**
             * HTML.
             */
            private String content;

            public String getTitle() {
                return title;
            }

            /**
             * The body is HTML, so it needs an HTML-aware view such as a WebView or Html.fromHtml
             * rather than plain setText.
             */
            public String getContent() {
                return content;
            }
        }
    }
}
