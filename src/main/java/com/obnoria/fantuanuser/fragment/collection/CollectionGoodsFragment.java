/*
 * Shows a paged, pull-to-refresh list of collection entries requested with type "member", ten per
 * page, and lets the user open or remove each one. initData and onRetry both go through
 * initPageData, which always fetches page one behind the full-screen loading, content, empty and
 * error states. Pull-to-refresh and load-more go through loadData, which reports to the refresh
 * layout instead and shares the pageIndex field as its only paging state. Removing a row takes two
 * steps: a confirmation dialog, then del, which asks the server to delete the entry and takes the
 * row out of the adapter only after the server accepts.
 */
package com.obnoria.fantuanuser.fragment.collection;

import android.os.Bundle;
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
import com.obnoria.fantuanuser.activity.index.IndexGoodsDetailsActivity;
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

public class CollectionGoodsFragment extends QyBaseFragment {
    private SmartRefreshLayout refresh_layout;

    private NetWorkManager mNetWorkManager;

    private QyRecyclerviewAdapter<GoodsCollListEntity.DataBean.ListData> adapter;
    private QyRecyclerView recycler;

    /**
     * 1-based page number of the last request; loadData raises it before a load-more and lowers it
     * again if that load-more fails.
     */
    private int pageIndex = 1;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_collection_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        recycler = view.findViewById(R.id.recycler);
        // Rows come from the goods item layout and are filled by the bind callback set in
        // addListener, which dereferences this adapter, so initView must run before addListener.
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.collection_goods_item_layout);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());

        refresh_layout = view.findViewById(R.id.refresh_layout);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<GoodsCollListEntity.DataBean.ListData>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, GoodsCollListEntity.DataBean.ListData bean, int position) {
                // The server supplies a relative image path, and Api.HOST is prefixed to it to
                // make the full URL.
                holder.setImage(R.id.goods_image, Api.HOST + bean.getFirstImg());

                // The discount badge appears only for a positive discount, shown as the value
                // followed by 折; zero or below hides it with GONE so it takes no space in the row.
                if (bean.getDiscount() > 0) {
                    holder.setVisibility(R.id.tv_discount, View.VISIBLE);
                    holder.setText(R.id.tv_discount, bean.getDiscount() + "折");
                } else {
                    holder.setVisibility(R.id.tv_discount, View.GONE);
                }

                holder.setText(R.id.tv_goods_name, bean.getName());
                // Prices are shown with two decimals, so 12.5 becomes "12.50"; String.format uses
                // the default locale, so the decimal separator follows the device settings.
                holder.setText(R.id.tv_price, String.format("%.2f", bean.getAppPrice()));
                holder.setText(R.id.tv_del_price, "￥" + String.format("%.2f", bean.getOriginalPrice()));
                // The rebate label is gated on the distribution price being positive, but the
                // amount it displays is the own price.
                if (bean.getDistributionPrice() > 0) {
                    holder.setText(R.id.tv_fanli, "返￥" + String.format("%.2f", bean.getOwnPrice()));
                } else {
                    // The text is cleared rather than left alone because a holder can be rebound
                    // to another row and would otherwise keep the earlier row's rebate.
                    holder.setText(R.id.tv_fanli, "");
                }

                SwipeMenuLayout swipe_menu = holder.getView(R.id.swipe_menu);
                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The swipe menu is closed before the dialog opens, so the row slides back
                        // whichever answer is chosen.
                        swipe_menu.smoothClose();
                        WarningDialog.Show(getActivity(), "系统提示", "是否删除该商品？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                // The position is read when the user confirms, not at bind time,
                                // so rows removed earlier that shifted this one are already
                                // counted.
                                del(bean.getId(), holder.getLayoutPosition());
                            }
                        });
                    }
                });

                holder.setOnClickListener(R.id.root_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The details screen receives the SPU id, while deletion uses the
                        // collection entry's own id.
                        bundle.putString("id", bean.getSpuId());
                        mystartActivity(IndexGoodsDetailsActivity.class, bundle);
                    }
                });
            }
        });

        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh resets paging to page one and replaces the list.
                loadData(false);
            }
        });

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A load-more requests the next page and appends it to the list.
                loadData(true);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        initPageData();
    }

    @Override
    public void onRetry() {
        // A retry from an error or empty state restarts from page one, the same as the first load.
        initPageData();
    }

    /**
     * Loads page one and replaces the adapter contents, using the full-page state views rather
     * than the refresh indicators.
     */
    private void initPageData() {
        pageIndex = 1;

        Map<String, String> map = new HashMap<>();
        map.put("type", "member");
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "10");
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .goodsCollection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsCollListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading state is shown on subscribe, before the request runs on the
                        // io scheduler.
                        showLoading();
                    }

                    @Override
                    public void onNext(GoodsCollListEntity entity) {
                        // A status of 200 in the response body means success; any other status is
                        // a server-side failure, shown as the error state together with the
                        // server's message.
                        if (entity.getStatus() == 200) {
                            if (entity.getData().getList().size() > 0) {
                                showContent();
                            } else {
                                showEmptyData();
                            }
                            // setData also runs for an empty list, so any rows left from before
                            // are cleared.
                            adapter.setData(entity.getData().getList());
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or response-conversion failures arrive here instead of onNext.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * position is the adapter index to remove, and it is acted on only once the server confirms
     * the delete.
     */
    private void del(String id, final int position){
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .delCollection(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The listener given to showSubmit removes the row; it removes it only
                        // when the submit finishes with a true status.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean submitStatus) {
                                if (submitStatus) {
                                    adapter.removeItem(position);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            // The row is removed only on status 200; any other status leaves the
                            // list unchanged and shows the server's message.
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Serves both refresh (false) and load-more (true); unlike initPageData, it never shows the
     * loading state and ends the refresh layout's indicators instead.
     */
    private void loadData(final boolean isLoadMore) {
        if (isLoadMore) {
            // For example, with page 1 showing, a load-more requests page 2.
            pageIndex++;
        } else {
            pageIndex = 1;
        }

        Map<String, String> map = new HashMap<>();
        map.put("type", "member");
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "10");
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .goodsCollection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsCollListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GoodsCollListEntity entity) {
                        if (entity.getStatus() == 200) {
                            // Both indicators are finished because this one callback serves both
                            // gestures.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            // An empty page during load-more leaves the list as it is; an empty
                            // page during refresh switches to the empty state.
                            if (entity.getData().getList().size() > 0) {
                                if (isLoadMore) {
                                    adapter.addData(entity.getData().getList());
                                } else {
                                    // showContent is needed because a refresh can follow an empty
                                    // or error state.
                                    showContent();
                                    adapter.setData(entity.getData().getList());
                                }
                            } else if (!isLoadMore) {
                                showEmptyData();
                            }
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            if (isLoadMore) {
                                // The page number is rolled back, so after a failed request for
                                // page 2 the next load-more asks for page 2 again rather than
                                // skipping to 3.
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
                        if (isLoadMore) {
                            // The same rollback applies to network failures; a failed refresh
                            // instead replaces the list with the network-error state.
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
