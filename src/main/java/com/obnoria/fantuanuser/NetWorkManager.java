/*
 * Configures the shared networking base class for this app. It supplies the server address from
 * Api and the request headers. It also pairs the HTTP statuses 401, 402 and 403 with the
 * not-logged-in, account-frozen and other-device-login broadcast actions in Contents.
 */
package com.obnoria.fantuanuser;

import android.content.Context;

import com.ccys.qyuilib.network.LoggingInterceptor;
import com.ccys.qyuilib.network.QyNetworkManager;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

public class NetWorkManager extends QyNetworkManager {

    private static NetWorkManager instance;

    private NetWorkManager(Context context) {
        super(context);
    }

    @Override
    protected boolean isSingleLogin() {
        return true;
    }

    /**
     * Creates the single instance inside a lock on the class on the first call. Later calls return
     * that first instance, so the context they pass is not used.
     */
    public static NetWorkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetWorkManager.class) {
                if (instance == null)
                    instance = new NetWorkManager(context);
            }
        }
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return Api.HOST;
    }

    @Override
    protected HashMap<String, String> headers() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-version", "1");
        // The token header is added only while the cache reports a login, so a logged-out request
        // carries only the version header.
        if (UserInfoCacheUtil.isLogin()){
            headers.put("token", UserInfoCacheUtil.loadToken());
        }
        return headers;
    }

    @Override
    protected String otherDevicesLoginAction() {
        return Contents.OTHER_DEVICE_LOGIN_ACTION;
    }

    @Override
    protected int otherDevicesLoginCode() {
        return 403;
    }

    @Override
    protected String unLoginAction() {
        return Contents.UN_LOGIN_ACTION;
    }

    @Override
    protected int unLoginCode() {
        return 401;
    }

    @Override
    protected String accountFrozenAction() {
        return Contents.ACCOUNT_FROZEN;
    }

    @Override
    protected int accountFrozenCode() {
        return 402;
    }

    @Override
    protected Interceptor getLogInterceptor() {
        // Logs whole request and response bodies through the library's logging interceptor.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new LoggingInterceptor());
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the session token out of the log
        loggingInterceptor.redactHeader("token");
        return loggingInterceptor;
    }

    @Override
    protected String sslName() {
        return null;
    }

    @Override
    protected HashMap<String, String> params() {
        return null;
    }
}
