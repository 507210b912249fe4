/*
 * Shows a paged list of the user's delivery orders for one status filter and lets the user act on
 * each order from its row. The type argument given at creation picks the filter: initPageData
 * reloads page 1 through the loading, content, empty and error page states, while pull-to-refresh
 * and load-more go through loadPageData, which tracks pageIndex and finishes the refresh layout.
 * Each row's status label and buttons are derived from state, deliveryState and cancelAudit, and
 * the button clicks dispatch on the label text to cancel, delete, confirm receipt, pay or review.
 * Order actions run as submit requests that post EventBus refresh messages on success; every
 * instance listens for these and reloads only when a message matches its own type, so lists built
 * with other filters are reloaded too.
 */
package com.obnoria.fantuanuser.fragment.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseFragment;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.GsonUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.personal.CommentActivity;
import com.obnoria.fantuanuser.activity.personal.GoodsOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.SetmealOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.ShowCommentActivity;
import com.obnoria.fantuanuser.dialog.PayDialog;
import com.obnoria.fantuanuser.dialog.WarningDialog;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.OrderListEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.WechatEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.payment.alipay.Alipay;
import com.obnoria.fantuanuser.payment.weixin.WXPay;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DistributionListFragment extends QyBaseFragment {

    private SmartRefreshLayout refresh_layout;
    private QyRecyclerView recycler;
    /**
     * Holds the rows of all pages loaded so far: setData replaces them on a reload, addData
     * appends a further page.
     */
    private QyRecyclerviewAdapter<OrderListEntity.DataBean.ListBean> adapter;
    private NetWorkManager mNetWorkManager;
    /**
     * 1-based number of the last requested page; reset to 1 by every reload and refresh, raised by
     * load-more and lowered again when a load-more fails.
     */
    private int pageIndex = 1;
    /**
     * Status filter read from the arguments: -1 sends no stateStr, 3 asks for orders still open
     * for review, and any other value is sent as stateStr. It also decides which refresh message
     * reloads this fragment.
     */
    private int type;

    /**
     * Stores type in the arguments under "type", which initView reads back with getArguments(), so
     * the fragment must be built here or be given an equivalent bundle.
     */
    public static DistributionListFragment getInstantiate(int type){
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        DistributionListFragment fragment = new DistributionListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_order_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        recycler = rootView.findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.order_goods_item_layout);
        recycler.setAdapter(adapter);
        // type must be set before any request builds its filter map, because every map and the
        // event matching depend on it.
        type = getArguments().getInt("type");
        // Registers for refresh messages; onDestroyView unregisters, so the fragment reacts to
        // them only while its view exists.
        EventBus.getDefault().register(this);
        refresh_layout = rootView.findViewById(R.id.refresh_layout);
        // One manager instance serves every request this fragment makes.
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // First load happens as soon as the fragment's data is set up.
        initPageData();
    }

    /**
     * Full reload of page 1 that drives the page states (loading, content, empty, error) and
     * leaves the refresh layout alone. It is used for the first load, for retry and for refresh
     * messages, while the gestures use loadPageData.
     */
    private void initPageData(){
        pageIndex = 1;
        Map<String,String> map = new HashMap<>();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", "10");
        // Filter mapping, for example: type 0 sends stateStr=0, type 3 sends stateStr=2 with
        // is_comment=0 and is_can_com=1, and type -1 sends no state filter at all.
        if (type != -1){
          if (type == 3){
              map.put("is_comment","0");
              map.put("is_can_com","1");
              map.put("stateStr","2");
          }else {
              map.put("stateStr",""+type);
          }
        }
        // isDelivery=1 and type=twoGroup go with every request, whatever the tab.
        map.put("isDelivery","1");
        map.put("type","twoGroup");

        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading state is shown as soon as the request is subscribed, before
                        // any response arrives.
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderListEntity entity) {
                        if (entity.getStatus() == 200){
                            // An empty first page shows the empty state instead of the list.
                            if (entity.getData().getList().size() > 0){
                                showContent();
                            }else {
                                showEmptyData();
                            }
                            // setData also runs for an empty list, so a reload that finds nothing
                            // clears rows left from an earlier load.
                            adapter.setData(entity.getData().getList());
                        }else {
                            // A non-200 status toasts the server's message and shows the error
                            // page; the adapter keeps whatever rows it had.
                            ToastUtils.showToast(entity.getMsg(), 1);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        // Transport failures show the network error page, from which onRetry
                        // reloads page 1.
                        showNetWorkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Handles both gestures: isLoadMore chooses between fetching the next page to append and
     * refetching page 1 to replace the rows. The current content stays visible throughout, and
     * failures roll pageIndex back so the same page is asked for again.
     */
    private void loadPageData(final boolean isLoadMore){
        // pageIndex is moved before the map is built so the request asks for the new page; after
        // pages 1 and 2 are loaded, load-more requests pageNum 3.
        if (isLoadMore){
            pageIndex ++ ;
        }else {
            pageIndex = 1;
        }

        Map<String,String> map = new HashMap<>();
        map.put("pageNum",""+pageIndex);
        map.put("pageSize","10");
        // Pull-to-refresh and load-more always add isDelivery=1, and ask for the same states as
        // the first load: type 3 as stateStr 2 with the review filters.
        map.put("isDelivery","1");
        if (type != -1){
            if (type == 3){
                map.put("is_comment","0");
                map.put("is_can_com","1");
                map.put("stateStr","2");
            }else {
                map.put("stateStr",""+type);
            }
        }
        map.put("type","twoGroup");

        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderListEntity>() {
                    @Override
                    public void onNext(OrderListEntity entity) {
                        if (entity.getStatus() == 200){
                            // Both finish calls are made whichever gesture started the request;
                            // only the active one has any effect.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);

                            if (entity.getData().getList().size() > 0){
                                // Load-more appends the new page after the existing rows, while a
                                // refresh replaces them with page 1.
                                if (isLoadMore){
                                    adapter.addData(entity.getData().getList());
                                }else {
                                    adapter.setData(entity.getData().getList());
                                }
                            }else {
                                // An empty page during load-more leaves the rows as they are and
                                // keeps the raised pageIndex; only an empty refresh shows the
                                // empty state.
                                if (!isLoadMore){
                                    showEmptyData();
                                }
                            }
                        }else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            ToastUtils.showToast(entity.getMsg(), 1);
                            // Rolling back keeps paging consistent: a failed load-more from page 2
                            // to 3 returns pageIndex to 2, so the next attempt asks for page 3
                            // again. A failed refresh shows the error page instead.
                            if (isLoadMore) {
                                pageIndex--;
                            } else {
                                showError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        // Same rollback as for a bad status, here for transport errors.
                        if (isLoadMore) {
                            pageIndex--;
                        } else {
                            showNetWorkError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Each goods-order refresh code reloads exactly one tab: code 1 reloads type -1, code 2 type
     * 0, code 3 type 1 and code 4 type 2. The type 3 tab matches none of them, and actions not
     * listed here are ignored.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg){
        switch (msg.getAction()){
            case Contents.REFRESH_GOODS_ORDER_1:
                if (type == -1){
                    initPageData();
                }
                break;
            case Contents.REFRESH_GOODS_ORDER_2:
                if (type == 0){
                    initPageData();
                }
                break;
            case Contents.REFRESH_GOODS_ORDER_3:
                if (type == 1){
                    initPageData();
                }
                break;
            case Contents.REFRESH_GOODS_ORDER_4:
                if (type == 2){
                    initPageData();
                }
                break;
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        // Binds one order row; the click listeners are set on every bind, so they always act on
        // the bean currently shown in this holder.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<OrderListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, final OrderListEntity.DataBean.ListBean bean, int position) {
                // Kept so the pay button's click handler can read the label that was set during
                // binding.
                final TextView tv_pay = holder.getView(R.id.tv_pay);
                holder.setText(R.id.tv_order_num,"订单号"+bean.getOrderNo());
                // Formats the money to two decimals, so a payMoney of "12.5" shows as "12.50";
                // Float.valueOf throws NumberFormatException on text that is not a number.
                holder.setText(R.id.tv_price, String.format("%.2f",Float.valueOf(bean.getPayMoney())));
                // Exactly one item shows inline with its image and name; any other count,
                // including zero, uses the nested list, which is then empty for zero items.
                if (bean.getSonList().size() == 1) {
                    holder.setVisibility(R.id.ll_content,View.VISIBLE);
                    holder.setVisibility(R.id.recycler,View.GONE);
                    // Item images are stored as paths and get Api.HOST prepended to form the URL.
                    holder.setImage(R.id.image_goods,Api.HOST+bean.getSonList().get(0).getImg());
                    holder.setText(R.id.tv_goods_name,bean.getSonList().get(0).getSpuName());
                }else {
                    holder.setVisibility(R.id.ll_content,View.GONE);
                    holder.setVisibility(R.id.recycler,View.VISIBLE);
                    QyRecyclerView childRecycler = holder.getView(R.id.recycler);
                    // A new ChildAdapter is built on every bind, so the nested list always
                    // reflects this row's bean.
                    ChildAdapter childAdapter = new ChildAdapter(getActivity(),bean);
                    childRecycler.setAdapter(childAdapter);
                    childAdapter.setData(bean.getSonList());
                }
                // state is checked first: 0 and 3 decide the row on their own. For other states,
                // deliveryState 0 to 4 picks the label, and cancelAudit 3 swaps the cancel button
                // for a non-clickable "等待确认" label in tv_del.
                int state = bean.getState();
                int deliveryState = bean.getDeliveryState();
                int cancelAudit = bean.getCancelAudit();
                // Unpaid orders offer cancel and a pay button labelled "立即支付", which the pay click
                // handler maps to the payment dialog.
                if (state == 0){
                    holder.setText(R.id.tv_status,"待支付");
                    holder.setVisibility(R.id.tv_cancel_order,View.VISIBLE);
                    holder.setVisibility(R.id.tv_del,View.GONE);
                    holder.setVisibility(R.id.tv_pay,View.VISIBLE);
                    holder.setText(R.id.tv_pay,"立即支付");
                }else if (state == 3){
                    holder.setText(R.id.tv_status,"已取消");
                    holder.setVisibility(R.id.tv_cancel_order,View.GONE);
                    holder.setVisibility(R.id.tv_del,View.VISIBLE);
                    holder.setVisibility(R.id.tv_pay,View.GONE);
                    holder.setText(R.id.tv_del,"删除订单");
                }else {
                    switch (deliveryState){
                        case 0 :
                            holder.setText(R.id.tv_status,"等待接单");
                            holder.setVisibility(R.id.tv_cancel_order,View.VISIBLE);
                            holder.setVisibility(R.id.tv_del,View.GONE);
                            holder.setVisibility(R.id.tv_pay,View.GONE);
                            break;
                        case 1 :
                            holder.setText(R.id.tv_status,"等待配送");
                            // With cancelAudit 3 the cancel button is hidden and tv_del reads
                            // "等待确认"; the tv_del click handler does nothing for that text.
                            if (cancelAudit == 3){
                                holder.setVisibility(R.id.tv_cancel_order,View.GONE);
                                holder.setVisibility(R.id.tv_pay,View.GONE);
                                holder.setVisibility(R.id.tv_del,View.VISIBLE);
                                holder.setText(R.id.tv_del,"等待确认");
                            }else {
                                holder.setVisibility(R.id.tv_cancel_order,View.VISIBLE);
                                holder.setVisibility(R.id.tv_del,View.GONE);
                                holder.setVisibility(R.id.tv_pay,View.GONE);
                            }
                            break;
                        case 2 :
                            holder.setText(R.id.tv_status,"配送中");
                            if (cancelAudit == 3){
                                holder.setVisibility(R.id.tv_cancel_order,View.GONE);
                                holder.setVisibility(R.id.tv_pay,View.GONE);
                                holder.setVisibility(R.id.tv_del,View.VISIBLE);
                                holder.setText(R.id.tv_del,"等待确认");
                            }else {
                                holder.setVisibility(R.id.tv_cancel_order,View.VISIBLE);
                                holder.setVisibility(R.id.tv_del,View.GONE);
                                holder.setVisibility(R.id.tv_pay,View.GONE);
                            }
                            break;
                        // Delivery state 3 always offers "确认收货" on the pay button, which calls
                        // sureReceive; cancelAudit only decides whether cancel or the "等待确认" label
                        // is shown beside it.
                        case 3 :
                            holder.setText(R.id.tv_status,"待确认");
                            if (cancelAudit == 3){
                                holder.setVisibility(R.id.tv_cancel_order,View.GONE);
                                holder.setVisibility(R.id.tv_del,View.VISIBLE);
                                holder.setVisibility(R.id.tv_pay,View.VISIBLE);
                                holder.setText(R.id.tv_del,"等待确认");
                                holder.setText(R.id.tv_pay,"确认收货");
                            }else {
                                holder.setVisibility(R.id.tv_cancel_order,View.VISIBLE);
                                holder.setVisibility(R.id.tv_del,View.GONE);
                                holder.setVisibility(R.id.tv_pay,View.VISIBLE);
                                holder.setText(R.id.tv_pay,"确认收货");
                            }
                            break;
                        // Delivery state 4 offers delete, and the pay button becomes a review
                        // action: isComment 1 shows "查看评价", any other value "评价".
                        case 4 :
                            holder.setText(R.id.tv_status,"已确认");
                            holder.setVisibility(R.id.tv_cancel_order,View.GONE);
                            holder.setVisibility(R.id.tv_del,View.VISIBLE);
                            holder.setVisibility(R.id.tv_pay,View.VISIBLE);
                            holder.setText(R.id.tv_del,"删除订单");
                            if (bean.getIsComment() == 1){
                                holder.setText(R.id.tv_pay,"查看评价");
                            }else {
                                holder.setText(R.id.tv_pay,"评价");
                            }
                            break;
                    }
                }

                // Cancel asks for confirmation first and then calls cancelOrder with this row's
                // id.
                holder.setOnClickListener(R.id.tv_cancel_order, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WarningDialog.Show(getActivity(), "系统提示", "是否取消该订单？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                cancelOrder(bean.getId());
                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dispatches on the text shown, so the label strings set during binding
                        // and this comparison must change together; only "删除订单" leads to a delete.
                        if (((TextView)holder.getView(R.id.tv_del)).getText().toString().equals("删除订单")){
                            WarningDialog.Show(getActivity(), "系统提示", "是否删除该订单？", new WarningDialog.OnEventListener() {
                                @Override
                                public void onEvent() {
                                    delOrder(bean.getId());
                                }
                            });
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_pay, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The pay button does one of four things depending on its current label:
                        // the payment dialog, confirm receipt, writing a review or viewing a
                        // review. Any other label does nothing.
                        switch (tv_pay.getText().toString()){
                            case "立即支付" :
                                PayDialog.Show(getActivity(), new PayDialog.OnEventListener() {
                                    @Override
                                    public void OnEvent(String payName) {

                                        // Maps the chosen payment name to the value the server
                                        // expects: "微信支付" gives wechat, "支付宝" gives alipay, and
                                        // any other name gives null.
                                        String payWay = payName.equals("微信支付") ? "wechat" : payName.equals("支付宝")? "alipay" : null ;

                                        orderPay(bean.getId(),payWay);
                                    }
                                });
                                break;
                            case "确认收货" :
                                sureReceive(bean.getId());
                                break;
                            case "评价" :
                                // The review screen receives the order id, order number, shop id
                                // and order type.
                                Bundle bundle = new Bundle();
                                bundle.putString("orderId", bean.getId());
                                bundle.putString("orderNo", bean.getOrderNo());
                                bundle.putString("shopId", bean.getShopId());
                                bundle.putString("type", bean.getType());
                                mystartActivity(CommentActivity.class, bundle);
                                break;
                            case "查看评价" :
                                Bundle showCommentBundle = new Bundle();
                                showCommentBundle.putString("orderId", bean.getId());
                                mystartActivity(ShowCommentActivity.class, showCommentBundle);
                                break;
                        }
                    }
                });
                // Only single-item rows show ll_content; orders of type "member" open
                // GoodsOrderDetailsActivity and all others SetmealOrderDetailsActivity. Multi-item
                // rows navigate through ChildAdapter.
                holder.setOnClickListener(R.id.ll_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bean.getType().equals("member")){
                            Bundle bundle = new Bundle();
                            bundle.putString("id", bean.getId());
                            mystartActivity(GoodsOrderDetailsActivity.class, bundle);
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", bean.getId());
                            mystartActivity(SetmealOrderDetailsActivity.class, bundle);
                        }
                    }
                });
            }
        });

        // Pull-to-refresh refetches page 1 and load-more fetches the next page, both through
        // loadPageData.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadPageData(false);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadPageData(true);
            }
        });

    }

    /**
     * Retry reloads page 1 with the same filters as the first load.
     */
    @Override
    public void onRetry() {
        initPageData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView, so a destroyed view receives no more refresh
        // messages.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Deletes the order, then on success posts refresh codes 1 and 4 (the type -1 and type 2 tabs)
     * plus the personal-page refresh.
     */
    private void delOrder(String orderId){
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .delOrder(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The refresh messages are posted only when the submit listener reports
                        // success; onNext closes the submit with true only for status 200.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                }
                            }
                        });
                    }
                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200){
                            closeSubmit(true);
                        }else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requests cancellation of the order, then on success refreshes the type -1, 0 and 1 tabs
     * (codes 1 to 3) and the personal page.
     */
    private void cancelOrder(String orderId){
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .cancelApply(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                }
                            }
                        });
                    }
                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200){
                            closeSubmit(true);
                        }else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Confirms receipt of the order and refreshes the same tabs and the personal page as a
     * cancellation.
     */
    private void sureReceive(String orderId){
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .sureReceive(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                }
                            }
                        });
                    }
                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200){
                            closeSubmit(true);
                        }else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the server for payment data for this order and the chosen way, then hands that data to
     * the matching payment SDK once the submit closes successfully.
     */
    private void orderPay(String orderId,final String payWay){
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderAddBySingle(orderId,payWay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    // Holds the successful response between onNext and the submit listener that
                    // reads its data.
                    private SubmitEntity orderEntity;

                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess){
                                    if (payWay.equals("alipay")){
                                        // For alipay the response data is used directly as the
                                        // order info string passed to doPay.
                                        String orderInfo = (String) orderEntity.getData();
                                        Alipay.getInstance(getActivity()).doPay(orderInfo, new Alipay.AlipayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                // A completed payment refreshes the type -1 and type
                                                // 0 tabs (codes 1 and 2) and the personal page.
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                            }

                                            @Override
                                            public void onDealing() {
                                                ToastUtils.showToast("支付异常", 1);
                                            }

                                            @Override
                                            public void onError(int errorCode) {
                                                ToastUtils.showToast("支付错误", 1);
                                            }

                                            @Override
                                            public void onError(String error) {
                                                ToastUtils.showToast("支付错误 错误信息 : " + error, 1);
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付", 1);
                                            }
                                        });
                                    }else if (payWay.equals("wechat")){
                                        // For wechat the response data is serialized to a JSON
                                        // string, parsed once to read the appid that WXPay needs,
                                        // and the full string is passed on to doPay.
                                        String jsonString = GsonUtil.JsonFormToBean(orderEntity.getData());
                                        WechatEntity wechatEntity = GsonUtil.BeanFormToJson(jsonString, WechatEntity.class);
                                        WXPay.getInstance(getActivity(), wechatEntity.getAppid()).doPay(jsonString, new WXPay.WXPayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                            }

                                            @Override
                                            public void onError(int errorCode) {
                                                // Error codes 1, 2 and 3 each get their own message;
                                                // any other code gets a generic payment error.
                                                if (errorCode == 1){
                                                    ToastUtils.showToast("未安装微信或微信版本过低", 1);
                                                }else if (errorCode == 2){
                                                    ToastUtils.showToast("支付参数错误", 1);
                                                }else if (errorCode == 3){
                                                    ToastUtils.showToast("支付失败", 1);
                                                }else {
                                                    ToastUtils.showToast("支付错误", 1);
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付", 1);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200){
                            // Stored before closeSubmit(true) so the submit listener, which reads
                            // orderEntity, finds this response.
                            this.orderEntity = entity;
                            closeSubmit(true);
                        }else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Nested adapter for orders with more than one item, showing only each item's image; every
     * thumbnail opens the details of the enclosing order.
     */
    public class ChildAdapter extends QyRecyclerviewAdapter<OrderListEntity.DataBean.ListBean.SonListBean>
                                implements OnRecyclerViewItemBindView<OrderListEntity.DataBean.ListBean.SonListBean>{

        /**
         * The order these items belong to, used to pick and fill the details screen on click.
         */
        private OrderListEntity.DataBean.ListBean parent;

        public ChildAdapter(Context context, OrderListEntity.DataBean.ListBean parent) {
            super(context, R.layout.order_child_item_layout);
            // Registers itself as its own bind callback, so creating the adapter is enough to make
            // its rows render.
            this.setOnRecyclerViewItemBindView(this);
            this.parent = parent;
        }

        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderListEntity.DataBean.ListBean.SonListBean bean, int position) {
            holder.setImage(R.id.item_iamge, Api.HOST+bean.getImg());
            holder.setItemOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same routing as a single-item row's ll_content: "member" orders
                    // open goods details, everything else setmeal details.
                    if (parent.getType().equals("member")){
                        Bundle bundle = new Bundle();
                        bundle.putString("id", parent.getId());
                        mystartActivity(GoodsOrderDetailsActivity.class, bundle);
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", parent.getId());
                        mystartActivity(SetmealOrderDetailsActivity.class, bundle);
                    }
                }
            });
        }
    }
}
