/*
 * Shows the user's collected shops with distance, rating and tags, after first trying to get the
 * device's location. initData and onRetry start a location request. Its callbacks store lat and
 * lon, or clear them on failure, and then call initPageData, which loads page 1 of the "member"
 * collection and switches the base fragment's content, empty and error states. Pull-down and
 * pull-up call loadData, which reuses the stored coordinates and the shared pageIndex and reports
 * through the refresh layout. A delete is confirmed in a dialog and removes the row only after a
 * status 200 reply.
 */
package com.obnoria.fantuanuser.fragment.collection;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseFragment;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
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
import com.obnoria.fantuanuser.dialog.WarningDialog;
import com.obnoria.fantuanuser.entity.ShopCollListEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.DistanceUtil;
import com.obnoria.fantuanuser.util.LocationUtil;
import com.obnoria.fantuanuser.util.StarUtil;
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

public class CollectionShopFragment extends QyBaseFragment {

    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<ShopCollListEntity.DataBean.ListData> adapter;
    private NetWorkManager mNetWorkManager;
    /**
     * Hosts both gestures; loadData finishes both indicators on every reply, whichever gesture
     * started it.
     */
    private SmartRefreshLayout refresh_layout;
    /**
     * One-based page number sent as pageNum with a page size of 10; initPageData and refresh reset
     * it, and load-more raises it, rolling it back if that load fails.
     */
    private int pageIndex = 1;
    /**
     * Created in initView; its callback, registered in addListener, is what triggers the first
     * page load.
     */
    private LocationUtil mLocationUtil;
    /**
     * Coordinates kept as decimal strings from the last location result. Both are null before
     * locating finishes or after it fails, and requests then go out without them.
     */
    private String lat, lon;

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        recycler = contentView.findViewById(R.id.recycler);
        // Rows use the shop item layout and are filled by the bind callback set in addListener.
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.collection_shop_item_layout);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
        refresh_layout = contentView.findViewById(R.id.refresh_layout);
        mLocationUtil = new LocationUtil(getActivity());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_collection_layout;
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        // Binds one collected shop to a row: logo, name, discount badge, star rating, comment
        // count, distance, notice, tag chips and two click handlers.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<ShopCollListEntity.DataBean.ListData>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, ShopCollListEntity.DataBean.ListData bean, int position) {
                holder.setImage(R.id.shop_loge, Api.HOST + bean.getLogo());
                holder.setText(R.id.shop_name, bean.getShopName());
                // A discount of 0 or less hides the badge with GONE; otherwise the value is shown
                // followed by 折.
                if (bean.getDiscount() > 0) {
                    holder.setVisibility(R.id.tv_dc, View.VISIBLE);
                    holder.setText(R.id.tv_dc, bean.getDiscount() + "折");
                } else holder.setVisibility(R.id.tv_dc, View.GONE);
                MyRatingBar rating_bar = holder.getView(R.id.rating_bar);
                // The raw star value passes through StarUtil.formatStar before the rating bar
                // receives it.
                rating_bar.setStar(StarUtil.formatStar(bean.getStar()));
                holder.setText(R.id.tv_comment_num, bean.getCommentNum() + "条评论");
                // The distance comes with each record in the server response; DistanceUtil only
                // formats it for display.
                holder.setText(R.id.tv_distance, DistanceUtil.getFormatDistance(bean.getDistance()));
                holder.setText(R.id.tv_notice, bean.getNotice());

                TagFlowLayout tag_flowlayout = holder.getView(R.id.tag_view);
                // A null or empty tag string hides the whole flow layout with GONE; otherwise each
                // comma-separated part becomes one chip.
                if (TextUtils.isEmpty(bean.getShopTag())) {
                    tag_flowlayout.setVisibility(View.GONE);
                } else {
                    tag_flowlayout.setVisibility(View.VISIBLE);
                    List<String> stringList = new ArrayList<>();
                    // split(",") turns "a,b" into ["a", "b"]. A trailing comma adds no empty chip,
                    // but "a,,b" yields an empty middle entry. Without a comma, the whole string
                    // becomes a single chip.
                    if (bean.getShopTag().contains(",")) {
                        stringList.addAll(Arrays.asList(bean.getShopTag().split(",")));
                    } else {
                        stringList.add(bean.getShopTag());
                    }
                    // A new tag adapter is built on every bind, so a recycled row shows only the
                    // current shop's tags.
                    tag_flowlayout.setAdapter(new LifeItemTagAdapter(getActivity(), stringList));
                }
                // Fetched so the delete handler can close the open swipe menu before showing the
                // confirmation dialog.
                SwipeMenuLayout swipe_menu = holder.getView(R.id.swipe_menu);
                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipe_menu.smoothClose();
                        WarningDialog.Show(getActivity(), "系统提示", "是否删除该商品？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                // getLayoutPosition is read at confirmation time rather than using
                                // the bound position, so the index reflects where the row sits
                                // when the user agrees.
                                del(bean.getId(), holder.getLayoutPosition());
                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.root_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The details screen gets the shop's own id under "id", while deletion
                        // uses the collection record id from getId.
                        bundle.putString("id", bean.getShopId());
                        mystartActivity(ShopDetailsActivity.class, bundle);
                    }
                });
            }
        });
        // Pull-down reloads page 1 and replaces the list; pull-up appends the next page. Both use
        // the coordinates already stored.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData(false);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        // Location drives the first load. The page-wide loading state is shown when locating
        // starts, and page 1 is loaded on both success and failure, so the list still appears when
        // no position is available.
        mLocationUtil.setLocationCallBackListener(new LocationUtil.LocationCallBackListener() {
            @Override
            public void startLocation() {
                showLoading();
            }

            @Override
            public void locationSuccess(AMapLocation aMapLocation) {
                // Latitude and longitude are stored as strings by concatenation, so 31.2 becomes
                // "31.2".
                lat = aMapLocation.getLatitude() + "";
                lon = aMapLocation.getLongitude() + "";
                initPageData();
            }

            @Override
            public void locationFail() {
                // Clearing both makes later requests omit coordinates instead of sending a
                // position from an earlier fix.
                lat = null;
                lon = null;
                initPageData();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The list is not requested here directly; it loads from the location callbacks once
        // locating succeeds or fails.
        mLocationUtil.startLocation(getActivity(), getChildFragmentManager());
    }

    @Override
    public void onRetry() {
        // Retry locates again rather than reloading straight away, so the retried list is sent
        // with fresh coordinates when they can be found.
        mLocationUtil.startLocation(getActivity(), getChildFragmentManager());
    }

    /**
     * Loads page 1 afresh after a location result. Unlike loadData, it switches the page-wide
     * content, empty and error states. On success it always replaces the adapter's data, even with
     * an empty list, so old rows go away.
     */
    private void initPageData() {
        pageIndex = 1;
        Map<String, String> params = new HashMap<>();
        params.put("type", "member");
        params.put("pageNum", pageIndex + "");
        params.put("pageSize", "10");
        // Only lat is checked, relying on lon being set alongside it, which both location
        // callbacks do.
        if (!TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
            params.put("lon", lon);
        }
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .shopCollection(params)
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//执行任务 在调度者的UI线程
                .subscribe(new Observer<ShopCollListEntity>() {
                    // No loading state is started here, because the location callback's
                    // startLocation has already shown it.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ShopCollListEntity entity) {
                        // Status 200 is the only success code; any other status shows the error
                        // state and toasts the server's message.
                        if (entity.getStatus() == 200) {
                            if (entity.getData().getList().size() > 0) {
                                showContent();
                            } else showEmptyData();
                            adapter.setData(entity.getData().getList());
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure with no parsed reply shows the network-error state; onRetry
                        // then starts over from locating.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Deletes one collection record by id. The row at position is removed only in the submit
     * callback, which acts only on a true result, and onNext calls closeSubmit(true) only for
     * status 200.
     */
    private void del(String id, int position) {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .delCollection(id)
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//执行任务 在调度者的UI线程
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean result) {
                                if (result)
                                    adapter.removeItem(position);
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure closes the submit state as failed and keeps the row.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shared by both gestures. When isLoadMore is false, it resets to page 1 and replaces the
     * data; when true, it requests pageIndex + 1 and appends the result. It shows no page-wide
     * loading; the callbacks finish the refresh layout's indicators.
     */
    private void loadData(boolean isLoadMore) {
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "member");
        params.put("pageNum", pageIndex + "");
        params.put("pageSize", "10");
        // Same coordinate rule as initPageData, so refreshed and appended pages use the position
        // captured by the last location result.
        if (!TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
            params.put("lon", lon);
        }
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .shopCollection(params)
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//执行任务 在调度者的UI线程
                .subscribe(new Observer<ShopCollListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ShopCollListEntity entity) {
                        if (entity.getStatus() == 200) {
                            // Both indicators are finished because the method does not track which
                            // gesture started it.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            // An empty load-more page keeps the rows and the raised pageIndex. An
                            // empty refresh page shows the empty state without clearing the
                            // adapter.
                            if (entity.getData().getList().size() > 0) {
                                if (isLoadMore) {
                                    adapter.addData(entity.getData().getList());
                                } else {
                                    adapter.setData(entity.getData().getList());
                                }
                            } else {
                                if (!isLoadMore)
                                    showEmptyData();
                            }
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            // A failed load-more undoes the increment so the same page is asked
                            // for again. For example, pageIndex goes from 2 to 3, the load fails,
                            // it returns to 2, and the next pull-up asks for 3. A failed refresh
                            // shows the error state instead.
                            if (isLoadMore) {
                                pageIndex--;
                            } else {
                                showError();
                            }
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        // Same rollback for transport failures; only a failed refresh switches to
                        // the network-error state.
                        if (isLoadMore) {
                            pageIndex--;
                        } else {
                            showNetWorkError();
                        }
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
