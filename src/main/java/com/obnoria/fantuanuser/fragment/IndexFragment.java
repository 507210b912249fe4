/*
 * Drives the home screen: it resolves a city, loads the home data for it, and shows a paged list
 * of "secKill" goods with pull-to-refresh and load-more. At start it reads the cached city id. If
 * that is empty it starts location, and the location callbacks feed getCityHome, which chains
 * three requests: city list, then home data, then the first list page. If a city id is cached it
 * goes straight to getHomeData, which chains the last two. The pageIndex field is shared by these
 * loaders and loadMore. EventBus messages and the city picker's result re-trigger the load, and a
 * returned code string can open the matching order screen.
 */
package com.obnoria.fantuanuser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseFragment;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.util.QyDisplayUtil;
import com.ccys.qyuilib.util.SharedUtils;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.superluo.textbannerlibrary.TextBannerView;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.IndexGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.index.LocationActivity;
import com.obnoria.fantuanuser.activity.index.SearchActivity;
import com.obnoria.fantuanuser.activity.personal.GoodsOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.SetmealOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.UnLineOrderDetailsActivity;
import com.obnoria.fantuanuser.adapter.IndexMenuAdapter;
import com.obnoria.fantuanuser.adapter.IndexPageMenuAdapter;
import com.obnoria.fantuanuser.dialog.ShowAgreementDialog;
import com.obnoria.fantuanuser.entity.CityListEntity;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.GroupSearchEntity;
import com.obnoria.fantuanuser.entity.HomeDataEntity;
import com.obnoria.fantuanuser.entity.IndexMenuEntity;
import com.obnoria.fantuanuser.entity.LocationEntity;
import com.obnoria.fantuanuser.entity.OrderDetailsEntity;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.LocationUtil;
import com.obnoria.fantuanuser.util.MySubTUtil;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//首页
public class IndexFragment extends QyBaseFragment implements View.OnClickListener, IndexMenuAdapter.OnMenuClickListener {

    /**
     * Shows the current city name. It is cleared while locating and set from the cache, the picker
     * result or an EventBus message.
     */
    private TextView tv_address;
    private RelativeLayout re_title_bar;
    /**
     * Pages of menu entries built by setViewData. It is paired with ll_menu_pointer through
     * IndexPageMenuAdapter.
     */
    private ViewPager vp_menu;
    private LinearLayout ll_notice, ll_menu_pointer;
    /**
     * Rolling notice text. It animates only while visible; the lifecycle methods below start and
     * stop it to match.
     */
    private TextBannerView tv_banner;
    private SmartRefreshLayout refresh_layout;

    /**
     * Holds the goods list rows. setData replaces them on a first-page load and addData appends
     * them in loadMore.
     */
    private QyRecyclerviewAdapter<GroupSearchEntity.DataBean.ListBean> adapter;
    private QyRecyclerView recycler;

    private IndexPageMenuAdapter mIndexPageMenuAdapter;

