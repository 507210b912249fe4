/*
 * Shows a paged list of shops for the cached city, narrowed by an optional type id, an optional
 * keyword and, when known, the device's coordinates. initView reads the type id and keyword from
 * the intent, and initData starts a location lookup. Its callback stores the coordinates, or
 * clears them on failure, and then runs locationSearch for page 1. A keyboard search drops the
 * type id and either runs location again when no latitude is held or calls searchShop directly.
 * Pull-to-refresh and load-more go through loadPageData, and every request builder reads the
 * shared pageIndex, typeId, mKeyword, lat and lon fields.
 */
package com.obnoria.fantuanuser.activity.group;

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
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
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

public class GroupSearchActivity extends QyBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which a caller passes the starting keyword, which initView copies
     * into mKeyword and the input box.
     */
    public static final String KEYWOED_KEY = "keyword";
    private RelativeLayout re_title_bar;
    private EditText et_input;
    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<ShopListEntity.DataBean.ListBean> adapter;
    private ImageView im_back, im_del;
    private NetWorkManager mNetWorkManager;
    /**
     * One-based page number sent as pageNum. searchShop, locationSearch and a refresh set it to 1,
     * a load-more raises it by one, and a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Read from the "typeId" intent extra and sent only when non-empty; set to null on a keyboard
     * search, so typed searches are not limited to the caller's type.
     */
    private String typeId;
    private SmartRefreshLayout refresh_layout;
    private LocationUtil mLocationUtil;
    private String mKeyword;

    /**
     * Coordinates kept as strings from the location callback and null after a failed lookup; only
     * lat is tested for emptiness before both are added to a request.
     */
    private String lat, lon;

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

        // Each row inflates life_item_layout; the binding that fills a row is attached later in
        // addListener.
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.life_item_layout);
        recycler.setAdapter(adapter);

        if (!TextUtils.isEmpty(mKeyword)) {
            et_input.setText(mKeyword);
            // Selecting at the text length puts the cursor after the prefilled keyword instead of
            // at its start.
            et_input.setSelection(et_input.getText().toString().length());
        }

        mNetWorkManager = NetWorkManager.getInstance(this);
        mLocationUtil = new LocationUtil(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // No list request is made here; the first page loads only when the location callback
        // reports success or failure and calls locationSearch.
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
                // locationSearch shows no loading state of its own, so this one stays visible
                // until that request's result switches the page to content, empty or error.
                showLoading();
            }

            @Override
            public void locationSuccess(AMapLocation aMapLocation) {
                // Concatenating with an empty string turns the double into its decimal text, so a
                // latitude of 31.5 is sent as "31.5".
                lat = aMapLocation.getLatitude() + "";
                lon = aMapLocation.getLongitude() + "";
                locationSearch();
            }

            @Override
            public void locationFail() {
                // Clearing both values makes the following request omit coordinates instead of
                // reusing ones from an earlier fix.
                lat = null;
                lon = null;
                locationSearch();
            }
        });

        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // The trimmed text becomes the keyword; an empty result means searchShop
                        // sends no name filter.
                        mKeyword = et_input.getText().toString().trim();
                        typeId = null;
                        SoftkeyboardUtil.hideSoftKeyBoard(GroupSearchActivity.this, et_input);
                        // With no latitude yet, the search goes through the location callback,
                        // which ends in locationSearch and so uses the new keyword and cleared
                        // type id as well.
                        if (TextUtils.isEmpty(lat)) {
                            mLocationUtil.startLocation(GroupSearchActivity.this, getSupportFragmentManager());
                        } else {
                            searchShop();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after this.
                return false;
            }
        });

        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<ShopListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, final ShopListEntity.DataBean.ListBean bean, int position) {
                // The server returns a logo path that is appended to Api.HOST to form the image
                // address.
                holder.setImage(R.id.goods_iamge, Api.HOST + bean.getLogo());
                holder.setText(R.id.shop_name, bean.getName());
                // A discount above zero shows the label with the 折 suffix; zero or less hides the
                // label so a recycled row does not keep an old value.
                if (bean.getDiscount() > 0) {
                    holder.setVisibility(R.id.tv_descount, View.VISIBLE);
                    holder.setText(R.id.tv_descount, bean.getDiscount() + "折");
                } else
                    holder.setVisibility(R.id.tv_descount, View.GONE);
                MyRatingBar rating_bar = holder.getView(R.id.rating_bar);
                rating_bar.setStar(StarUtil.formatStar(bean.getStar()));
                holder.setText(R.id.tv_comment_count, bean.getCommentNum() + "条评论");
                holder.setText(R.id.tv_distance, DistanceUtil.getFormatDistance(bean.getDistance()));
                holder.setText(R.id.tv_notice, bean.getNotice());
                TagFlowLayout tag_view = holder.getView(R.id.tag_view);
                // INVISIBLE rather than GONE keeps the tag area's space in the row when a shop has
                // no tags.
                if (TextUtils.isEmpty(bean.getTag())) {
                    tag_view.setVisibility(View.INVISIBLE);
                } else {
                    tag_view.setVisibility(View.VISIBLE);
                    List<String> tags = new ArrayList<>();
                    // A comma-separated value becomes one tag per segment, so "a,b" gives two
                    // tags; a value without a comma becomes a single tag.
                    if (bean.getTag().contains(",")) {
                        tags.addAll(Arrays.asList(bean.getTag().split(",")));
                    } else {
                        tags.add(bean.getTag());
                    }
                    tag_view.setAdapter(new LifeItemTagAdapter(GroupSearchActivity.this, tags));
                }
                // A tap opens the shop detail screen and passes the shop's id under the "id" key.
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        mystartActivity(ShopDetailsActivity.class, bundle);
                    }
                });
            }
        });
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // A pull refresh reloads page 1 and replaces the list.
                loadPageData(false);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more asks for the next page and appends it.
                loadPageData(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;

            case R.id.im_del:
                // Only the text is cleared; the list stays as it was until the next search.
                et_input.setText("");
                break;
        }
    }

    @Override
    public void onRetry() {
        searchShop();
    }

    /**
     * Fetches page 1 for the current filters and replaces the whole list. Used for keyboard
     * searches when a latitude is already known and for retries.
     */
    private void searchShop() {
        pageIndex = 1;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("cityId", UserInfoCacheUtil.loadCityId());
        map.put("pageNum", pageIndex + "");
        // Ten items per page; loadPageData uses the same size, so page numbers line up across
        // refresh and load-more.
        map.put("pageSize", "10");
        if (!TextUtils.isEmpty(typeId))
            map.put("typeId", typeId);
        if (!TextUtils.isEmpty(mKeyword))
            map.put("name", mKeyword);
        // lon is sent only together with a non-empty lat, matching how the location callback sets
        // both at once.
        if (!TextUtils.isEmpty(lat)) {
            map.put("lat", lat);
            map.put("lon", lon);
        }
        homeInterface.getShopList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Unlike locationSearch, this path shows its own loading state because no
                        // location lookup came before it.
                        showLoading();
                    }

                    @Override
                    public void onNext(ShopListEntity shopListEntity) {
                        // Status 200 is success; even an empty list is passed to setData, so rows
                        // from an earlier search are cleared while the empty state shows.
                        if (shopListEntity.getStatus() == 200) {
                            if (shopListEntity.getData().getList().size() > 0)
                                showContent();
                            else
                                showEmptyData();
                            adapter.setData(shopListEntity.getData().getList());
                        } else {
                            // Any other status switches to the error state and shows the server's
                            // message in a toast.
                            showError();
                            ToastUtils.showToast(shopListEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parsing failures show the network error state, whose retry
                        // action calls onRetry and so searchShop.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same request and result handling as searchShop, run from the location callback. It shows no
     * loading in onSubscribe because the callback's startLocation already did.
     */
    private void locationSearch() {
        pageIndex = 1;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("cityId", UserInfoCacheUtil.loadCityId());
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "10");
        if (!TextUtils.isEmpty(typeId))
            map.put("typeId", typeId);
        if (!TextUtils.isEmpty(mKeyword))
            map.put("name", mKeyword);
        if (!TextUtils.isEmpty(lat)) {
            map.put("lat", lat);
            map.put("lon", lon);
        }
        homeInterface.getShopList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ShopListEntity shopListEntity) {
                        if (shopListEntity.getStatus() == 200) {
                            if (shopListEntity.getData().getList().size() > 0)
                                showContent();
                            else
                                showEmptyData();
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
     * Serves both gestures of the refresh layout. For example, after page 1 is shown, a load-more
     * asks for page 2; if that fails, pageIndex returns to 1, so the next load-more asks for page
     * 2 again.
     */
    private void loadPageData(final boolean isLoadMore) {
        if (isLoadMore)
            pageIndex++;
        else
            pageIndex = 1;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("cityId", UserInfoCacheUtil.loadCityId());
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "10");
        if (!TextUtils.isEmpty(typeId))
            map.put("typeId", typeId);
        if (!TextUtils.isEmpty(mKeyword))
            map.put("name", mKeyword);
        if (!TextUtils.isEmpty(lat)) {
            map.put("lat", lat);
            map.put("lon", lon);
        }
        homeInterface.getShopList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ShopListEntity shopListEntity) {
                        if (shopListEntity.getStatus() == 200) {
                            // Both finish calls run whichever gesture started the request, so the
                            // one running indicator is stopped either way.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            if (shopListEntity.getData().getList().size() > 0) {
                                // A non-empty page is appended on load-more and replaces the list
                                // on refresh.
                                if (isLoadMore)
                                    adapter.addData(shopListEntity.getData().getList());
                                else
                                    adapter.setData(shopListEntity.getData().getList());
                            } else {
                                // An empty load-more page leaves the list as it is; an empty
                                // refresh shows the empty state without calling setData.
                                if (!isLoadMore)
                                    showEmptyData();
                            }
                        } else {
                            // Finishing with false marks the refresh or load-more as failed in the
                            // refresh layout.
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            // A failed load-more keeps the shown items and asks for the same page again.
                            if (isLoadMore) {
                                pageIndex--;
                            } else {
                                // A failed refresh has nothing current to keep, so the whole page
                                // switches to the error state.
                                showError();
                            }
                            ToastUtils.showToast(shopListEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        // Network failures follow the same rule as a bad status: a load-more rolls
                        // the page number back and keeps the list, and a refresh shows the network
                        // error state.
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
