/*
 * Shows the user's collected set-meal items as a paged pull-to-refresh list, where each row can be
 * opened or deleted. initData and onRetry call initPageData, which fetches page 1 of the "setMeal"
 * collection and switches the base fragment's loading, content, empty and error states. Pull-down
 * and pull-up call loadData instead, which sends the same request but reports back through the
 * refresh layout's indicators. Both paths share pageIndex, and each either replaces or appends the
 * adapter's data. A delete is confirmed in a dialog, sent through delCollection, and drops the row
 * through the submit callback after a status 200 reply.
 */
package com.obnoria.fantuanuser.fragment.collection;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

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
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.group.SetMealDetailsActivity;
import com.obnoria.fantuanuser.dialog.WarningDialog;
import com.obnoria.fantuanuser.entity.GoodsCollListEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CollectionSetmealFragment extends QyBaseFragment {

    /**
     * Hosts both the pull-down refresh and the pull-up load-more gestures; loadData finishes both
     * indicators on every reply, whichever gesture started it.
     */
    private SmartRefreshLayout refresh_layout;
    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<GoodsCollListEntity.DataBean.ListData> adapter;
    private NetWorkManager mNetWorkManager;
    /**
     * One-based page number sent as pageNum with a page size of 10; initPageData and refresh reset
     * it to 1, and load-more raises it, then lowers it again if that load fails.
     */
    private int pageIndex = 1;

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        refresh_layout = contentView.findViewById(R.id.refresh_layout);
        recycler = contentView.findViewById(R.id.recycler);
        // Rows use the set-meal item layout and are filled by the bind callback installed in
        // addListener.
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.collection_setmeal_item_layout);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_collection_layout;
    }

    /**
     * Loads the first page afresh on first show and on retry. Unlike loadData, it drives the
     * page-wide loading, content, empty and error states rather than the refresh indicators.
     */
    private void initPageData() {
        pageIndex = 1;
        Map<String, String> params = new HashMap<>();
        params.put("type", "setMeal");
        params.put("pageNum", pageIndex + "");
        params.put("pageSize", "10");
        // The Retrofit service is created on every call. The request runs on the io scheduler and
        // its result arrives on the main thread, so the callbacks can touch the adapter and views
        // directly.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .goodsCollection(params)
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//执行任务 在调度者的UI线程
                .subscribe(new Observer<GoodsCollListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Shows the page-wide loading state as soon as the request is subscribed,
                        // before any reply arrives.
                        showLoading();
                    }

                    @Override
                    public void onNext(GoodsCollListEntity entity) {
                        // Status 200 is the only success code; any other status shows the error
                        // state and toasts the server's message.
                        if (entity.getStatus() == 200) {
                            // An empty list is still passed to setData, so old rows are cleared
                            // while the empty state is shown.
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
                        // below reloads page 1.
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
        super.addListener(savedInstanceState);
        // Binds one collected set meal to a row: image, optional discount badge, name, tags,
        // prices, rebate and two click handlers.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<GoodsCollListEntity.DataBean.ListData>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, GoodsCollListEntity.DataBean.ListData bean, int position) {
                holder.setImage(R.id.goods_image, Api.HOST + bean.getFirstImg());
                // A discount of 0 or less hides the badge with GONE so it takes no space;
                // otherwise the value is shown followed by 折.
                if (bean.getDiscount() > 0) {
                    holder.setVisibility(R.id.tv_discount, View.VISIBLE);
                    holder.setText(R.id.tv_discount, bean.getDiscount() + "折");
                } else holder.setVisibility(R.id.tv_discount, View.GONE);
                holder.setText(R.id.tv_goods_name, bean.getName());
                // A null or empty tag hides the label with INVISIBLE, which keeps its space in the
                // row. Comma-separated tags are joined with " | ", so "a,b" shows as "a | b".
                if (TextUtils.isEmpty(bean.getTag())) holder.setVisibility(R.id.tv_flag, View.INVISIBLE);
                else {
                    holder.setVisibility(R.id.tv_flag, View.VISIBLE);
                    if (bean.getTag().contains(","))
                        holder.setText(R.id.tv_flag, bean.getTag().replaceAll(",", " | "));
                    else
                        holder.setText(R.id.tv_flag, bean.getTag());
                }
                // Prices are shown with two decimals, so 12.5 becomes "12.50".
                holder.setText(R.id.tv_price, String.format("%.2f", bean.getAppPrice()));
                holder.setText(R.id.tv_del_price, String.format("%.2f", bean.getOriginalPrice()));
                // The rebate label appears only when the distribution price is positive, but the
                // amount it shows comes from getOwnPrice.
                if (bean.getDistributionPrice() > 0) {
                    holder.setVisibility(R.id.tv_fanhui, View.VISIBLE);
                    holder.setText(R.id.tv_fanhui, "返￥" + String.format("%.2f", bean.getOwnPrice()));
                } else
                    holder.setVisibility(R.id.tv_fanhui, View.INVISIBLE);
                // Fetched here so the delete handler can close the open swipe menu before the
                // confirmation dialog appears.
                SwipeMenuLayout swipe_menu = holder.getView(R.id.swipe_menu);
                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipe_menu.smoothClose();
                        WarningDialog.Show(getActivity(), "系统提示", "是否删除该商品？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                // getLayoutPosition is read when the user confirms rather than
                                // using the bound position, so the index reflects where the row
                                // sits at that moment.
                                del(bean.getId(), holder.getLayoutPosition());
                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.root_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The details screen receives the set meal's spuId under the key "id", not
                        // the collection record id that deletion uses.
                        bundle.putString("id", bean.getSpuId());
                        mystartActivity(SetMealDetailsActivity.class, bundle);
                    }
                });
            }
        });
        // Pull-down reloads page 1 and replaces the list; pull-up appends the next page.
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
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // First load of the list when the fragment's data is initialised.
        initPageData();
    }

    @Override
    public void onRetry() {
        initPageData();
    }

    /**
     * Deletes one collection record by its id and removes the row at position once the submit
     * state reports success.
     */
    private void del(String id, int position) {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .delCollection(id)
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//执行任务 在调度者的UI线程
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The row removal waits in the submit callback and happens only when the
                        // result handed to it is true; onNext calls closeSubmit(true) only for
                        // status 200.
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
                        // A network failure closes the submit state as failed and leaves the row
                        // in place.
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
     * data; when true, it requests pageIndex + 1 and appends the result. No page-wide loading
     * state is shown here; the callbacks finish the refresh layout's indicators instead.
     */
    private void loadData(boolean isLoadMore) {
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "setMeal");
        params.put("pageNum", pageIndex + "");
        params.put("pageSize", "10");
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .goodsCollection(params)
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread())//执行任务 在调度者的UI线程
                .subscribe(new Observer<GoodsCollListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GoodsCollListEntity entity) {
                        if (entity.getStatus() == 200) {
                            // Both indicators are finished because this method does not track
                            // which gesture started it.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            // An empty page on load-more keeps the existing rows and the raised
                            // pageIndex. An empty page on refresh shows the empty state without
                            // clearing the adapter.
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
                            // A failed load-more undoes the increment so the next pull-up asks for
                            // the same page again. For example, pageIndex goes from 2 to 3, the
                            // load fails, it returns to 2, and the next attempt requests 3 again.
                            // A failed refresh shows the error state instead.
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
                        // Same rollback as for a non-200 reply; only a failed refresh switches to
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
