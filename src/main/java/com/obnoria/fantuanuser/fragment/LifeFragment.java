/*
 * Shows a city's local shops: a paged category menu above a sortable shop list with
 * pull-to-refresh and load-more. Startup requests a location fix. Its callback stores the
 * coordinates, then either resolves and caches a city (getCityHome) or reuses the cached city id
 * (getHomeData). Both paths load the home data that fills the menu, then page 1 of the shop list.
 * The tabs change orderBy and reload page 1 through searchShop, and loadMore appends further
 * pages, all sharing pageIndex, orderBy, lat, lon and isDistance. A scanned code with the
 * "fantuan" marker is looked up as an order and opens the detail screen that matches its type.
 */
package com.obnoria.fantuanuser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseFragment;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.permission.QyPermissionCallBackLisener;
import com.ccys.qyuilib.permission.QyPermissionUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xl.ratingbar.MyRatingBar;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.LocationActivity;
import com.obnoria.fantuanuser.activity.index.QyRCodeActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.activity.life.ShopSearchActivity;
import com.obnoria.fantuanuser.activity.personal.GoodsOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.SetmealOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.UnLineOrderDetailsActivity;
import com.obnoria.fantuanuser.adapter.IndexMenuAdapter;
import com.obnoria.fantuanuser.adapter.IndexPageMenuAdapter;
import com.obnoria.fantuanuser.adapter.LifeItemTagAdapter;
import com.obnoria.fantuanuser.dialog.DropDownPopMenu;
import com.obnoria.fantuanuser.entity.CityListEntity;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.HomeDataEntity;
import com.obnoria.fantuanuser.entity.IndexMenuEntity;
import com.obnoria.fantuanuser.entity.LocationEntity;
import com.obnoria.fantuanuser.entity.OrderDetailsEntity;
import com.obnoria.fantuanuser.entity.ShopListEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.DistanceUtil;
import com.obnoria.fantuanuser.util.LocationUtil;
import com.obnoria.fantuanuser.util.MySubTUtil;
import com.obnoria.fantuanuser.util.StarUtil;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.view.MyTabView;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for category entries in the menu pager and for the address, scan and
 * search views in the title bar.
 */
public class LifeFragment extends QyBaseFragment implements IndexMenuAdapter.OnMenuClickListener, View.OnClickListener {