    private LocationUtil mLocationUtil;
    /**
     * One-based page number sent as pageNum. getHomeData and getCityHome reset it to 1 and
     * loadMore increments it before each request, so after two load-mores the request carries
     * pageNum 3.
     */
    private int pageIndex = 1;
    /**
     * Retrofit holder reused for every request in this class; each method creates its service
     * interface from it per call.
     */
    private NetWorkManager mNetWorkManager;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_index_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contextView) {

        re_title_bar = contextView.findViewById(R.id.re_title_bar);
        vp_menu = contextView.findViewById(R.id.vp_menu);
        ll_notice = contextView.findViewById(R.id.ll_notice);
        tv_banner = contextView.findViewById(R.id.tv_banner);
        refresh_layout = contextView.findViewById(R.id.refresh_layout);
        ll_menu_pointer = contextView.findViewById(R.id.ll_menu_pointer);
        recycler = contextView.findViewById(R.id.recycler);
        tv_address = contextView.findViewById(R.id.tv_address);

        // The page adapter gets the pointer container, the pager and this fragment, so menu taps
        // come back through OnClick(IndexMenuEntity).
        mIndexPageMenuAdapter = new IndexPageMenuAdapter(getActivity(), ll_menu_pointer, vp_menu, this);
        vp_menu.setAdapter(mIndexPageMenuAdapter);

        // Applies the translucent status bar to the title bar. onHiddenChanged applies it again
        // whenever the fragment becomes visible.
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);

        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.index_skill_item_layout);
        recycler.setAdapter(adapter);

        // The location helper is created here because addListener attaches its callbacks and
        // initHomeData may start it.
        mLocationUtil = new LocationUtil(getContext());
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
        // Registration lets OnEvent receive REFRESH_HOME messages. onDestroyView undoes it, so the
        // two must stay paired.
        EventBus.getDefault().register(this);

        // The agreement check runs once per view creation, independent of the home-data loading
        // started from initData.
        getSystemParams();
    }


    //根据缓存里是否有定位信息执行不同操作
    private void initHomeData() {
        //如果没有定位信息则定位
        if (TextUtils.isEmpty(UserInfoCacheUtil.loadCityId())) {
            // Clears any old label while locating. getCityHome sets the resolved name once the
            // city list arrives.
            tv_address.setText("");
            // Success and failure both end in getCityHome through the callbacks set in
            // addListener; failure passes null so the first city is used.
            mLocationUtil.startLocation(getActivity(), getChildFragmentManager());
        } else {//否则直接用定位信息请求首页接口
            tv_address.setText(UserInfoCacheUtil.loadCityName());
            getHomeData();
        }
    }


