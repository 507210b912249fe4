/*
 * Shows the user's wallet: a balance read from the personal-info endpoint and a paged list of
 * wallet records fetched 20 at a time, optionally filtered by a type string. addListener relies on
 * the views and adapter that initView assigns, so it must run after it, and initData then starts
 * the first load. The fields pageIndex, type and balance are shared by every loader: getPageData,
 * searchWallet and loadPageData each rebuild the same query from them, and the withdraw button
 * passes balance on. Rows can be deleted through a swipe menu after a confirmation dialog, and
 * tapping a row opens a detail screen for that record.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.dialog.WarningDialog;
import com.obnoria.fantuanuser.entity.PersonalEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.WalletEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class WalletActivity extends QyBaseActivity implements View.OnClickListener {
    private LinearLayout ll_head;
    private RelativeLayout re_title_bar;
    private ImageView im_back;
    private TextView tv_reflect;
    private TextView tv_balance;
    private RadioGroup rg_menu;
    private QyRecyclerView recycler;
    private SmartRefreshLayout refresh_layout;
    /**
     * Page last requested; getPageData and searchWallet reset it to 1, load-more raises it before
     * the call and lowers it again when that call fails.
     */
    private int pageIndex = 1;
    /**
     * Holds the rows on screen; setData replaces them and addData appends a load-more page.
     */
    private QyRecyclerviewAdapter<WalletEntity.DataBean.ListBean> adapter;
    private NetWorkManager mNetWorkManager;
    /**
     * Last balance from the personal-info call, shown with two decimals and handed to
     * WithdrawActivity under the key balance; it stays 0 until that call returns status 200.
     */
    private float balance;
    /**
     * Filter sent as the type query parameter; null or empty means all records, because every
     * loader adds the parameter only when it is non-empty.
     */
    private String type;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar=findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, false);
        ll_head = findViewById(R.id.ll_head);
        setOffsetView(ll_head);

        re_title_bar=findViewById(R.id.re_title_bar);
        im_back = findViewById(R.id.im_back);
        tv_reflect = findViewById(R.id.tv_reflect);
        tv_balance = findViewById(R.id.tv_balance);
        rg_menu = findViewById(R.id.rg_menu);
        recycler = findViewById(R.id.recycler);
        // Each row inflates wallet_item_layout, so every view id the binder looks up below must
        // exist in that layout.
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.wallet_item_layout);
        recycler.setAdapter(adapter);
        // Every request in this class builds its PersonalInterface from this manager's retrofit
        // instance.
        mNetWorkManager = NetWorkManager.getInstance(this);
        refresh_layout = findViewById(R.id.refresh_layout);

    }


    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_reflect.setOnClickListener(this);
        // Runs as each row is bound: picks icon, signed amount, label and colour from the record
        // type, fills number and time, and attaches delete and open handlers that capture this
        // row's bean.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<WalletEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, final WalletEntity.DataBean.ListBean bean, int position) {
               TextView typeText=holder.getView(R.id.tv_type);
                // Only picks the row style; the field type holds the list filter.
                int rowStyle=-1;
                // Maps the record type to a style index; a type not listed here keeps -1, so none
                // of the cases below sets the icon, amount or label for that row.
                switch (bean.getType()){
                    case "orderBack":
                        rowStyle=0;
                        break;
                    case "extend":
                        rowStyle=1;
                        break;
                    case "extract":
                        rowStyle=2;
                        break;
                    case "order":
                        rowStyle=3;
                        break;
                    case "unLine":
                        rowStyle=4;
                        break;
                }
                final String walletType=bean.getType();
              // Only the extract style prints a minus sign and every other style prints a plus;
              // the amount always has two decimals in the default locale, e.g. 12.5 as an order
              // rebate shows as +12.50.
              switch (rowStyle){
                  case 0:
                      holder.setImage(R.id.type_image,R.drawable.icon_ddfl);
                      holder.setText(R.id.tv_moeny,"+"+ String.format("%.2f",bean.getMoney()));
                      holder.setText(R.id.tv_type,"订单返利");
                      typeText.setTextColor(Color.parseColor("#FF982A"));
                      break;
                  case 1:
                      holder.setImage(R.id.type_image,R.drawable.icon_tgsy);
                      holder.setText(R.id.tv_moeny,"+"+ String.format("%.2f",bean.getMoney()));
                      holder.setText(R.id.tv_type,"推广收益");
                      typeText.setTextColor(Color.parseColor("#FF7459"));
                      break;
                  case 2:
                      holder.setImage(R.id.type_image,R.drawable.icon_txsq);
                      holder.setText(R.id.tv_moeny,"-"+String.format("%.2f",bean.getMoney()));
                      holder.setText(R.id.tv_type,"提现申请");
                      typeText.setTextColor(Color.parseColor("#5298FF"));
                      break;
                  case 3:
                      holder.setImage(R.id.type_image,R.drawable.icon_ddfl);
                      holder.setText(R.id.tv_moeny,"+"+String.format("%.2f",bean.getMoney()));
                      holder.setText(R.id.tv_type,"订单收益");
                      typeText.setTextColor(Color.parseColor("#FF7459"));
                      break;
                  case 4:
                      holder.setImage(R.id.type_image,R.drawable.icon_ddfl);
                      holder.setText(R.id.tv_moeny,"+"+ String.format("%.2f",bean.getMoney()));
                      holder.setText(R.id.tv_type,"线下收款");
                      typeText.setTextColor(Color.parseColor("#FF7459"));
                      break;
              }


                // The record number gets a NO. prefix, e.g. 1001 shows as NO.1001.
                holder.setText(R.id.tv_num, "NO."+bean.getNumber());
                holder.setText(R.id.tv_time, bean.getCreateTime());
                // Looked up here so the delete handler can close the swiped-open menu before the
                // dialog appears.
                final SwipeMenuLayout swipe_menu=holder.getView(R.id.swipe_menu);
                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        swipe_menu.smoothClose();
                      WarningDialog.Show(WalletActivity.this, "系统提示", "是否删除该记录?", new WarningDialog.OnEventListener() {
                          @Override
                          public void onEvent() {
                              // getLayoutPosition is read when the user confirms, not when the row
                              // was bound, so the index accounts for rows removed in the meantime.
                              delWallet(bean.getId(),holder.getLayoutPosition());
                          }
                      });
                    }
                });
                holder.setOnClickListener(R.id.root_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // walletType was captured at bind time; withdrawals open
                            // WithdrawDetailsActivity and every other type opens
                            // MoneyDetailedActivity, both receiving the whole record as a
                            // Serializable under the key info.
                            if(walletType.equals("extract")){
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info", bean);
                                mystartActivity(WithdrawDetailsActivity.class, bundle);
                            }else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info", bean);
                                mystartActivity(MoneyDetailedActivity.class, bundle);
                            }

                    }
                });
            }
        });

        // Each filter choice sets type and reloads page 1 through searchWallet, which shows the
        // loading state and replaces the list; no choice sets type to order or unLine.
        rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroupMenu, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all:
                        type = null;
                        searchWallet();
                        break;
                    case R.id.rb_tixian:
                        type = "extract";
                        searchWallet();
                        break;
                    case R.id.rb_souyi:
                        type = "extend";
                        searchWallet();
                        break;
                    case R.id.rb_fanli:
                        type = "orderBack";
                        searchWallet();
                        break;
                    default:
                        break;
                }
            }
        });

        // Pull-to-refresh reloads page 1 and load-more fetches the next page; neither shows the
        // full-screen loading state, and both stop the refresh indicators when the call ends.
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
     * Full reload used at start, after a withdrawal and on retry: it fetches personal info first
     * to update the balance, then inside flatMap requests page 1 of the wallet list with the
     * current filter. The wallet request is made even when the personal-info status is not 200,
     * and then the previous balance stays on screen.
     */
    private void getPageData() {
        pageIndex = 1;
        final HashMap<String, String> params = new HashMap<>();
        params.put("pageNum", "" + pageIndex);
        params.put("pageSize", 20 + "");
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        // Created once so the same interface can issue the second request inside flatMap.
        final PersonalInterface personal = mNetWorkManager.retrofit.create(PersonalInterface.class);
        personal.getPersonal()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<PersonalEntity, ObservableSource<WalletEntity>>() {
                    @Override
                    public ObservableSource<WalletEntity> apply(PersonalEntity personalEntity) throws Exception {
                        if (personalEntity.getStatus() == 200) {
                            //填充数据
                            balance = personalEntity.getData().getBalance();

                            // Setting the text here works because the observeOn before flatMap
                            // runs apply on the main thread.
                            tv_balance.setText(String.format("%.2f",balance));
                        }
                        // The inner request is subscribed on io again because apply runs on the
                        // main thread; the observeOn below brings its result back to the main
                        // thread for the adapter.
                        return personal.wallet(params).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WalletEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Subscription happens on the calling main thread, so the loading state
                        // appears before either request completes.
                        showLoading();
                    }

                    @Override
                    public void onNext(WalletEntity walletEntity) {
                        // Status 200 with an empty list shows the empty state but leaves the
                        // adapter's previous rows in place; any other status shows the error state
                        // and the server's message.
                        if (walletEntity.getStatus() == 200) {
                            if (walletEntity.getData().getList().size() > 0) {
                                showContent();
                                adapter.setData(walletEntity.getData().getList());
                            } else {
                                showEmptyData();
                            }
                        } else {
                            showError();
                            ToastUtils.showToast(walletEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when either the personal-info or the wallet request fails, since
                        // flatMap forwards both errors here.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * @param isLoadMore (加载更多还是刷新)
     */
    private void loadPageData(final boolean isLoadMore) {
        // Example: with pageIndex at 2, load-more asks for page 3, while a refresh always asks for
        // page 1.
        if (isLoadMore) {
            pageIndex = pageIndex + 1;
        } else {
            pageIndex = 1;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", 20 + "");
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        mNetWorkManager.retrofit.create(PersonalInterface.class).wallet(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WalletEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WalletEntity walletEntity) {
                        if (walletEntity.getStatus() == 200) {
                            // Both finish calls are made whatever the direction, so whichever
                            // indicator is running stops.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            // An empty page on load-more leaves the list as it is; an empty page
                            // on refresh shows the empty state without clearing the adapter.
                            if (walletEntity.getData().getList().size() > 0) {
                                if (isLoadMore) {
                                    adapter.addData(walletEntity.getData().getList());
                                } else {
                                    adapter.setData(walletEntity.getData().getList());
                                }
                            } else if (!isLoadMore) {
                                showEmptyData();
                            }
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            ToastUtils.showToast(walletEntity.getMsg(), 1);
                            // A failed load-more keeps the shown rows and asks for the same page again.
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
                        // Same rollback as for a bad status: if page 3 fails, pageIndex returns to
                        // 2 so the next load-more asks for page 3 again.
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
     * Reloads page 1 for the current filter without touching the balance. Unlike getPageData it
     * hands the list to the adapter even when empty, so switching to a filter with no records
     * clears the old rows.
     */
    private void searchWallet() {
        pageIndex = 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "" + pageIndex);
        map.put("pageSize", 20 + "");
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        mNetWorkManager.retrofit.create(PersonalInterface.class).wallet(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WalletEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(WalletEntity walletEntity) {
                        if (walletEntity.getStatus() == 200) {
                            if (walletEntity.getData().getList().size() > 0) {
                                showContent();
                            } else {
                                 showEmptyData();
                            }
                            // Runs for both branches above, so an empty result replaces the list
                            // with nothing.
                            adapter.setData(walletEntity.getData().getList());
                        } else {
                            ToastUtils.showToast(walletEntity.getMsg(), 1);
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

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first load goes through getPageData so the balance and the list are requested
        // together.
        getPageData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            // Opens the withdraw screen with the current balance under request code 122; only a
            // result code of 122 coming back triggers a full reload, refreshing both the balance
            // and the record list.
            case R.id.tv_reflect:
                Bundle bundle = new Bundle();
                bundle.putFloat("balance", balance);
                mystartActivityForResult(WithdrawActivity.class, bundle, 122, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent intent) {
                        if (requestCode == 122 && resultCode == 122) {
                            getPageData();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Retrying from an error or network-error state repeats the full load, including the balance.
     */
    @Override
    public void onRetry() {
        getPageData();
    }
    /**
     * Deletes a record on the server and then drops it from the list at position. The callback
     * given to showSubmit removes the row only when told success; onNext passes true to
     * closeSubmit only for status 200, and any other status or a network error keeps the row and
     * shows a message.
     */
    private void delWallet(String walletId, final int position) {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .delWallet(walletId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The callback is registered on subscription, before the request returns,
                        // so it is in place when closeSubmit reports the outcome.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean success) {
                                if (success) {
                                    adapter.removeItem(position);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), 1);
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
}
