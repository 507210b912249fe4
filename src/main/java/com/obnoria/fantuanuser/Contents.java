/*
 * Shared constants: broadcast action names, storage keys and integer codes that other classes pass
 * around, such as the refresh codes MainActivity posts on EventBus and the install key the start
 * screen reads.
 */
package com.obnoria.fantuanuser;

import com.ccys.qyuilib.util.AppUtil;

public class Contents {
    /**
     * Each action name is the app's package name followed by a fixed suffix, and it is computed
     * once when the class loads.
     */
    public static final String OTHER_DEVICE_LOGIN_ACTION = AppUtil.getAppPackageName() + "other_device_login_action";
    public static final String UN_LOGIN_ACTION = AppUtil.getAppPackageName() + "un_login_action";
    public static final String ACCOUNT_FROZEN = AppUtil.getAppPackageName() + "account_frozen_action";

    public static final String INSTALL_KEY = "install";

    public static final int REFRESH_HOME = 0X1;
    public static final int REFRESH_LIFE = 0X2;
    public static final int REFRESH_PERSONAL = 0X3;
    public static final int REFRESH_SHOP_CAR = 0X4;
    /**
     * The order refresh codes run from 2000 to 2004, well apart from the tab refresh codes 1 to 4.
     */
    public static final int REFRESH_GOODS_ORDER_1 = 0X7D0;
    public static final int REFRESH_GOODS_ORDER_2 = 0X7D1;
    public static final int REFRESH_GOODS_ORDER_3 = 0X7D2;
    public static final int REFRESH_GOODS_ORDER_4 = 0X7D3;
    public static final int REFRESH_ONLINE_ORDER = 0X7D4;

    public static final int DELETE_ADDRESS = 0xBB8;
    public static final int DEFAULT_ADDRESS = 0xBB9;


    public static final String TEMP_PHONE_KEY = "temp_phone";


    public static final String USER_TOKEN_KEY = "user_token";

    public static final String USER_RE_CODE = "re_code";
    public static final String USER_CITY_ID = "city_id";
    public static final String USER_CITY_NAME = "city_name";

}