    private RelativeLayout re_title_bar;
    private TextView tv_search_btn;
    private ViewPager vp_menu;
    private LinearLayout ll_menu_pointer;
    /**
     * Built with the pager, its pointer container and this fragment, so that category clicks come
     * back to OnClick(IndexMenuEntity).
     */
    private IndexPageMenuAdapter mIndexPageMenuAdapter;
    private MyTabView tabView;
    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<ShopListEntity.DataBean.ListBean> adapter;
    /**
     * Pop-up anchored under tabView that offers the two star-order choices; its rows are bound in
     * addListener.
     */
    private DropDownPopMenu<String> mDropDownPopMenu;
    private TextView tv_address;
    private ImageView im_scanning;
    private LocationUtil mLocationUtil;
    // 网络请求管理类
    private NetWorkManager mNetWorkManager;
    private SmartRefreshLayout refresh_layout;
    private AppBarLayout app_bar_layout;
    /**
     * Set when the distance tab is tapped before any coordinates are known. The location callbacks
     * read it to decide whether to switch to distance order (on success) or to reset the tab (on
     * failure), and they clear it in both cases.
     */
    private boolean isDistance;
    /**
     * lat and lon hold the last fix as decimal strings and are set to null after a failed fix.
     * Requests add both as query parameters only when lat is non-empty.
     */
    private String lat;
    private String lon;
    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_life_layout;
    }

    /**
     * One-based page number of the shop list. It is reset to 1 by getHomeData, searchShop and
     * getCityHome's second step, raised by loadMore, and lowered again when a load-more fails.
     */
    private int pageIndex=1;
    /**
     * Sort key sent as orderBy on every shop-list request. The code in this class sets it to
     * "starD", "starA" or "distance".
     */
    private String orderBy="starD";
    @Override
    protected void initView(Bundle savedInstanceState, View v) {
        re_title_bar = v.findViewById(R.id.re_title_bar);
        vp_menu = v.findViewById(R.id.vp_menu);
        ll_menu_pointer = v.findViewById(R.id.ll_menu_pointer);
        tabView=v.findViewById(R.id.tabView);
        recycler=v.findViewById(R.id.recycler);
        tv_address=v.findViewById(R.id.tv_address);
        im_scanning = v.findViewById(R.id.im_scanning);
        tv_search_btn = v.findViewById(R.id.tv_search_btn);
        refresh_layout=v.findViewById(R.id.refresh_layout);
        app_bar_layout=v.findViewById(R.id.app_bar_layout);
        // Each row is inflated from life_item_layout and filled by the bind callback set in
        // addListener.
        adapter=new QyRecyclerviewAdapter<ShopListEntity.DataBean.ListBean>(getActivity(),R.layout.life_item_layout);
        recycler.setAdapter(adapter);
        mIndexPageMenuAdapter = new IndexPageMenuAdapter(getActivity(),ll_menu_pointer,vp_menu,this);
        vp_menu.setAdapter(mIndexPageMenuAdapter);
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);
        mDropDownPopMenu=new DropDownPopMenu<>(getActivity());
        mLocationUtil =new LocationUtil(getContext());
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
        // Paired with the unregister in onDestroyView, so each created view registers this
        // fragment exactly once while it exists.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        tv_address.setOnClickListener(this);
        tv_search_btn.setOnClickListener(this);
        im_scanning.setOnClickListener(this);
        // These callbacks drive the first load, onRetry and the distance tab. They are how a
        // location result turns into a data request.
        mLocationUtil.setLocationCallBackListener(new LocationUtil.LocationCallBackListener() {
            @Override
            public void startLocation() {
                // Puts the page into its loading state; the request chains started from the
                // callbacks later replace it with content or an error.
                showLoading();
            }

            @Override
            public void locationSuccess(AMapLocation location) {
                    // The doubles are turned into strings by concatenation, for example 30.25
                    // becomes "30.25", because the shop-list parameters are a String map.
                    lat = location.getLatitude() + "";
                    lon = location.getLongitude() + "";
                // When the fix was requested by the distance tab, the order changes before the
                // reload so that the reload already sorts by distance.
                if (isDistance){
                    orderBy="distance";
                    isDistance=false;
                }
                // With no cached city id, the city is resolved from the fix's city name; otherwise
                // the cached city is reloaded with the new coordinates.
                if (TextUtils.isEmpty(UserInfoCacheUtil.loadCityId())) {
                    getCityHome(location.getCity());
                } else {
                    getHomeData();
                }
            }

            @Override
            public void locationFail() {
                // Clearing the coordinates makes later requests leave out lat and lon.
                lat=null;
                lon=null;
                // On a normal start the page still loads, with the city resolved from the first
                // entry when none is cached. When the distance tab triggered the fix, the tab goes
                // back to index 0 and the current list and orderBy are kept.
                if (!isDistance){
                    //请求接口
                    if (TextUtils.isEmpty(UserInfoCacheUtil.loadCityId())) {
                        getCityHome(null);
                    } else {
                        getHomeData();
                    }
                }else{
                    isDistance=false;
                    tabView.changeMenuStatus(0);
                    showContent();
                }
            }
        });

        // Binds one shop row: logo, name, discount badge, stars, comment count, distance, notice
        // and tags, and sets a click that opens the shop.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<ShopListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, ShopListEntity.DataBean.ListBean bean, int position) {
                // The logo field holds a path that is appended to Api.HOST to form the image
                // address.
                holder.setImage(R.id.goods_iamge,Api.HOST+bean.getLogo());
                holder.setText(R.id.shop_name,bean.getName());
                // A positive discount is shown as the value followed by the 折 suffix. Zero or a
                // negative value hides the badge.
                if (bean.getDiscount()>0){
                    holder.setVisibility(R.id.tv_descount,View.VISIBLE);
                    holder.setText(R.id.tv_descount,bean.getDiscount()+"折");
                }else{
                    holder.setVisibility(R.id.tv_descount,View.GONE);
                }
                MyRatingBar rating_bar=holder.getView(R.id.rating_bar);
                rating_bar.setStar(StarUtil.formatStar(bean.getStar()));
                holder.setText(R.id.tv_comment_count,bean.getCommentNum()+"条评论");
                holder.setText(R.id.tv_distance, DistanceUtil.getFormatDistance(bean.getDistance()));
                holder.setText(R.id.tv_notice,bean.getNotice());
                TagFlowLayout tag_view=holder.getView(R.id.tag_view);
                // An empty tag string hides the tag view with INVISIBLE, which keeps its space in
                // the row. A comma-separated value is split into one tag per part, so "a,b" gives
                // two tags, and Java's split drops trailing empty parts.
                if (TextUtils.isEmpty(bean.getTag())){
                    tag_view.setVisibility(View.INVISIBLE);
                }else{
                    tag_view.setVisibility(View.VISIBLE);
                    List<String> tags=new ArrayList<>();
                    if (bean.getTag().contains(",")){
                        tags.addAll(Arrays.asList(bean.getTag().split(",")));
                    }else{
                        tags.add(bean.getTag());
                    }
                    tag_view.setAdapter(new LifeItemTagAdapter(getActivity(),tags));
                }
                // Opens the shop detail screen, passing the shop id under the "id" key.
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle=new Bundle();
                        bundle.putString("id",bean.getId());
                        mystartActivity(ShopDetailsActivity.class,bundle);
                    }
                });
            }
        });

        // Each tab tap collapses the app bar first and acts only once the bar is fully collapsed,
        // so the list is in view when the reload or pop-up appears.
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(final String menuName) {
                // The bar collapses without animation. The listener added next compares the
                // absolute offset with the total scroll range to detect the fully collapsed state.
                app_bar_layout.setExpanded(false,false);
                app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        //完全收缩后再处理
                        if (Math.abs(verticalOffset) == Math.abs(app_bar_layout.getTotalScrollRange())) {
                            // Menu names are matched against the literal labels set in initData,
                            // so a label changed there must also be changed here.
                            if (menuName.equals("距离")){
                                // Without coordinates, the switch to distance order is left to
                                // locationSuccess through isDistance. With coordinates, it happens
                                // at once and page 1 is reloaded.
                                if (TextUtils.isEmpty(lat)||TextUtils.isEmpty(lon)){
                                    isDistance=true;
                                    mLocationUtil.startLocation(getContext(),getChildFragmentManager());
                                }else{
                                    isDistance=false;
                                    orderBy="distance";
                                    searchShop();
                                }
                            }else if (menuName.equals("评星")){
                                // The star tab only opens the direction pop-up; the reload happens
                                // when a row in the pop-up is picked.
                                isDistance=false;
                                List<String> strings=new ArrayList<>();
                                strings.add("从高到低");
                                strings.add("从低到高");
                                mDropDownPopMenu.ShowPopMenu(tabView,strings);
                            }
                            // Removal happens only inside the fully collapsed branch, so each
                            // tap's listener acts once and is not called on later scrolls.
                            app_bar_layout.removeOnOffsetChangedListener(this);
                        }
                    }
                });
            }
        });

        // The "从高到低" row selects "starD" and any other row selects "starA". Either choice
        // dismisses the pop-up and reloads page 1 through searchShop.
        mDropDownPopMenu.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<String>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, final String s, int position) {
                holder.setText(R.id.tv_item_name,s);
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDropDownPopMenu.dismiss();
                        if (s.equals("从高到低")){
                            orderBy="starD";
                        }else{
                            orderBy="starA";
                        }
                        searchShop();
                    }
                });
            }
        });

        // Pull-to-refresh reloads the menu and page 1 with the current order and coordinates;
        // getHomeData resets pageIndex and closes the refresh indicator.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getHomeData();

            }

        });
        // Each load-more request asks for the page after pageIndex and appends the result.
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore(true);
            }
        });
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread, so REFRESH_LIFE must be
     * posted from the main thread for the tv_address update.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        // Only REFRESH_LIFE is handled. An empty message keeps the current address text, but the
        // data is still reloaded.
        if (msg.getAction() == Contents.REFRESH_LIFE) {
            if (!TextUtils.isEmpty(msg.getMsg())){
                tv_address.setText(msg.getMsg());
            }
            getHomeData();
        }
    }

    /**
     * Chains three requests: the city list, then home data for the chosen city, then page 1 of
     * shops. Each flatMap runs on the main thread, so its apply can update views and the cache
     * before starting the next request on the io scheduler.
     */
    private void getCityHome(final String locationCity) {
        final HomeInterface home = mNetWorkManager.retrofit.create(HomeInterface.class);
        home.getCity("1","100000").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CityListEntity, ObservableSource<HomeDataEntity>>() {
                    @Override
                    public ObservableSource<HomeDataEntity> apply(CityListEntity entity) throws Exception {
                        // cityId and cityName keep their initial values when the status is not 200
                        // or the list is empty, and those values are then displayed, cached and
                        // used for the home request.
                        String cityId = "";
                        String cityName = "";
                        if (entity.getStatus() == 200 && entity.getData().size() > 0) {
                            if (!TextUtils.isEmpty(locationCity)) {
                                boolean isDefault = false;
                                for (LocationEntity cItem : entity.getData()) {
                                    // Matching checks whether the location name contains an
                                    // entry's name, so "Springfield City" matches an entry named
                                    // "Springfield". The first match in list order wins. A null
                                    // city, or a city with no match, falls back to the first
                                    // entry.
                                    if (locationCity.contains(cItem.getName())) {
                                        isDefault = true;
                                        cityId = cItem.getId();
                                        cityName = cItem.getName();
                                        break;
                                    }
                                }
                                if (!isDefault) {
                                    cityId = entity.getData().get(0).getId();
                                    cityName = entity.getData().get(0).getName();
                                }
                            } else {
                                cityId = entity.getData().get(0).getId();
                                cityName = entity.getData().get(0).getName();
                            }
                        }
                        // The city is cached before the home request because the next step reads
                        // the id back through loadCityId.
                        tv_address.setText(cityName);
                        UserInfoCacheUtil.updateCity(cityName, cityId);
                        return home.getHomeData(cityId, "liveShop").subscribeOn(Schedulers.io());
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<HomeDataEntity, ObservableSource<ShopListEntity>>() {
                    @Override
                    public ObservableSource<ShopListEntity> apply(HomeDataEntity entity) throws Exception {
                        // Page 1 is requested after a city change, and the shop request goes out
                        // even when the home data failed.
                        pageIndex=1;
                        if (entity.getStatus() == 200) {
                            setViewData(entity.getData());
                        } else {
                            //数据加载失败
                            ToastUtils.showToast(entity.getMsg(),1);
                        }
                        HashMap<String,String> params=new HashMap<>();
                        params.put("cityId", UserInfoCacheUtil.loadCityId());
                        params.put("pageNum",pageIndex+"");
                        params.put("orderBy",orderBy);
                        if (!TextUtils.isEmpty(lat)){
                            params.put("lat",lat);
                            params.put("lon",lon);
                        }
                        params.put("pageSize","10");
                        return home.getShopList(params).subscribeOn(Schedulers.io());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ShopListEntity entity) {
                        if (entity.getStatus()==200){
                            showContent();
                            adapter.setData(entity.getData().getList());
                        }else{
                            showError();
                            ToastUtils.showToast(entity.getMsg(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip,1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Works like the last two steps of getCityHome but uses the cached city id. It also closes the
     * pull-to-refresh and load-more indicators, since it serves pull-to-refresh as well as
     * location results and EventBus reloads.
     */
    private void getHomeData(){
        pageIndex=1;
        HomeInterface home = mNetWorkManager.retrofit.create(HomeInterface.class);
        home.getHomeData(UserInfoCacheUtil.loadCityId(), "liveShop").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<HomeDataEntity, ObservableSource<ShopListEntity>>() {
                    @Override
                    public ObservableSource<ShopListEntity> apply(HomeDataEntity entity) throws Exception {
                        // A failed home response shows a toast, but the chain goes on to request
                        // the shop list.
                        if (entity.getStatus() == 200) {
                            setViewData(entity.getData());
                        } else {
                            //数据加载失败
                            ToastUtils.showToast(entity.getMsg(),1);
                        }
                        HashMap<String,String> params=new HashMap<>();
                        params.put("cityId", UserInfoCacheUtil.loadCityId());
                        params.put("pageNum",pageIndex+"");
                        params.put("pageSize","10");
                        params.put("orderBy",orderBy);
                        if (!TextUtils.isEmpty(lat)){
                            params.put("lat",lat);
                            params.put("lon",lon);
                        }
                        return home.getShopList(params).subscribeOn(Schedulers.io());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(ShopListEntity entity) {
                        if (entity.getStatus()==200){
                            // Both indicators are finished with the same flag, which closes
                            // whichever one is running.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            showContent();
                            adapter.setData(entity.getData().getList());
                        }else{
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            showError();
                            ToastUtils.showToast(entity.getMsg(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip,1);
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mLocationUtil.startLocation(getContext(),getChildFragmentManager());
        tv_address.setText(UserInfoCacheUtil.loadCityName());
        List<String> strings=new ArrayList<>();
        strings.add("评星");
        strings.add("距离");
        tabView.setData(strings, 1);
    }

    private void setViewData(HomeDataEntity.DataBean bean) {
        mIndexPageMenuAdapter.setData(MySubTUtil.subList(bean.getTypeList(), 8));
        // Returns the menu pager to its first page so a new city's menu starts at the beginning.
        vp_menu.setCurrentItem(0);
    }

    /**
     * 显示或隐藏状态变化后，会走此方法
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the change back to shown re-applies the translucent title bar; hiding does nothing
        // further.
        super.onHiddenChanged(hidden);

        if (!hidden){
            setStateBarTranslucent(re_title_bar,true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void OnClick(IndexMenuEntity entity) {
        // The category's id and name become the search screen's typeId and title extras.
        Bundle bundle=new Bundle();
        bundle.putString("typeId",entity.getId());
        bundle.putString("title",entity.getName());
        mystartActivity(ShopSearchActivity.class,bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_address:
                // Request and result code 111 together mean a city was picked. Any other result
                // leaves the list and label as they are.
                mystartActivityForResult(LocationActivity.class, 111, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 111 && resultCode == 111) {
                            getHomeData();
                            tv_address.setText(UserInfoCacheUtil.loadCityName());
                            // REFRESH_HOME carries the new city name to other subscribers. OnEvent
                            // here handles only REFRESH_LIFE, so this post does not reload this
                            // fragment again.
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME,UserInfoCacheUtil.loadCityName()));
                        }
                    }
                });
                break;
            case R.id.im_scanning:
                // Scanning needs checkLogin to pass. With camera permission, or once it is
                // granted, the scanner opens with request code 122, and its result arrives in
                // onActivityResult.
                if (UserInfoCacheUtil.checkLogin(getActivity())){
                    if (QyPermissionUtil.checkPermission(getActivity(), QyPermissionUtil.camera_permissions)) {
                        QyRCodeActivity.show(getActivity(),this, 122);
                    } else {
                        QyPermissionUtil.requestPermission(getActivity(), getChildFragmentManager(), QyPermissionUtil.camera_permissions,
                                new QyPermissionCallBackLisener() {
                                    @Override
                                    public void denied() {
                                        ToastUtils.showToast("没有获取到相机权限",1);
                                    }

                                    @Override
                                    public void granted() {
                                        QyRCodeActivity.show(getActivity(),LifeFragment.this, 122);
                                    }
                                });
                    }
                }
                break;
            case R.id.tv_search_btn:
                mystartActivity(ShopSearchActivity.class);
                break;

        }
    }
    /**
     * Looks up a scanned order id and opens the details screen that matches its type. "setMeal"
     * and "activityMeal" share the set-meal screen, and any other type only clears the loading
     * state.
     */
    private void getOrderType(final String orderId){
        PersonalInterface personalInterface = mNetWorkManager.retrofit.create(PersonalInterface.class);
        personalInterface.orderDetails(orderId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderDetailsEntity entity) {
                        if (entity.getStatus()==200){
                            showContent();
                            // A 200 response with no data is reported as an expired order, and no
                            // screen opens.
                            if (entity.getData()==null){
                                ToastUtils.showToast("该顶单已过期",1);
                                return;
                            }
                            switch (entity.getData().getType()){
                                case "member":
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", orderId);
                                    mystartActivity(GoodsOrderDetailsActivity.class, bundle);
                                    break;
                                case "setMeal":
                                    bundle = new Bundle();
                                    bundle.putString("id", orderId);
                                    mystartActivity(SetmealOrderDetailsActivity.class, bundle);
                                    break;
                                case  "unLine":
                                    bundle = new Bundle();
                                    bundle.putString("id", orderId);
                                    mystartActivity(UnLineOrderDetailsActivity.class, bundle);
                                    break;
                                case  "activityMeal":
                                    bundle = new Bundle();
                                    bundle.putString("id", orderId);
                                    mystartActivity(SetmealOrderDetailsActivity.class, bundle);
                                    break;
                            }
                        }else{
                            showContent();
                            ToastUtils.showToast(entity.getMsg(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip,1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * The page number is changed before the request, so the request uses the new value and a
     * failure has to undo the change.
     */
    private void loadMore(final boolean isLoadMore) {
        if (isLoadMore) {
            pageIndex += 1;
        } else {
            pageIndex = 1;
        }
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("cityId", UserInfoCacheUtil.loadCityId());
        params.put("pageNum", pageIndex + "");
        params.put("pageSize", "10");
        params.put("orderBy",orderBy);
        if (!TextUtils.isEmpty(lat)){
            params.put("lat",lat);
            params.put("lon",lon);
        }
        homeInterface.getShopList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ShopListEntity entity) {
                        if (entity.getStatus() == 200) {
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            // An empty page during load-more leaves the list untouched and keeps
                            // pageIndex raised. For example, if page 3 comes back empty, the next
                            // load-more asks for page 4.
                            if ( entity.getData().getList().size() > 0) {
                                if (isLoadMore){
                                    adapter.addData(entity.getData().getList());
                                }else{
                                    adapter.setData(entity.getData().getList());
                                }
                            } else {
                                if (!isLoadMore){
                                    adapter.setData(entity.getData().getList());
                                }
                            }
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            //失败
                            // A failed load-more keeps the shown shops and asks for the same page
                            // again.
                            if (isLoadMore) {
                                pageIndex -= 1;
                            } else {
                                showError();
                            }
                            ToastUtils.showToast(entity.getMsg(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        // The error path undoes the increment in the same way: going from page 2
                        // to 3 and failing returns pageIndex to 2, so the next attempt asks for
                        // page 3 again.
                        if (isLoadMore) {
                            pageIndex -= 1;
                        } else {
                            showNetWorkError();
                        }
                        ToastUtils.showToast(R.string.network_error_tip,1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Replaces the list with page 1 in the current orderBy. It does not touch the refresh
     * indicators, because it is started only by the tabs and the star pop-up.
     */
    private void searchShop(){
        pageIndex = 1;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("cityId", UserInfoCacheUtil.loadCityId());
        params.put("pageNum", pageIndex+"");
        params.put("pageSize", "10");
        params.put("orderBy",orderBy);
        if (!TextUtils.isEmpty(lat)){
            params.put("lat",lat);
            params.put("lon",lon);
        }
        homeInterface.getShopList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(ShopListEntity entity) {
                        if (entity.getStatus()==200){
                            showContent();
                            adapter.setData(entity.getData().getList());
                        }else{
                            showError();
                            ToastUtils.showToast(entity.getMsg(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip,1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 122 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle.getInt("result_type") == 1) {
                //解析成功，回调
                String strData=bundle.getString("result_data");
                if (!TextUtils.isEmpty(strData)){
                    // Text containing "fantuan" has every "fantuan-" removed and is treated as an
                    // order id, so "fantuan-12345" becomes "12345". Any other text is shown as a
                    // toast as it stands.
                    if (strData.contains("fantuan")){
                        strData=strData.replaceAll("fantuan-","");
                        getOrderType(strData);
                    }else{
                        ToastUtils.showToast(strData,1);
                    }
                }
            } else if (bundle.getInt("result_type") == 2) {
                //解析失败
                ToastUtils.showToast(R.string.xqrcode_error,1);
            }
        }
    }
    @Override
    public void onRetry() {
        mLocationUtil.startLocation(getContext(),getChildFragmentManager());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in initView, so this fragment receives no more REFRESH_LIFE events
        // once its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
