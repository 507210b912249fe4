/*
 * Declares the Retrofit login endpoints, each returning an RxJava Observable of the parsed
 * response. timeStamp and getMsgCode pass their values as query parameters, while login sends its
 * map as a form-encoded POST body with one field per entry.
 */
package com.obnoria.fantuanuser.network;

import com.obnoria.fantuanuser.entity.LoginEntity;
import com.obnoria.fantuanuser.entity.MsgCodeEntity;
import com.obnoria.fantuanuser.entity.TimeStampEntity;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The Java parameter order of getMsgCode (account, userType, secret, type) differs from its
 * javadoc order. Each query parameter is named by its annotation, not by its position.
 */
public interface LoginInterface   {
    /**
     * 时间戳
     * @param phone
     * @return
     */
    @GET("commonApi/getCurSysTimestamp")
    Observable<TimeStampEntity> timeStamp(@Query("phone") String phone);

    /**
     * 验证码
     * @param account
     * @param secret
     * @param userType
     * @param type
     * @return
     */
    @GET("commonApi/getMsgCode")
    Observable<MsgCodeEntity> getMsgCode(@Query("account") String account,
                                         @Query("userType") String userType,
                                         @Query("secret") String secret,
                                         @Query("type") String type);

    /**
     * 登录
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST("userApi/userLogin")
    Observable<LoginEntity> login(@FieldMap HashMap<String,String> data);
}
