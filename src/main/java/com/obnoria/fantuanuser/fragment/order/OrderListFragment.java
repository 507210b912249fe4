/*
 * Shows one tab of the user's order list, filtered by the tab state and order type passed as
 * arguments. It adds pull-to-refresh paging and per-order cancel, delete, pay, QR code and comment
 * actions. getInstantiate stores the arguments, initView reads them and registers with EventBus,
 * addListener wires row binding and paging, and initData loads page one. Cancel, delete and pay
 * requests show a submit state in onSubscribe and end it with closeSubmit, whose callback posts
 * EventBus refresh messages. OnEvent reloads this tab only when its state matches the message.
 * pageIndex is shared between the first load and the paging calls.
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
import com.obnoria.fantuanuser.dialog.QRCodeDialog;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderListFragment extends QyBaseFragment {

    /**
     * Order type string, read from the arguments and sent as the "type" parameter of every list
     * request.
     */
    private String type;
    /**
     * Tab filter, not an order's own state. -1 sends no state filter, 3 asks for completed orders
     * that can be commented on and have no comment yet, and any other value is sent as stateStr.
     * OnEvent also compares it to decide which refresh messages reload this tab.
     */
    private int state;
    /**
     * Adapter of the outer order list; its rows are bound by the callback set in addListener.
     */
    private QyRecyclerviewAdapter<OrderListEntity.DataBean.ListBean> adapter;
    private QyRecyclerView recycler;
    private SmartRefreshLayout refresh_layout;
    private NetWorkManager mNetWorkManager;
    /**
     * Last requested page number, starting at 1. initPageData and refresh reset it to 1, and load
     * more increments it before the request. A failed load more decrements it, so the same page is
     * asked for again.
     */
    private int pageIndex = 1;

    /**
     * Packs state and type into the arguments Bundle. initView reads them back under the same
     * keys, so the key strings in both places must stay in step. For example, getInstantiate(3,
     * type) builds the tab of completed orders awaiting a comment.
     */
    public static OrderListFragment getInstantiate(int state, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("state", state);
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the row adapter, reads the arguments, registers with EventBus and gets the network
     * manager. addListener and every request depend on these being set.
     */
    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        recycler = rootView.findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.order_goods_item_layout);
        recycler.setAdapter(adapter);
        // The arguments are read before any request is made, because every request in this class
        // sends type and state.
        type = getArguments().getString("type");
        state = getArguments().getInt("state");
        // This registration pairs with unregister in onDestroyView. Between the two, OnEvent
        // receives refresh messages, including the ones this fragment posts itself after cancel,
        // delete or pay.
        EventBus.getDefault().register(this);
        refresh_layout = rootView.findViewById(R.id.refresh_layout);
        // Shared network manager; each request builds a PersonalInterface from its retrofit field.
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<OrderListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderListEntity.DataBean.ListBean bean, int position) {
                // Kept so the click listener below can read the button's label at click time.
                TextView tv_pay = holder.getView(R.id.tv_pay);
                holder.setText(R.id.tv_order_num, "订单号" + bean.getOrderNo());
                // Pay amount shown with two decimals; for example, 12.5 is shown as "12.50".
                holder.setText(R.id.tv_price, String.format("%.2f", Float.valueOf(bean.getPayMoney())));

                // An order with exactly one item gets the single-item block with image and name.
                // Zero, or two or more items, get the nested thumbnail list instead. Both views
                // are toggled on each bind because holders are reused between rows.
                if (bean.getSonList().size() == 1) {
                    holder.setVisibility(R.id.ll_content, View.VISIBLE);
                    holder.setVisibility(R.id.recycler, View.GONE);
                    // The item image path is relative and is prefixed with Api.HOST.
                    holder.setImage(R.id.image_goods, Api.HOST + bean.getSonList().get(0).getImg());
                    holder.setText(R.id.tv_goods_name, bean.getSonList().get(0).getSpuName());
                } else {
                    holder.setVisibility(R.id.ll_content, View.GONE);
                    holder.setVisibility(R.id.recycler, View.VISIBLE);
                    QyRecyclerView childRecycler = holder.getView(R.id.recycler);
                    // A fresh child adapter is created on every bind, so a recycled row never
                    // shows a previous order's items.
                    ChildAdapter childAdapter = new ChildAdapter(getActivity(), bean);
                    childRecycler.setAdapter(childAdapter);
                    childAdapter.setData(bean.getSonList());
                }

                // The row's own order state sets the status text and decides which of cancel,
                // delete and the multi-purpose tv_pay button show. The tv_pay label set here then
                // decides the button's click action. State 0 shows pay, state 1 the QR code, and
                // state 2 may show a comment button. States 3 and 4 show only delete, and state 5
                // shows no buttons. Other values match no case and set nothing here.
                switch (bean.getState()) {
                    case 0:
                        holder.setText(R.id.tv_status, "待支付");
                        holder.setVisibility(R.id.tv_cancel_order, View.VISIBLE);
                        holder.setVisibility(R.id.tv_del, View.GONE);
                        holder.setVisibility(R.id.tv_pay, View.VISIBLE);
                        holder.setText(R.id.tv_pay, "立即支付");
                        break;
                    case 1:
                        holder.setText(R.id.tv_status, "待使用");
                        holder.setVisibility(R.id.tv_cancel_order, View.VISIBLE);
                        holder.setVisibility(R.id.tv_del, View.GONE);
                        holder.setVisibility(R.id.tv_pay, View.VISIBLE);
                        holder.setText(R.id.tv_pay, "二维码");
                        break;
                    case 2:
                        holder.setText(R.id.tv_status, "已完成");
                        holder.setVisibility(R.id.tv_cancel_order, View.GONE);
                        holder.setVisibility(R.id.tv_del, View.VISIBLE);
                        // A completed order shows tv_pay only when isCanCom is 1. isComment then
                        // picks between viewing an existing comment and writing one. For example,
                        // isCanCom 1 with isComment 0 gives the write-comment label, which the
                        // click switch maps to action 2.
                        if (bean.getIsCanCom() == 1) {
                            holder.setVisibility(R.id.tv_pay, View.VISIBLE);
                            if (bean.getIsComment() == 1) {
                                holder.setText(R.id.tv_pay, "查看评价");
                            } else {
                                holder.setText(R.id.tv_pay, "评价");
                            }
                        } else {
                            holder.setVisibility(R.id.tv_pay, View.GONE);
                        }
                        break;
                    case 3:
                        holder.setText(R.id.tv_status, "已取消");
                        holder.setVisibility(R.id.tv_cancel_order, View.GONE);
                        holder.setVisibility(R.id.tv_del, View.VISIBLE);
                        holder.setVisibility(R.id.tv_pay, View.GONE);
                        break;
                    case 4:
                        holder.setText(R.id.tv_status, "已过期");
                        holder.setVisibility(R.id.tv_cancel_order, View.GONE);
                        holder.setVisibility(R.id.tv_del, View.VISIBLE);
                        holder.setVisibility(R.id.tv_pay, View.GONE);
                        break;
                    case 5:
                        holder.setText(R.id.tv_status, "待拼团");
                        holder.setVisibility(R.id.tv_cancel_order, View.GONE);
                        holder.setVisibility(R.id.tv_del, View.GONE);
                        holder.setVisibility(R.id.tv_pay, View.GONE);
                        break;
                }

                // Listeners are set again on every bind, so each one captures the bean of the row
                // it was last bound to.
                holder.setOnClickListener(R.id.tv_cancel_order, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WarningDialog.Show(getActivity(), "系统提示", "是否取消该订单？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                // Runs only after the user confirms in the WarningDialog.
                                cancelOrder(bean.getId());
                            }
                        });
                    }
                });

                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WarningDialog.Show(getActivity(), "系统提示", "是否删除该订单？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                delOrder(bean.getId());
                            }
                        });
                    }
                });

                holder.setOnClickListener(R.id.tv_pay, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int action = -1;
                        // The action is chosen from the button's current label, not from the order
                        // state. These case strings must match the labels set in the state switch
                        // above exactly. Any other label leaves action at -1, and the click does
                        // nothing.
                        switch (tv_pay.getText().toString()) {
                            case "立即支付":
                                action = 0;
                                break;
                            case "二维码":
                                action = 1;
                                break;
                            case "评价":
                                action = 2;
                                break;
                            case "查看评价":
                                action = 3;
                                break;
                        }

                        // Action 0 asks for a payment channel and action 1 shows the QR code.
                        // Action 2 opens the comment screen with the order's id, number, shop id
                        // and type. Action 3 opens the existing comment by order id.
                        switch (action) {
                            case 0:
                                PayDialog.Show(getActivity(), new PayDialog.OnEventListener() {
                                    @Override
                                    public void OnEvent(String event) {
                                        // The dialog's choice text is mapped to the payWay value
                                        // that orderPay sends and checks again: the WeChat choice
                                        // gives "wechat", the Alipay choice gives "alipay".
                                        String payWay = null;
                                        if (event.equals("微信支付")) {
                                            payWay = "wechat";
                                        } else if (event.equals("支付宝")) {
                                            payWay = "alipay";
                                        }
                                        orderPay(bean.getId(), payWay);
                                    }
                                });
                                break;
                            case 1:
                                // The QR content is the fixed prefix plus the order id; for
                                // example, id 88 gives "fantuan-88".
                                QRCodeDialog.Show(getActivity(), "fantuan-" + bean.getId());
                                break;
                            case 2: {
                                Bundle bundle = new Bundle();
                                bundle.putString("orderId", bean.getId());
                                bundle.putString("orderNo", bean.getOrderNo());
                                bundle.putString("shopId", bean.getShopId());
                                bundle.putString("type", bean.getType());
                                mystartActivity(CommentActivity.class, bundle);
                                break;
                            }
                            case 3: {
                                Bundle bundle = new Bundle();
                                bundle.putString("orderId", bean.getId());
                                mystartActivity(ShowCommentActivity.class, bundle);
                                break;
                            }
                        }
                    }
                });

                // Tapping the single-item block opens a details screen chosen by order type.
                // "member" orders go to GoodsOrderDetailsActivity, and every other type goes to
                // SetmealOrderDetailsActivity. ChildAdapter uses the same rule for the thumbnail
                // list.
                holder.setOnClickListener(R.id.ll_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.getType().equals("member")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", bean.getId());
                            mystartActivity(GoodsOrderDetailsActivity.class, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", bean.getId());
                            mystartActivity(SetmealOrderDetailsActivity.class, bundle);
                        }
                    }
                });
            }
        });

        // Pull-down reloads page one without the full-screen loading view, and pull-up fetches the
        // next page. Both go through loadPageData, which ends the refresh and load-more
        // animations.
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
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initPageData();
    }

    /**
     * Loads page one with the full-screen status views. It shows loading on subscribe, then
     * content or empty by list size on status 200, an error with the server message on other
     * statuses, and a network error on failure. OnEvent and onRetry also call it, so any reload
     * resets paging to page one.
     */
    private void initPageData() {
        pageIndex = 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "10");
        // Builds the filter from the tab state. -1 adds no stateStr, so orders of every state come
        // back. 3 is not sent as is; it becomes stateStr "2" with is_comment "0" and is_can_com
        // "1". Any other value, for example 1, is sent as stateStr "1". loadPageData repeats this
        // block, so both must change together.
        if (state != -1 && state != 3) {
            map.put("stateStr", state + "");
        } else if (state == 3) {
            map.put("is_comment", "0");
            map.put("is_can_com", "1");
            map.put("stateStr", "2");
        }
        map.put("type", type);
        // The request runs on the io scheduler, and its results arrive on the main thread, where
        // the adapter and views are touched.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderListEntity orderListEntity) {
                        // Only status 200 counts as success. Data is set even when the list is
                        // empty, which clears the old rows.
                        if (orderListEntity.getStatus() == 200) {
                            if (orderListEntity.getData().getList().size() > 0) {
                                showContent();
                            } else {
                                showEmptyData();
                            }
                            adapter.setData(orderListEntity.getData().getList());
                        } else {
                            ToastUtils.showToast(orderListEntity.getMsg(), 1);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        showNetWorkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Paged load for the refresh layout. isLoadMore true moves to the next page and appends its
     * rows; false resets to page one and replaces the rows. It does not show the loading view, and
     * it ends the refresh and load-more animations on both success and failure.
     */
    private void loadPageData(boolean isLoadMore) {
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", "10");
        if (state != -1 && state != 3) {
            map.put("stateStr", state + "");
        } else if (state == 3) {
            map.put("is_comment", "0");
            map.put("is_can_com", "1");
            map.put("stateStr", "2");
        }
        map.put("type", type);
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(OrderListEntity entity) {
                        if (entity.getStatus() == 200) {
                            // Both finish calls are made whichever gesture started the request.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            // An empty page changes nothing on load more and shows the empty view
                            // on refresh.
                            if (entity.getData().getList().size() > 0) {
                                if (isLoadMore) {
                                    adapter.addData(entity.getData().getList());
                                } else {
                                    adapter.setData(entity.getData().getList());
                                }
                            } else {
                                if (!isLoadMore) {
                                    showEmptyData();
                                }
                            }
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            ToastUtils.showToast(entity.getMsg(), 1);
                            // A failed load more steps pageIndex back, for example from 3 to 2, so
                            // the next pull-up requests page 3 again. A failed refresh shows the
                            // error view instead.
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
                        // Same rollback as a status failure. Load more returns pageIndex to the
                        // last page that loaded, and a refresh shows the network error view.
                        if (isLoadMore) {
                            pageIndex--;
                        } else {
                            showNetWorkError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Each action code reloads only the tabs it belongs to: 2000 the all-orders tab (-1), 2001
     * state 0, 2002 state 1, 2003 the completed tabs (state 2 and the state 3 tab of completed
     * orders awaiting a comment). Action 3 is ignored by this fragment.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        // Compares the message action with this tab's state. One posted message can reload several
        // tabs; a tab whose state doesn't match ignores it.
        switch (msg.getAction()) {
            case Contents.REFRESH_GOODS_ORDER_1: {
                if (state == -1) {
                    initPageData();
                }
                break;
            }
            case Contents.REFRESH_GOODS_ORDER_2: {
                if (state == 0) {
                    initPageData();
                }
                break;
            }
            case Contents.REFRESH_GOODS_ORDER_3: {
                if (state == 1) {
                    initPageData();
                }
                break;
            }
            case Contents.REFRESH_GOODS_ORDER_4: {
                if (state == 2 || state == 3) {
                    initPageData();
                }
                break;
            }
        }
    }

    @Override
    public void onRetry() {
        initPageData();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_order_layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in initView, so refresh messages stop reaching this
        // fragment once its view is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Nested thumbnail list used for orders whose item count is not exactly one. It is an inner,
     * non-static class so that its clicks can call the fragment's mystartActivity.
     */
    public class ChildAdapter extends QyRecyclerviewAdapter<OrderListEntity.DataBean.ListBean.SonListBean> implements OnRecyclerViewItemBindView<OrderListEntity.DataBean.ListBean.SonListBean> {

        /**
         * Order that owns the listed items; a click on any thumbnail opens this order, not the
         * single item.
         */
        private OrderListEntity.DataBean.ListBean parent;

        public ChildAdapter(Context mContext, OrderListEntity.DataBean.ListBean parent) {
            super(mContext, R.layout.order_child_item_layout);
            // The adapter binds its own rows by acting as its own bind callback.
            setOnRecyclerViewItemBindView(this);
            this.parent = parent;
        }

        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderListEntity.DataBean.ListBean.SonListBean bean, int position) {
            // Only an image is shown per item, with its relative path prefixed by Api.HOST.
            holder.setImage(R.id.item_iamge, Api.HOST + bean.getImg());
            holder.setItemOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parent.getType().equals("member")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", parent.getId());
                        mystartActivity(GoodsOrderDetailsActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", parent.getId());
                        mystartActivity(SetmealOrderDetailsActivity.class, bundle);
                    }
                }
            });
        }
    }

    //删除订单
    private void delOrder(String orderId) {
        // Deletes an order by id. onSubscribe shows the submit state, onNext closes it as
        // successful only for status 200, and onError closes it as failed. On success, the
        // callback refreshes the all-orders tab, the completed tabs and the personal page. The
        // delete button is made visible for row states 2, 3 and 4.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .delOrder(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        OrderListFragment.this.showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            OrderListFragment.this.closeSubmit(true);
                        } else {
                            OrderListFragment.this.closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        OrderListFragment.this.closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //取消订单
    private void cancelOrder(String orderId) {
        // Cancels an order by id with the same submit flow as delOrder. On success it refreshes
        // the all-orders tab, the state 0 and state 1 tabs, and the personal page. States 0 and 1
        // are the two row states that show the cancel button.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .cancelOrder(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        OrderListFragment.this.showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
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
                        if (entity.getStatus() == 200) {
                            OrderListFragment.this.closeSubmit(true);
                        } else {
                            OrderListFragment.this.closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        OrderListFragment.this.closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //订单支付
    private void orderPay(String orderId, String payWay) {
        // Asks the server to create a payment for one order on the chosen channel, then hands the
        // returned data to that channel's SDK.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderAddBySingle(orderId, payWay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    // Set in onNext before closeSubmit(true), so it holds the server response when
                    // the submit callback below reads it. On failure it stays unset, and the
                    // callback does not read it.
                    private SubmitEntity orderEntity;

                    @Override
                    public void onSubscribe(Disposable d) {
                        // This callback runs once closeSubmit is called. Payment only starts when
                        // the server accepted the order (isSuccess true). On failure, no payment SDK
                        // is opened.
                        OrderListFragment.this.showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    // The server data is handled by payWay. For "alipay" it is
                                    // cast to a String and passed to Alipay.doPay. For "wechat" it
                                    // is converted by GsonUtil into a JSON string, which is used
                                    // both to read the app id and as the WXPay argument.
                                    if (payWay.equals("alipay")) {
                                        String data = (String) orderEntity.getData();
                                        Alipay.getInstance(getActivity())
                                                .doPay(data,
                                                        new Alipay.AlipayResultCallBack() {
                                                            @Override
                                                            public void onSuccess() {
                                                                // 支付成功
                                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                            }

                                                            @Override
                                                            public void onDealing() {
                                                                ToastUtils.showToast("支付异常", 1);
                                                            }

                                                            @Override
                                                            public void onError(int error_code) {
                                                                ToastUtils.showToast("支付错误", 1);
                                                            }

                                                            @Override
                                                            public void onError(String errStr) {
                                                                ToastUtils.showToast("支付错误 错误信息 : " + errStr, 1);
                                                            }

                                                            @Override
                                                            public void onCancel() {
                                                                ToastUtils.showToast("取消支付", 1);
                                                            }
                                                        });
                                    } else if (payWay.equals("wechat")) {
                                        String jsonStr = GsonUtil.JsonFormToBean(orderEntity.getData());
                                        // The WechatEntity is read only for its app id, which
                                        // getting the WXPay instance needs; the JSON string itself
                                        // goes to doPay.
                                        WechatEntity entity = GsonUtil.BeanFormToJson(jsonStr, WechatEntity.class);
                                        WXPay.getInstance(getActivity(), entity.getAppid()).doPay(jsonStr, new WXPay.WXPayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                // A successful payment refreshes the all-orders tab,
                                                // the state 0 tab where the unpaid order was listed,
                                                // and the personal page, the same as the Alipay
                                                // path.
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                // Codes 1, 2 and 3 each have their own message; any
                                                // other code gets the generic payment error.
                                                if (error_code == 1) {
                                                    ToastUtils.showToast("未安装微信或微信版本过低", 1);
                                                } else if (error_code == 2) {
                                                    ToastUtils.showToast("支付参数错误", 1);
                                                } else if (error_code == 3) {
                                                    ToastUtils.showToast("支付失败", 1);
                                                } else {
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
                    public void onNext(SubmitEntity orderEntity) {
                        // Only status 200 keeps the response and lets the payment start. Other
                        // statuses close the submit state as failed and show the server message.
                        if (orderEntity.getStatus() == 200) {
                            this.orderEntity = orderEntity;
                            OrderListFragment.this.closeSubmit(true);
                        } else {
                            OrderListFragment.this.closeSubmit(false);
                            ToastUtils.showToast(orderEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        OrderListFragment.this.closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
