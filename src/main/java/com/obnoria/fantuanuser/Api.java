/*
 * Holds the server base address and two page addresses built from it once, when the class
 * initializes.
 */
package com.obnoria.fantuanuser;

public class Api {
    public static String HOST = "https://app.example/riceBallLive/";
    public static String INVITATION_URL = HOST + "weixin/index.html#/pages/login/login";
    public static String SHARE_URL = HOST + "weixin/index.html#/pages/allGoods/goods/goods";
}