/**
 * 定位后请求首页信息
 */
    private void getCityHome(final String locationCity) {
        // The service is captured final so the flatMap steps below can issue the follow-up home
        // and list requests on it.
        final HomeInterface home = mNetWorkManager.retrofit.create(HomeInterface.class);
        // The two arguments are passed to the city-list request exactly as written.
        home.getCity("1", "100000").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CityListEntity, ObservableSource<HomeDataEntity>>() {
                    // Runs on the main thread because of the observeOn before the flatMap, which
                    // is why it can set tv_address directly.
                    @Override
                    public ObservableSource<HomeDataEntity> apply(CityListEntity entity) throws Exception {
                        //提取当前定位城市的id
                        String cityId = "";
                        String cityName = "";
                        // If the status is not 200 or the list is empty, cityId and cityName stay
                        // empty strings, and those are still cached and sent to the home request.
                        if (entity.getStatus() == 200) {
                            if (entity.getData().size() > 0) {
                                if (!TextUtils.isEmpty(locationCity)) {
                                    boolean isHave = false;
                                    for (LocationEntity data : entity.getData()) {
                                        // Matches by substring, so a located city "Chengdu City"
                                        // matches a list entry named "Chengdu". The first entry in
                                        // list order that matches wins.
                                        if (locationCity.contains(data.getName())) {
                                            isHave = true;
                                            cityId = data.getId();
                                            cityName = data.getName();
                                            break;
                                        }
                                    }
                                    // If no entry's name is contained in the located city, the
                                    // first city in the list becomes the default.
                                    if (!isHave) {
                                        cityId = entity.getData().get(0).getId();
                                        cityName = entity.getData().get(0).getName();
                                    }
                                } else {
                                    // An empty or null location, as passed from locationFail, also
                                    // falls back to the first city in the list.
                                    cityId = entity.getData().get(0).getId();
                                    cityName = entity.getData().get(0).getName();
                                }
                            }
                        }
                        tv_address.setText(cityName);
                        // The chosen city is cached before the home request. Later calls to
                        // loadCityId, including the list request in the next step, read this
                        // value.
                        UserInfoCacheUtil.updateCity(cityName, cityId);
                        return home.getHomeData(cityId, "home").subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<HomeDataEntity, ObservableSource<GroupSearchEntity>>() {
                    @Override
                    public ObservableSource<GroupSearchEntity> apply(final HomeDataEntity entity) throws Exception {
                        // The list restarts at page 1 because the city may have changed, and the
                        // next step builds its request from this field.
                        pageIndex = 1;
                        if (entity.getStatus() == 200) {
                            // A non-200 home response only shows its message; the chain still goes
                            // on to request the goods list.
                            setViewData(entity.getData());
                        } else {
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                        HashMap<String, String> map = new HashMap<>();
                        // The city id comes from the cache updated in the previous step, not from
                        // a local variable.
                        map.put("cityId", UserInfoCacheUtil.loadCityId());
                        map.put("pageNum", "" + pageIndex);
                        map.put("pageSize", "10");
                        map.put("spuType", "secKill");
                        return home.getGroupList(map).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupSearchEntity>() {
                    // No loading state is shown here; the startLocation callback already called
                    // showLoading before this chain began.
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(GroupSearchEntity entity) {


                        if (entity.getStatus() == 200) {
                            showContent();
                            // Replaces rather than appends the rows, matching the reset pageIndex.
                            // The refresh layout is not finished here.
                            adapter.setData(entity.getData().getList());
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Any failure in any of the three chained requests lands here, because the
                        // flatMap steps pass errors through.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * EventBus handler for REFRESH_HOME; other actions are ignored.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.REFRESH_HOME) {
            // An empty message keeps the current label, but the home data is reloaded either way.
            if (!TextUtils.isEmpty(msg.getMsg())) {
                tv_address.setText(msg.getMsg());
            }
            getHomeData();
        }
    }

    /**
     * Reloads the home data and the first list page for the cached city id, without locating.
     * Pull-to-refresh, the city picker result and REFRESH_HOME all use this.
     */
    private void getHomeData() {
        // Reset before the request so the list step below asks for page 1 and later loadMore calls
        // continue from 2.
        pageIndex = 1;
        final HomeInterface home = mNetWorkManager.retrofit.create(HomeInterface.class);
        home.getHomeData(UserInfoCacheUtil.loadCityId(), "home").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<HomeDataEntity, ObservableSource<GroupSearchEntity>>() {
                    @Override
                    public ObservableSource<GroupSearchEntity> apply(final HomeDataEntity entity) throws Exception {
                        if (entity.getStatus() == 200) {
                            setViewData(entity.getData());
                        } else {
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("cityId", UserInfoCacheUtil.loadCityId());
                        map.put("pageNum", "" + pageIndex);
                        map.put("pageSize", "10");
                        map.put("spuType", "secKill");
                        return home.getGroupList(map).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupSearchEntity>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The loading state is shown as soon as the chain subscribes; showContent,
                        // showError or showNetWorkError replace it.
                        showLoading();
                    }

                    @Override
                    public void onNext(GroupSearchEntity entity) {
                        if (entity.getStatus() == 200) {
                            // Both the refresh and the load-more indicators are finished, since
                            // this method may have been started by either gesture's listener.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            showContent();
                            // setData discards rows from earlier pages, which fits the page-1
                            // reset above.
                            adapter.setData(entity.getData().getList());
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            showError();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requests the next page of the same list for the cached city and appends it. It is called
     * only from the load-more listener.
     */
    private void loadMore() {
        // Incremented before the request, so the first load-more after a page-1 load asks for
        // pageNum 2.
        pageIndex++;
        final HomeInterface home = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("cityId", UserInfoCacheUtil.loadCityId());
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", "10");
        map.put("spuType", "secKill");
        home.getGroupList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupSearchEntity>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(GroupSearchEntity entity) {
                        if (entity.getStatus() == 200) {
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            // Appends the new page to the existing rows without calling
                            // showContent, because content is already on screen.
                            adapter.addData(entity.getData().getList());
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            // A non-200 page swaps the whole screen to the error state, not only
                            // the load-more footer.
                            showError();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    protected void addListener(Bundle savedInstanceState) {
        // The base listeners are kept; the lines below only add to them.
        super.addListener(savedInstanceState);
        tv_address.setOnClickListener(this);

        mLocationUtil.setLocationCallBackListener(new LocationUtil.LocationCallBackListener() {
            @Override
            public void startLocation() {
                // Loading is shown when location starts. getCityHome's subscriber does not show it
                // again.
                showLoading();
            }

            @Override
            public void locationSuccess(AMapLocation location) {
                // Only the city string from the location result is used; it is matched against the
                // city list names in getCityHome.
                getCityHome(location.getCity());
            }

            @Override
            public void locationFail() {
                getCityHome(null);
            }
        });

        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getHomeData();
            }
        });

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<GroupSearchEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, final GroupSearchEntity.DataBean.ListBean bean, int sectionIndex) {

                // The image height is set through the holder with a 42dp value converted to pixels
                // plus the extra arguments shown.
                holder.setHeight(R.id.item_iamge, QyDisplayUtil.dp2px(getActivity(), 42), 2, 1, 1);

                // The image path from the row is appended to Api.HOST to form the full address.
                holder.setImage(R.id.item_iamge, Api.HOST + bean.getFirstImg());
                holder.setText(R.id.tv_goods_name, bean.getName());
                // Prices are shown with two decimals, so 12.5 becomes "12.50". The original price
                // gets a currency sign prefix.
                holder.setText(R.id.tv_app_price, String.format("%.2f", bean.getAppPrice()));
                holder.setText(R.id.tv_del_price, "￥" + String.format("%.2f", bean.getOriginalPrice()));
                holder.setText(R.id.tv_count, "销量 " + bean.getSales());
                // Stock of zero or below shows the sold-out overlay and the sold-out label. Both
                // branches set both views so a reused row does not keep an old state.
                if (bean.getStock() <= 0) {
                    holder.setVisibility(R.id.sold_out, View.VISIBLE);
                    holder.setText(R.id.buy, "售罄");
                } else {
                    holder.setVisibility(R.id.sold_out, View.GONE);
                    holder.setText(R.id.buy, "购买");
                }
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        // Opens the goods details with the row's id under request code 188. The
                        // callback is empty, so returning from details changes nothing here.
                        mystartActivityForResult(IndexGoodsDetailsActivity.class, bundle, 188, new ResultActivityCallBackListener() {
                            @Override
                            public void callBack(int requestCode, int resultCode, Intent data) {
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Home loading starts from initData. initHomeData decides between locating and using the
        // cached city.
        initHomeData();
    }


    /**
     * Fills the menu pager and the notice banner from the home data. It is called from both
     * home-loading chains.
     */
    private void setViewData(HomeDataEntity.DataBean entity) {
        // Splits the menu entries into page-sized groups, passing 8 as the grouping argument. The
        // result is one inner list per pager page.
        List<List<IndexMenuEntity>> subList = MySubTUtil.subList(entity.getTypeList(), 8);
        mIndexPageMenuAdapter.setData(subList);
        // Moves back to the first menu page, since the number of pages may have changed.
        vp_menu.setCurrentItem(0);
        // The notice bar is shown only when there are log entries. Otherwise the animation stops
        // and the bar is hidden, so later visibility checks skip restarting it.
        if (entity.getLogList().size() > 0) {
            ll_notice.setVisibility(View.VISIBLE);
            tv_banner.startViewAnimator();
            tv_banner.setDatas(entity.getLogList());
        } else {
            tv_banner.stopViewAnimator();
            ll_notice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, the status bar style is applied again and the banner restarts only if the
        // notice bar has content. On hide, the banner stops.
        if (!hidden) {
            setStateBarTranslucent(re_title_bar, true);
            if (tv_banner.getVisibility() == View.VISIBLE) {
                tv_banner.startViewAnimator();
            }
        } else {
            tv_banner.stopViewAnimator();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner only when it is visible, matching the check in onHiddenChanged.
        if (tv_banner.getVisibility() == View.VISIBLE) {
            tv_banner.startViewAnimator();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        tv_banner.stopViewAnimator();
    }


    /**
     * 获取系统参数
     */
    private void getSystemParams() {
        // The stored flag defaults to true, so the agreement request runs until a successful
        // response sets the flag to false.
        boolean isShow = (boolean) SharedUtils.getParam("isShowAgreement", true);
        if (!isShow) {
            return;
        }
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .systemParams("userAgreement").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SystemParamsEntity>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SystemParamsEntity entity) {
                        if (entity.getStatus() == 200) {
                            // The flag is cleared before the dialog is shown, so the dialog does
                            // not come back on a later view creation. A failed request leaves the
                            // flag set, so the request runs again next time.
                            SharedUtils.setParam("isShowAgreement", false);
                            showContent();
                            // The dialog gets the codeValue text from the response data.
                            ShowAgreementDialog.Show(getActivity(), entity.getData().getCodeValue());
                        } else {
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        showNetWorkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.tv_address) {

            // Opens the city picker under request code 111. The callback below acts only when the
            // picker returns 111 as both the request and the result code.
            mystartActivityForResult(LocationActivity.class, 111, new ResultActivityCallBackListener() {
                @Override
                public void callBack(int requestCode, int resultCode, Intent data) {
                    if (requestCode == 111 && resultCode == 111) {
                        // After a city is picked, the home data reloads for the cached city and
                        // the label is read back from the cache.
                        getHomeData();
                        tv_address.setText(UserInfoCacheUtil.loadCityName());
                        // Posts REFRESH_LIFE with the new city name so other EventBus subscribers
                        // can follow the city change.
                        EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_LIFE, UserInfoCacheUtil.loadCityName()));
                    }
                }
            });


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results under request code 122 that carry extras. result_type 1 carries a text
        // result and result_type 2 shows the error string.
        if (requestCode == 122 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_data");
                if (!TextUtils.isEmpty(result)) {
                    // Strings containing "fantuan" have every "fantuan-" removed, so "fantuan-123"
                    // becomes "123" and is looked up as an order id. Any other text is only shown
                    // in a toast.
                    if (result.contains("fantuan")) {
                        result = result.replaceAll("fantuan-", "");
                        getOrderType(result);
                    } else {
                        ToastUtils.showToast(result, Toast.LENGTH_LONG);
                    }
                }
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.showToast(R.string.xqrcode_error, Toast.LENGTH_LONG);
            }
        }

    }


    /**
     * Menu page tap: opens the search screen filtered by the tapped entry's id, with its name as
     * the title.
     */
    @Override
    public void OnClick(IndexMenuEntity entity) {
        Bundle bundle=new Bundle();
        bundle.putString("typeId",entity.getId());
        bundle.putString("title",entity.getName());
        mystartActivity(SearchActivity.class,bundle);
    }

    @Override
    public void onRetry() {
        // Retry from the error state reruns the whole start decision, so with no cached city it
        // locates again.
        initHomeData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView so a destroyed view does not receive
        // REFRESH_HOME messages.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Looks up an order by id and opens the details screen that fits its type.
     */
    private void getOrderType(String id){

        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderDetails(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderDetailsEntity entity) {
                        if (entity.getStatus() == 200) {
                            showContent();
                            // A 200 response with null data is treated as an expired order and
                            // only shows a message.
                            if (entity.getData()==null){
                                ToastUtils.showToast("该顶单已过期",Toast.LENGTH_LONG);
                                return;
                            }
                            // "unLine" opens the offline order details, "member" opens goods order
                            // details, and both "setMeal" and "activityMeal" open set-meal
                            // details, each with the id passed in. Any other type opens nothing.
                            switch (entity.getData().getType()) {
                                case "unLine":
                                    Bundle unLineBundle = new Bundle();
                                    unLineBundle.putString("id", id);
                                    mystartActivity(UnLineOrderDetailsActivity.class, unLineBundle);
                                    break;
                                case "member":
                                    Bundle goodsBundle = new Bundle();
                                    goodsBundle.putString("id", id);
                                    mystartActivity(GoodsOrderDetailsActivity.class, goodsBundle);
                                    break;
                                case "setMeal":
                                case "activityMeal":
                                    Bundle setMealBundle = new Bundle();
                                    setMealBundle.putString("id", id);
                                    mystartActivity(SetmealOrderDetailsActivity.class, setMealBundle);
                                    break;
                            }

                        } else {
                            // Errors only restore the content view and show a toast, leaving the
                            // home screen as it was.
                            showContent();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
