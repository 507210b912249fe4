/*
 * Declares the Retrofit endpoints for the user's own account: profile, wallet, addresses,
 * referrals, favourites, feedback, help and orders. Each method returns an RxJava Observable that
 * sends the request on subscription and emits the parsed entity. Data goes out in three ways.
 * @Query and @QueryMap put values in the URL, even for PUT and DELETE. @Field and @FieldMap with
 * @FormUrlEncoded put them in a form body, and the upload methods send multipart content.
 */
package com.obnoria.fantuanuser.network;

import com.obnoria.fantuanuser.entity.AddressListEntity;
import com.obnoria.fantuanuser.entity.GoodsCollListEntity;
import com.obnoria.fantuanuser.entity.HelpCenterEntity;
import com.obnoria.fantuanuser.entity.OrderDetailsEntity;
import com.obnoria.fantuanuser.entity.OrderListEntity;
import com.obnoria.fantuanuser.entity.PersonalEntity;
import com.obnoria.fantuanuser.entity.ShopCollListEntity;
import com.obnoria.fantuanuser.entity.ShowCommentEntity;
import com.obnoria.fantuanuser.entity.SpreadLogEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.entity.TeamMemberEntity;
import com.obnoria.fantuanuser.entity.UploadFileEntity;
import com.obnoria.fantuanuser.entity.WalletEntity;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * spreadLog and getTeamMemberList both call userApi/spreadLogQuery and parse into different
 * entities, and only the second sends paging. getTeamMemberList takes pageNum as an int, which
 * Retrofit writes in string form, so page 2 is sent as pageNum=2. systemParams, uploadFile and
 * orderAddBySingle use the same paths as methods in HomeInterface. delCollection removes a
 * favourite through a GET with the id in the query, while delWallet and delOrder use DELETE.
 */
public interface PersonalInterface {
    //我的-更新个人信息
    @PUT("userApi/updateUserInfo")
    Observable<SubmitEntity> savePersonal(@QueryMap HashMap<String, String> map);

    //我的-通用系统参数
    @GET("common/querySysCodeById")
    Observable<SystemParamsEntity> systemParams(@Query("id") String id);

    //我的-个人信息
    @GET("userApi/getLoginInfo")
    Observable<PersonalEntity> getPersonal();

    //我的-个人信息修改
    @FormUrlEncoded
    @POST("userApi/updateAccount")
    Observable<SubmitEntity> updateAccount(@FieldMap HashMap<String, String> map);

    //我的-图片上传
    @Multipart
    @POST("common/updateFile")
    Observable<UploadFileEntity> uploadFile(@Part MultipartBody.Part file);

    @POST("common/updateFile")
    Observable<UploadFileEntity> multipartUploadFile(@Body RequestBody file);

    //我的-钱包明细
    @GET("userApi/balanceLogQuery")
    Observable<WalletEntity> wallet(@QueryMap HashMap<String, String> map);


    //我的-钱包删除
    @DELETE("userApi/balanceLogDelete")
    Observable<SubmitEntity> delWallet(@Query("id") String id);

    //我的-提现申请
    @PUT("userApi/extractAuditSave")
    Observable<SubmitEntity> extractAuditSave(@QueryMap HashMap<String, String> map);

    //我的-地址列表
    @GET("userApi/addressQuery")
    Observable<AddressListEntity> getAddressList();

    //我的-地址保存（新增或更新）
    @FormUrlEncoded
    @POST("userApi/addressSave")
    Observable<SubmitEntity> addressSave(@FieldMap HashMap<String, String> map);

    //我的-推广记录
    @GET("userApi/spreadLogQuery")
    Observable<SpreadLogEntity> spreadLog();


    //我的-推广人列表
    @GET("userApi/spreadLogQuery")
    Observable<TeamMemberEntity> getTeamMemberList(@Query("pageNum") int pageNum,@Query("pageSize") String pageSize);

    //我的-商品收藏列表
    @GET("userApi/collectSpuQuery")
    Observable<GoodsCollListEntity> goodsCollection(@QueryMap Map<String, String> map);


    //我的-店铺收藏列表
    @GET("userApi/collectShopQuery")
    Observable<ShopCollListEntity> shopCollection(@QueryMap Map<String, String> map);


    //我的-收藏删除
    @GET("userApi/collectDelete")
    Observable<SubmitEntity> delCollection(@Query("id") String id);

    //我的-意见反馈
    @PUT("userApi/feedbackSave")
    Observable<SubmitEntity> feedBack(@QueryMap HashMap<String, String> map);

    //我的-帮助中心
    @GET("userApi/helpCenterQuery")
    Observable<HelpCenterEntity> helpCenter(@QueryMap HashMap<String, String> map);

    //我的-订单列表
    @GET("userOrderApi/ordersQuery")
    Observable<OrderListEntity> orderList(@QueryMap Map<String, String> map);

    //我的-订单删除
    @DELETE("userOrderApi/ordersDelete")
    Observable<SubmitEntity> delOrder(@Query("id") String id);

    //我的-订单取消
    @FormUrlEncoded
    @POST("userOrderApi/ordersCancel")
    Observable<SubmitEntity> cancelOrder(@Field("id") String id);


    //我的-确认收货
    @PUT("userOrderApi/sureReceive")
    Observable<SubmitEntity> sureReceive(@Query("id") String id);


    //我的-订单详情
    @GET("userOrderApi/ordersQueryInfo")
    Observable<OrderDetailsEntity> orderDetails(@Query("id") String id);

    //我的-订单取消申请
    @PUT("userOrderApi/cancelApply")
    Observable<SubmitEntity> cancelApply(@Query("id") String id);

    //我的-支付尾款
    @PUT("userOrderApi/orderAddBySingle")
    Observable<SubmitEntity> orderAddBySingle(@Query("id") String id, @Query("payWay") String payWay);

    //我的-申请入驻
    @GET("userApi/joinShopInfo")
    Observable<SubmitEntity> joinShopInfo(@QueryMap HashMap<String, String> map);

    //我的-保存评论
    @PUT("userOrderApi/userComment")
    Observable<SubmitEntity> saveComment(@QueryMap HashMap<String, String> map);

    //我的-查看评论
    @GET("userOrderApi/commentQuery")
    Observable<ShowCommentEntity> showComment(@Query("orderId") String orderId);

}
