/*
 * Shows a list of shops in the cached city, optionally filtered by a type id and a keyword, with
 * distance shown and sent when a location fix exists. Startup asks for a location, and the
 * location callback, whether it succeeds or fails, loads page one through locationSearch.
 * Submitting the search field reloads page one, either directly or by first retrying location when
 * no latitude is known. Pull-to-refresh and load-more go through loadPageData. All three loaders
 * build the same query from the shared typeId, mKeyword, lat and lon fields and share pageIndex.
 */
package com.obnoria.fantuanuser.activity.life;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xl.ratingbar.MyRatingBar;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.adapter.LifeItemTagAdapter;
import com.obnoria.fantuanuser.entity.ShopListEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.util.DistanceUtil;
import com.obnoria.fantuanuser.util.LocationUtil;
import com.obnoria.fantuanuser.util.SoftkeyboardUtil;
import com.obnoria.fantuanuser.util.StarUtil;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopSearchActivity extends QyBaseActivity implements View.OnClickListener {

    /**
     * Intent extra that pre-fills the search field; read once in initView.
     */
    public static final String KEYWOED_KEY = "keyword";

    private RelativeLayout re_title_bar;
    private EditText et_input;
    private QyRecyclerView recycler;
    private ImageView im_back;
    private ImageView im_del;
    /**
     * Comes from the "typeId" intent extra and is set to null once the user submits a search, so
     * later queries filter by keyword alone.
     */
    private String typeId;
    private SmartRefreshLayout refresh_layout;

    private QyRecyclerviewAdapter<ShopListEntity.DataBean.ListBean> adapter;
    private NetWorkManager mNetWorkManager;
    /**
     * Coordinates are kept as strings for the query map; both are null after a failed fix, and
     * only lat is checked before both are sent.
     */
    private String lon;
    private String lat;
    /**
     * One-based page counter shared by the loaders: searchShop and locationSearch reset it to 1,
     * and loadPageData advances it or moves it back.
     */
    private int pageIndex = 1;
    private LocationUtil mLocationUtil;
    private String mKeyword;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shop_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);
        et_input = findViewById(R.id.et_input);
        recycler = findViewById(R.id.recycler);
        im_back = findViewById(R.id.im_back);
        im_del = findViewById(R.id.im_del);
        typeId = getIntent().getStringExtra("typeId");
        refresh_layout = findViewById(R.id.refresh_layout);
        mKeyword = getIntent().getStringExtra(KEYWOED_KEY);

        // Each row uses life_item_layout; the bind callback that fills it is set in addListener.
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.life_item_layout);
        recycler.setAdapter(adapter);
        if (!TextUtils.isEmpty(mKeyword)) {
            et_input.setText(mKeyword);
            // Puts the cursor after the pre-filled keyword so the user can keep typing.
            et_input.setSelection(et_input.getText().toString().length());
        }
        mNetWorkManager = NetWorkManager.getInstance(this);

        mLocationUtil = new LocationUtil(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The result arrives through the callback registered in addListener, which then issues the
        // first page request.
        mLocationUtil.startLocation(this, getSupportFragmentManager());
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_del.setOnClickListener(this);
        im_back.setOnClickListener(this);
        mLocationUtil.setLocationCallBackListener(new LocationUtil.LocationCallBackListener() {
            @Override
            public void startLocation() {
                // The loading view shown here stays up until locationSearch's response arrives,
                // since that method does not show loading itself.
                showLoading();
            }

            @Override
            public void locationSuccess(AMapLocation aMapLocation) {
                // Concatenation turns the double into its decimal text, e.g. 31.5 becomes "31.5".
                lat = "" + aMapLocation.getLatitude();
                lon = "" + aMapLocation.getLongitude();
                locationSearch();
            }

            @Override
            public void locationFail() {
                // Clearing the coordinates makes the query leave out lat and lon, so the list
                // still loads without a location.
                lat = null;
                lon = null;
                locationSearch();
            }
        });
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a query; returning false leaves the event
                // unconsumed for other handlers.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mKeyword = et_input.getText().toString().trim();
                    // Dropping the type filter means a typed search covers all shop types.
                    typeId = null;
                    SoftkeyboardUtil.hideSoftKeyBoard(ShopSearchActivity.this, et_input);
                    // With no coordinates yet, location is retried and its callback runs
                    // locationSearch with the new keyword; otherwise the query runs at once.
                    if (TextUtils.isEmpty(lat)) {
                        mLocationUtil.startLocation(ShopSearchActivity.this, getSupportFragmentManager());
                    } else {
                        searchShop();
                    }

                }
                return false;
            }
        });

        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<ShopListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder myViewHolder, final ShopListEntity.DataBean.ListBean bean, int i) {
                // The logo field is relative, so the host prefix builds the full image URL.
                myViewHolder.setImage(R.id.goods_iamge, Api.HOST + bean.getLogo());
                myViewHolder.setText(R.id.shop_name, bean.getName());
                // The discount label is shown only for positive values, e.g. a discount of 8 gives
                // "8折"; zero or less hides it.
                if (bean.getDiscount() > 0) {
                    myViewHolder.setVisibility(R.id.tv_descount, View.VISIBLE);
                    myViewHolder.setText(R.id.tv_descount, bean.getDiscount() + "折");
                } else {
                    myViewHolder.setVisibility(R.id.tv_descount, View.GONE);
                }
                MyRatingBar ratingBar = myViewHolder.getView(R.id.rating_bar);
                ratingBar.setStar(StarUtil.formatStar(bean.getStar()));
                myViewHolder.setText(R.id.tv_comment_count, bean.getCommentNum() + "条评论");
                myViewHolder.setText(R.id.tv_distance, DistanceUtil.getFormatDistance(bean.getDistance()));
                myViewHolder.setText(R.id.tv_notice, bean.getNotice());

                TagFlowLayout tag_view = myViewHolder.getView(R.id.tag_view);
                // INVISIBLE rather than GONE keeps the tag row's space so rows keep the same
                // height.
                if (TextUtils.isEmpty(bean.getTag())) {
                    tag_view.setVisibility(View.INVISIBLE);
                } else {
                    tag_view.setVisibility(View.VISIBLE);
                    List<String> list = new ArrayList<>();
                    // A comma-separated tag string becomes one tag per piece, e.g. "A,B" gives two
                    // tags; Java's split drops trailing empty pieces, so "A," gives one.
                    if (bean.getTag().contains(",")) {
                        list.addAll(Arrays.asList(bean.getTag().split(",")));
                    } else {
                        list.add(bean.getTag());
                    }
                    tag_view.setAdapter(new LifeItemTagAdapter(ShopSearchActivity.this, list));
                }


                // Tapping a row opens the shop details screen, passing the shop id under "id".
                myViewHolder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        mystartActivity(ShopDetailsActivity.class, bundle);
                    }
                });
            }
        });
        // Pull-down reloads from page one and replaces the rows; pull-up appends the next page.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadPageData(false);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadPageData(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the two click targets registered in addListener.
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.im_del:
                // Only the text is cleared; the shown results stay until the next search.
                et_input.setText("");
                break;
        }
    }

    /**
     * Retrying repeats the first-page query with whatever keyword, type and coordinates are
     * current.
     */
    @Override
    public void onRetry() {
        searchShop();
    }

    /**
     * Loads page one and replaces the list, showing the loading view while the request is pending.
     */
    private void searchShop() {
        pageIndex = 1;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        Map<String, String> map = new HashMap<>();
        map.put("cityId", UserInfoCacheUtil.loadCityId());
        // Every loader asks for 10 shops per page.
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "10");
        if (!TextUtils.isEmpty(typeId)) {
            map.put("typeId", typeId);
        }
        if (!TextUtils.isEmpty(mKeyword)) {
            map.put("name", mKeyword);
        }
        // lon is sent whenever lat is non-empty, since both are set or cleared together.
        if (!TextUtils.isEmpty(lat)) {
            map.put("lat", lat);
            map.put("lon", lon);
        }
        homeInterface.getShopList(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ShopListEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showLoading();
            }

            @Override
            public void onNext(ShopListEntity shopListEntity) {
                // Status 200 marks success; any other status shows the error view and the server's
                // message.
                if (shopListEntity.getStatus() == 200) {
                    // An empty list still goes to setData so older rows are cleared under the
                    // empty view.
                    if (shopListEntity.getData().getList().size() > 0) {
                        showContent();
                    } else {
                        showEmptyData();
                    }
                    adapter.setData(shopListEntity.getData().getList());
                } else {
                    showError();
                    ToastUtils.showToast(shopListEntity.getMsg(), 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport failures show the network error view rather than the generic error
                // view.
                showNetWorkError();
                ToastUtils.showToast(R.string.network_error_tip, 1);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same first-page query as searchShop, but onSubscribe shows no loading view because the
     * location start already did.
     */
    private void locationSearch() {
        pageIndex = 1;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        Map<String, String> map = new HashMap<>();
        map.put("cityId", UserInfoCacheUtil.loadCityId());
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "10");
        if (!TextUtils.isEmpty(typeId)) {
            map.put("typeId", typeId);
        }
        if (!TextUtils.isEmpty(mKeyword)) {
            map.put("name", mKeyword);
        }
        if (!TextUtils.isEmpty(lat)) {
            map.put("lat", lat);
            map.put("lon", lon);
        }
        homeInterface.getShopList(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ShopListEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ShopListEntity shopListEntity) {
                if (shopListEntity.getStatus() == 200) {
                    if (shopListEntity.getData().getList().size() > 0) {
                        showContent();
                    } else {
                        showEmptyData();
                    }
                    adapter.setData(shopListEntity.getData().getList());
                } else {
                    showError();
                    ToastUtils.showToast(shopListEntity.getMsg(), 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                showNetWorkError();
                ToastUtils.showToast(R.string.network_error_tip, 1);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Loads a page for refresh or load-more; isLoadMore decides the page number, whether rows are
     * appended or replaced, and how failures are handled.
     */
    private void loadPageData(final boolean isLoadMore) {
        if (isLoadMore) {
            // E.g. after pages 1 and 2 are shown, load-more asks for page 3.
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        Map<String, String> map = new HashMap<>();
        map.put("cityId", UserInfoCacheUtil.loadCityId());
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "10");
        if (!TextUtils.isEmpty(typeId)) {
            map.put("typeId", typeId);
        }
        if (!TextUtils.isEmpty(mKeyword)) {
            map.put("name", mKeyword);
        }
        if (!TextUtils.isEmpty(lat)) {
            map.put("lat", lat);
            map.put("lon", lon);
        }
        homeInterface.getShopList(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ShopListEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ShopListEntity shopListEntity) {
                if (shopListEntity.getStatus() == 200) {
                    // Both indicators are finished on every response because this method serves
                    // both gestures and only one of them is active.
                    refresh_layout.finishRefresh(true);
                    refresh_layout.finishLoadMore(true);
                    if (shopListEntity.getData().getList().size() > 0) {
                        // Load-more appends the new page; refresh replaces the list with page one.
                        if (isLoadMore) {
                            adapter.addData(shopListEntity.getData().getList());
                        } else {
                            adapter.setData(shopListEntity.getData().getList());
                        }
                    } else {
                        // An empty later page leaves the shown rows as they are; only an empty
                        // first page switches to the empty view.
                        if (!isLoadMore) {
                            showEmptyData();
                        }
                    }
                } else {
                    // Passing false ends the active indicator in its failed state.
                    refresh_layout.finishRefresh(false);
                    refresh_layout.finishLoadMore(false);
                    // A failed load-more keeps the shown shops and asks for the same page again.
                    if (isLoadMore) {
                        pageIndex--;
                    } else {
                        showError();
                    }
                    ToastUtils.showToast(shopListEntity.getMsg(), 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                refresh_layout.finishRefresh(false);
                refresh_layout.finishLoadMore(false);
                // A failed load-more moves the counter back, e.g. a failed page 3 sets it to 2 so
                // the next pull asks for page 3 again; a failed refresh shows the network error
                // view instead.
                if (isLoadMore) {
                    pageIndex--;
                } else {
                    showNetWorkError();
                }
                ToastUtils.showToast(R.string.network_error_tip, 1);
            }

            @Override
            public void onComplete() {

            }
        });
    }


}
