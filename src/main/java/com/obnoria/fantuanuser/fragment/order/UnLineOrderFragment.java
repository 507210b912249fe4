/*
 * Shows the user's offline orders ("unLine", isDelivery 0) in a paged, pull-to-refresh list, and
 * lets the user pay, review, view a review, delete or open the details of each order. initPageData
 * loads the first page behind the full-page loading, empty and error states. loadPageData serves
 * pull-to-refresh and load-more through the refresh layout and moves the shared pageIndex.
 * Deleting and paying run through a submit dialog whose success callback posts EventBus messages;
 * this fragment is itself subscribed, so a REFRESH_ONLINE_ORDER message reloads page 1. The
 * subscription is made in initView and must be dropped in onDestroyView.
 */
package com.obnoria.fantuanuser.fragment.order;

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
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.personal.CommentActivity;
import com.obnoria.fantuanuser.activity.personal.ShowCommentActivity;
import com.obnoria.fantuanuser.activity.personal.UnLineOrderDetailsActivity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * addListener uses adapter and refresh_layout, which are created in initView, so initView has to
 * run before addListener.
 */
public class UnLineOrderFragment extends QyBaseFragment {

    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<OrderListEntity.DataBean.ListBean> adapter;
    private SmartRefreshLayout refresh_layout;

    /**
     * A 1-based page number shared by initPageData and loadPageData. Both reset it to 1 for a
     * fresh load. A load-more adds one, and a failed load-more takes that step back.
     */
    private int pageIndex = 1;

