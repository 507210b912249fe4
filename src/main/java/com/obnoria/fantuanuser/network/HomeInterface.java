/*
 * Declares a Retrofit service for the home, shop, goods, cart and order-placement endpoints. Every
 * call returns an RxJava Observable that runs the request when subscribed and emits the parsed
 * entity. Paths are relative, so they are resolved against the base URL of the Retrofit instance
 * that builds the proxy. Single values go through @Query, where a null argument leaves the
 * parameter out. @QueryMap and @FieldMap maps are copied into the URL or form body one entry at a
 * time, and Retrofit rejects a null key or value in them.
 */
package com.obnoria.fantuanuser.network;

import com.obnoria.fantuanuser.entity.CityListEntity;
import com.obnoria.fantuanuser.entity.GoodsDetailsEntity;
import com.obnoria.fantuanuser.entity.GoodsSearchEntity;
import com.obnoria.fantuanuser.entity.GoodsTypeEntity;
import com.obnoria.fantuanuser.entity.GroupSearchEntity;
import com.obnoria.fantuanuser.entity.HomeDataEntity;
import com.obnoria.fantuanuser.entity.SettlementEntity;
import com.obnoria.fantuanuser.entity.ShopCarListEntity;
import com.obnoria.fantuanuser.entity.ShopCommentList;
import com.obnoria.fantuanuser.entity.ShopCommodityEntity;
import com.obnoria.fantuanuser.entity.ShopDetailsEntity;
import com.obnoria.fantuanuser.entity.ShopListEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.entity.UploadFileEntity;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface HomeInterface {
    /**
     * 城市列表
     * @return
     */
    @GET("common/queryCityAll")
    Observable<CityListEntity> getCity(@Query("pageNum") String pageNum, @Query("pageSize") String pageSize );

    /**
     * 首页数据
     * @return
     */
    @GET("userHomeApi/homeData")
    Observable<HomeDataEntity> getHomeData(@Query("cityId") String cityId ,@Query("type") String type);

    /**
     * 通用系统参数
     * @return
     */
    @GET("common/querySysCodeById")
    Observable<SystemParamsEntity> systemParams(@Query("id") String id);

    /**
     * 商品详情
     * @return
     * @param id
     */
    @GET("userHomeApi/spuVoQuery")
    Observable<GoodsDetailsEntity> goodsDetails(@Query("id") String id);

    /**
     * 团购列表
     * @return
     * @param map
     */
    @GET("userHomeApi/spuVoQuery")
    Observable<GroupSearchEntity> getGroupList(@QueryMap HashMap<String, String> map);

    /**
     * 商品列表
     * @return
     * @param map
     */
    @GET("userHomeApi/activitySpuQuery")
    Observable<GoodsSearchEntity> getGoodsList(@QueryMap HashMap<String, String> map);

    /**
     * 店铺列表
     * @param map
     * @return
     */
    @GET("userHomeApi/shopInfoQuery")
    Observable<ShopListEntity> getShopList(@QueryMap Map<String, String> map);


    /**
     * 商家详情
     * @return
     * @param id
     */
    @GET("userHomeApi/shopInfoQuery")
    Observable<ShopDetailsEntity> shopDetails(@Query("id") String id);

    /**
     * 店铺评论列表
     * @param map
     * @return
     */
    @GET("userHomeApi/commentQuery")
    Observable<ShopCommentList> shopCommentList(@QueryMap HashMap<String, String> map);


    /**
     * 商品分类
     * @return
     * @param shopId
     */
    @GET("common/queryTypeAll")
    Observable<GoodsTypeEntity> getGoodType(@Query("shopId") String shopId ,@Query("type") String type);

    /**
     * 店铺商品列表
     * @param map
     * @return
     */
    @GET("userHomeApi/spuVoQuery")
    Observable<ShopCommodityEntity> getShopGoodsList(@QueryMap HashMap<String, String> map );


    /**
     * 收藏
     * @return
     * @param objId
     * @param type
     */
    @PUT("userOrderApi/collectOrCancel")
    Observable<SubmitEntity> goodsCollection(@Query("objId") String objId, @Query("type") String type);

    /**
     * 投诉建议
     * @return
     * @param map
     */
    @FormUrlEncoded
    @POST("userHomeApi/complaintSave")
    Observable<SubmitEntity> complaintSave(@FieldMap HashMap<String, String> map);

    /**
     * 图片上传
     */
    @Multipart
    @POST("common/updateFile")
    Observable<UploadFileEntity> uploadFile(@Part MultipartBody.Part file);

    @POST("common/updateFile")
    Observable<UploadFileEntity> multipartUploadFile(@Body RequestBody file);

    /**
     * 购物车列表
     * @return
     * @param shopId
     */
    @GET("userOrderApi/shoppingCarQuery")
    Observable<ShopCarListEntity> getShopCarList(@Query("shopId") String shopId);

    /**
     * 删除商品
     * @param id
     * @return
     */
    @DELETE("userOrderApi/shoppingCarDelete")
    Observable<SubmitEntity> delShopCar(@Query("id") String id);

    /**
     * 修改商品
     * @param map
     * @return
     */
    @PUT("userOrderApi/shoppingCarSave")
    Observable<SubmitEntity> updateShopCar(@QueryMap Map<String, String> map);

    /**
     * 订单确认
     * @param carIds
     * @return
     */
    @GET("userOrderApi/orderPayInfo")
    Observable<SettlementEntity> orderPayInfo(@Query("carIds") String  carIds);

    /**
     * 今日推荐
     * @param pageNum
     * @param pageSize
     * @return
     */
    @GET("userHomeApi/recommendedToday")
    Observable<GroupSearchEntity> getRecommendedGroupList(@Query("pageNum") String pageNum, @Query("pageSize") String pageSize ,   @Query("cityId") String cityId);

    /**
     * 支付相关信息
     * @param map
     * @return
     */
    @PUT("userOrderApi/orderAddBySingle")
    Observable<SubmitEntity> payConfirmOrder(@QueryMap HashMap<String, String> map);

    /**
     * 购物车生成订单
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("userOrderApi/orderAddByCar")
    Observable<SubmitEntity> savShopCarOrder(@FieldMap HashMap<String, String> map);

    /**
     * 支付信息获取
     * @param map
     * @return
     */
    @GET("userOrderApi/orderPayInfoOne")
    Observable<SettlementEntity> paySettlement(@QueryMap HashMap<String, String> map);
}
