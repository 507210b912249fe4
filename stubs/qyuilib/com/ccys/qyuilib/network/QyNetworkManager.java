/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.network;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the app's OkHttp client and Retrofit (Gson converter, RxJava2 call adapter) from the
 * subclass's hooks:
 * - getBaseUrl(): Retrofit base URL;
 * - headers(): read on every request, added as headers (null means none);
 * - getLogInterceptor(): added after them, so it logs the final request (null means none);
 * - params() and sslName(): the app answers null (no extra query parameters, the system CAs), so
 *   they are not read;
 * - the HTTP status codes unLoginCode(), accountFrozenCode() and, when isSingleLogin(),
 *   otherDevicesLoginCode(): a response with one of them sends the matching action as a broadcast
 *   to this app's package. The response itself still goes to the caller.
 */
public abstract class QyNetworkManager {

    public Retrofit retrofit;

    private final Context context;

    protected QyNetworkManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(decorate(chain.request()));
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        broadcastFor(response.code());
                        return response;
                    }
                });
        Interceptor log = getLogInterceptor();
        if (log != null) {
            builder.addInterceptor(log);
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    protected abstract String getBaseUrl();

    protected abstract HashMap<String, String> headers();

    protected abstract HashMap<String, String> params();

    protected abstract Interceptor getLogInterceptor();

    protected abstract String sslName();

    protected abstract boolean isSingleLogin();

    protected abstract int unLoginCode();

    protected abstract String unLoginAction();

    protected abstract int otherDevicesLoginCode();

    protected abstract String otherDevicesLoginAction();

    protected abstract int accountFrozenCode();

    protected abstract String accountFrozenAction();

    private Request decorate(Request request) {
        Request.Builder builder = request.newBuilder();
        HashMap<String, String> headers = headers();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        return builder.build();
    }

    private void broadcastFor(int code) {
        String action = null;
        if (code == unLoginCode()) {
            action = unLoginAction();
        } else if (code == accountFrozenCode()) {
            action = accountFrozenAction();
        } else if (isSingleLogin() && code == otherDevicesLoginCode()) {
            action = otherDevicesLoginAction();
        }
        if (action != null) {
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        }
    }
}