    /**
     * Obtained once in initView. Every request in this class builds a PersonalInterface from its
     * retrofit instance.
     */
    private NetWorkManager mNetWorkManager;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_un_line_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        recycler = view.findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.unline_item_layout);
        recycler.setAdapter(adapter);
        refresh_layout = view.findViewById(R.id.refresh_layout);

        // This registration pairs with the unregister in onDestroyView. If the view is created
        // again, initView registers again.
        EventBus.getDefault().register(this);

        mNetWorkManager = NetWorkManager.getInstance(getActivity());
    }

    /**
     * Reloads page 1 on REFRESH_ONLINE_ORDER, which this fragment posts after a delete or a
     * successful payment. Every other action is ignored here.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.REFRESH_ONLINE_ORDER) {
            initPageData();
        }

    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<OrderListEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderListEntity.DataBean.ListBean bean, int position) {
                // Status 0 hides delete and makes the action button read "提交订单", which opens the
                // payment dialog. Status 2 shows delete and sets the button to "查看评价" when
                // isComment is 1, or "评价" otherwise. Any other status leaves these three views as
                // they were last set on this holder.
                int status = bean.getState();

                if (status == 0) {
                    //待付款
                    holder.setText(R.id.tv_status, "待支付");
                    holder.setVisibility(R.id.tv_del, View.GONE);
                    holder.setVisibility(R.id.tv_comment, View.VISIBLE);
                    holder.setText(R.id.tv_comment, "提交订单");
                } else if (status == 2) {
                    //完成
                    holder.setText(R.id.tv_status, "已完成");
                    holder.setVisibility(R.id.tv_del, View.VISIBLE);
                    holder.setVisibility(R.id.tv_comment, View.VISIBLE);
                    if (bean.getIsComment() == 1) {
                        holder.setText(R.id.tv_comment, "查看评价");
                    } else {
                        holder.setText(R.id.tv_comment, "评价");
                    }
                }

                holder.setText(R.id.tv_order_num, "订单号" + bean.getOrderNo());
                // "%.2f" rounds to two decimals, for example 12.5 becomes "12.50". String.format
                // with no locale uses the device default. The discount is shown as returned,
                // without formatting.
                holder.setText(R.id.tv_xiaofei, "消费总额：￥" + String.format("%.2f", bean.getTotalMoney()));
                holder.setText(R.id.tv_bucanyu, "不参与优惠金额：￥" + String.format("%.2f", bean.getNoDiscountMoney()));
                holder.setText(R.id.tv_zhekou, "优惠折扣：" + bean.getDiscount());
                holder.setText(R.id.tv_pay_money, "" + String.format("%.2f", bean.getPayMoney()));
                // Deletion needs a confirmation: delOrder runs only from the dialog's onEvent,
                // with this row's order id.
                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WarningDialog.Show(getActivity(), "系统提示", "是否删除该订单？", new WarningDialog.OnEventListener() {
                            @Override
                            public void onEvent() {
                                //删除
                                delOrder(bean.getId());
                            }
                        });
                    }
                });

                holder.setOnClickListener(R.id.tv_comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action is chosen from the button's current text. The labels set
                        // above and the strings compared here must match exactly, or a tap does
                        // nothing.
                        String label = ((TextView) holder.getView(R.id.tv_comment)).getText().toString().trim();
                        if (label.equals("评价")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", bean.getId());
                            bundle.putString("orderNo", bean.getOrderNo());
                            bundle.putString("shopId", bean.getShopId());
                            bundle.putString("type", "unLine");
                            mystartActivity(CommentActivity.class, bundle);
                        } else if (label.equals("提交订单")) {
                            //提交订单  orderId 订单id  payWay 支付方式 支付宝 alipay 微信支付 wechat
                            PayDialog.Show(getActivity(), new PayDialog.OnEventListener() {
                                @Override
                                public void OnEvent(String payName) {
                                    // Maps the dialog's choice to the API values "wechat" or
                                    // "alipay". Any other name leaves payWay null, and orderPay is
                                    // still called with it.
                                    String payWay = null;
                                    if (payName.equals("微信支付")) {
                                        payWay = "wechat";
                                    } else if (payName.equals("支付宝")) {
                                        payWay = "alipay";
                                    }
                                    orderPay(bean.getId(), payWay);
                                }
                            });
                        } else if (label.equals("查看评价")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", bean.getId());
                            mystartActivity(ShowCommentActivity.class, bundle);
                        }

                    }
                });

                // A tap on the whole row opens the details screen. Its bundle key is "id", while
                // the comment screens receive "orderId".
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转详情
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        mystartActivity(UnLineOrderDetailsActivity.class, bundle);
                    }
                });

            }
        });

        // Pull-to-refresh restarts at page 1 and replaces the rows. Load-more requests the next
        // page and appends it.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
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

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first load uses initPageData, so the full-page loading state shows instead of the
        // refresh header.
        initPageData();
    }

    @Override
    public void onRetry() {
        initPageData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends the same query as loadPageData (page 1, pageSize 10, isDelivery "0", type "unLine").
     * It drives the page-state views (loading, content, empty, error) and never touches the
     * refresh header.
     */
    private void initPageData() {
        pageIndex = 1;
        HashMap map = new HashMap();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", "10");
        map.put("isDelivery", "0");
        map.put("type", "unLine");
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
                    public void onNext(OrderListEntity entity) {
                        // Only status 200 counts as success. Any other status shows the server's
                        // message and switches the page to the error state.
                        if (entity.getStatus() == 200) {
                            if (entity.getData().getList().size() > 0) {
                                showContent();
                            } else {
                                showEmptyData();
                            }
                            // setData also runs for an empty list, so rows left from an earlier
                            // load are cleared.
                            adapter.setData(entity.getData().getList());
                        } else {
                            ToastUtils.showToast(entity.getMsg(), 1);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a transport failure the adapter keeps its rows, but the network-error
                        // state is shown over them.
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        showNetWorkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Example: with pageIndex at 2, a load-more asks for pageNum "3", while a refresh asks for
     * pageNum "1". The request params match initPageData except for the page number.
     */
    private void loadPageData(boolean isLoadMore) {
        if (isLoadMore) {
            pageIndex += 1;
        } else {
            pageIndex = 1;
        }

        HashMap map = new HashMap();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", "10");
        map.put("type", "unLine");
        map.put("isDelivery", "0");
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
                            // Both finish calls run whichever gesture started the request. The one
                            // that is not active has nothing to finish.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            // An empty load-more page leaves the rows and pageIndex as they are,
                            // so the next load-more asks for the page after it. An empty refresh
                            // shows the empty state without calling setData.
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
                            // Rolls back the increment so a retry asks for the same page. Example:
                            // pageIndex goes from 2 to 3, the request fails, it returns to 2, and
                            // the next load-more asks for 3 again.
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
                        // A failed refresh leaves pageIndex at 1 and shows the network-error
                        // state. A failed load-more only rolls the page back and keeps the current
                        // rows.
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
     * The submit dialog opens in onSubscribe and is closed by closeSubmit in onNext or onError.
     * The callback passed to showSubmit gets that success flag.
     */
    private void delOrder(String orderId) {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .delOrder(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean success) {
                                if (success) {
                                    // REFRESH_ONLINE_ORDER makes this fragment reload page 1, so
                                    // the deleted order disappears. REFRESH_PERSONAL is for other
                                    // subscribers.
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ONLINE_ORDER));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));

                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            // Any status other than 200 closes the dialog as failed and shows the
                            // server's message. The list is not refreshed.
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
     * A server call (orderAddBySingle) creates the payment for this order and returns data for the
     * chosen channel. Once the submit dialog closes successfully, the callback hands that data to
     * the Alipay or WeChat SDK wrapper. Only the SDK's onSuccess triggers the list refresh.
     */
    private void orderPay(String orderId, String payWay) {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderAddBySingle(orderId, payWay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean success) {
                                if (success) {
                                    // The branch is chosen from the payWay passed in, not from the
                                    // response, so the data must already be in the format of that
                                    // channel.
                                    if (payWay.equals("alipay")) {
                                        // For Alipay the response data is cast straight to a
                                        // String and passed to doPay as the order info.
                                        String orderInfo = (String) orderEntity.getData();
                                        Alipay.getInstance(getActivity()).doPay(orderInfo, new Alipay.AlipayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                // Same refresh pair as after a delete: this list
                                                // reloads page 1 and other subscribers of
                                                // REFRESH_PERSONAL update.
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ONLINE_ORDER));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));

                                            }

                                            @Override
                                            public void onDealing() {
                                                // onDealing, onError and onCancel only show a toast.
                                                // The list is not reloaded, so the order keeps its
                                                // pending label until the next refresh.
                                                ToastUtils.showToast("支付异常", 1);
                                            }

                                            @Override
                                            public void onError(int error_code) {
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
                                    } else if (payWay.equals("wechat")) {
                                        //GsonUtil.JsonFormToBean(orderEntity.getData()) 就是wechatJson
                                        String wechatJson = GsonUtil.JsonFormToBean(orderEntity.getData());
                                        // The JSON string is parsed again only to read appid,
                                        // which WXPay.getInstance needs. The unparsed string
                                        // itself is what doPay receives.
                                        WechatEntity wechatEntity = GsonUtil.BeanFormToJson(wechatJson, WechatEntity.class);
                                        WXPay.getInstance(getActivity(), wechatEntity.getAppid()).doPay(wechatJson, new WXPay.WXPayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ONLINE_ORDER));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));

                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                // Codes 1, 2 and 3 each get their own toast. Any
                                                // other code falls back to a generic payment-error
                                                // toast.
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

                    // Lives inside this anonymous Observer, so each orderPay call keeps its own
                    // response. It is written in onNext and read by the showSubmit callback set up
                    // in onSubscribe.
                    private SubmitEntity orderEntity;

                    @Override
                    public void onNext(SubmitEntity orderEntity) {
                        // The response is stored before closeSubmit(true), so the success callback
                        // finds orderEntity set. On a non-200 status it stays null, and the
                        // callback's false flag skips the payment branch.
                        if (orderEntity.getStatus() == 200) {
                            this.orderEntity = orderEntity;
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(orderEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure closes the dialog as failed, so no SDK payment
                        // starts and orderEntity is never read.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
