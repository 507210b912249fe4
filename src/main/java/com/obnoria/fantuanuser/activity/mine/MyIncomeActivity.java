/*
 * Shows a paged list of wallet income records of one type, chosen by a two-button radio group. The
 * fields type and pageIndex are state shared by every request, each of which sends pageNum, a
 * pageSize of 20 and the current type. The first load and retry fetch the personal profile and
 * then the first wallet page under the full loading state. Pull-to-refresh and load-more go
 * through loadPageData, which replaces or appends rows, while switching the type calls
 * searchWallet, which resets to page 1 and replaces the list. Each row is bound by its type, and
 * only one type shows the source user's name and avatar.
 */
package com.obnoria.fantuanuser.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.PersonalEntity;
import com.obnoria.fantuanuser.entity.WalletEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class MyIncomeActivity extends QyBaseActivity implements View.OnClickListener {

    private RelativeLayout re_title_bar;
    private ImageView btn_back;
    private TextView tv_title;
    private QyRecyclerView recycler;
    private RadioGroup rg_menu;
    private QyRecyclerviewAdapter<WalletEntity.DataBean.ListBean> adapter;
    private SmartRefreshLayout refresh_layout;
    private NetWorkManager mNetWorkManager;
    /**
     * One-based number of the last requested page; first load, refresh and type switch set it to
     * 1, and load-more advances it.
     */
    private int pageIndex = 1;
    /**
     * Filter sent with each request; it starts as "orderBack" and is changed only by the radio
     * group, whose values match the ones the row binder switches on.
     */
    private String type = "orderBack";



    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_income;
    }

    @Override
    public void onRetry() {
        // Retry repeats the full first load, including the page reset and the loading state.
        getPageData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarStyle(R.color.colorAppTheme,true);
        setOffsetView(re_title_bar);
        rg_menu = findViewById(R.id.rg_menu);
        btn_back = findViewById(R.id.btn_back);
        tv_title = findViewById(R.id.tv_title);
        recycler = findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.mine_income_item_layout);
        recycler.setAdapter(adapter);
        tv_title.setText("我的收益");
        refresh_layout = findViewById(R.id.refresh_layout);
        mNetWorkManager = NetWorkManager.getInstance(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
            getPageData();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<WalletEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, WalletEntity.DataBean.ListBean item, int position) {

                // "orderBack" rows hide the name and avatar; "extend" rows show them and fill them
                // from the source user when one is present.
                switch (item.getType()) {
                    case "orderBack":
                        holder.setVisibility(R.id.tv_name,View.GONE);
                        holder.setVisibility(R.id.im_head,View.GONE);

                        break;

                    case "extend":
                        holder.setVisibility(R.id.tv_name,View.VISIBLE);
                        holder.setVisibility(R.id.im_head,View.VISIBLE);
                        if (item.getSourceUser() != null) {
                            holder.setText(R.id.tv_name, item.getSourceUser().getNickname());
                            // The avatar path from the record is appended to Api.HOST to form the
                            // image address.
                            holder.setImage(R.id.im_head, Api.HOST + item.getSourceUser().getHeadImg());

                        }
                        break;
                }
                // The money value is parsed as a float and printed with two decimals after a plus
                // sign, so 5 becomes +5.00 and 3.456 becomes +3.46.
                holder.setText(R.id.tv_income, "+" + String.format("%.2f", Float.valueOf(item.getMoney())));
                holder.setText(R.id.tv_create_time,item.getCreateTime());

            }
        });

        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // Refresh reloads page 1 and replaces the rows.
                loadPageData(false);
            }
        });

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more fetches the next page and appends its rows.
                loadPageData(true);
            }
        });



        rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each tab sets the type and then reloads from page 1 under the loading state,
                // replacing the list.
                switch (checkedId) {
                    case R.id.rb_all:
                        type = "orderBack";

                        searchWallet();
                        break;

                    case R.id.rb_fanli:
                        type = "extend";

                        searchWallet();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }

    }


    /**
     * Full first load: resets to page 1, then requests the profile and, once it arrives, the first
     * wallet page for the current type. The profile value is not used; only its arrival starts the
     * wallet request, and a failure in either request reaches onError.
     */
    private void getPageData() {

        pageIndex = 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", 20 + "");
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);

        }
        PersonalInterface personal = mNetWorkManager
                .retrofit
                .create(PersonalInterface.class);
        personal
                .getPersonal()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<PersonalEntity, ObservableSource<WalletEntity>>() {
                    @Override
                    public ObservableSource<WalletEntity> apply(PersonalEntity personalEntity) throws Exception {

                        return personal
                                .wallet(map)
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WalletEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        showLoading();
                    }

                    @Override
                    public void onNext(WalletEntity walletEntity) {


                        if (walletEntity.getStatus() == 200) {

                            // Rows are set only for a non-empty page; an empty first page shows
                            // the content state with the adapter left as it was.
                            if (walletEntity.getData().getList().size() > 0) {

                                showContent();
                                adapter.setData(walletEntity.getData().getList());
                            } else {
                                showContent();
                            }
                        } else {
                            showError();
                            ToastUtils.showToast(walletEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure in the chain switches to the network error state, from which
                        // onRetry runs this method again.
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
     * isLoadMore is true for load-more (next page, append) and false for refresh (page 1, replace).
     */
    private void loadPageData(final boolean isLoadMore) {
        // Example: after page 2 has loaded, load-more asks for page 3; if that fails, pageIndex
        // goes back to 2, so the next load-more asks for page 3 again.
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", 20 + "");

        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);

        }



        mNetWorkManager
                .retrofit
                .create(PersonalInterface.class)
                .wallet(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WalletEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(WalletEntity walletEntity) {

                        if (walletEntity.getStatus() == 200) {
                            // Both the refresh and load-more indicators are finished whichever
                            // gesture started the request, since one handler serves both.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            if (walletEntity.getData().getList().size() > 0) {

                                if (isLoadMore) {
                                    adapter.addData(walletEntity.getData().getList());
                                } else {
                                    adapter.setData(walletEntity.getData().getList());
                                }


                            } else {

                                // An empty load-more page leaves the list and the state unchanged.
                                // An empty refresh clears the rows and switches to the content state.
                                if (!isLoadMore) {
                                    showContent();
                                    adapter.setData(walletEntity.getData().getList());
                                }
                            }
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);

                            ToastUtils.showToast(walletEntity.getMsg(), 1);
                            if (isLoadMore) {
                                // A failed load-more undoes the page increment and keeps the rows
                                // already shown; a failed refresh switches to the error state
                                // instead.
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
                        if (isLoadMore) {
                            // Same rollback as for a non-200 status, but a failed refresh shows
                            // the network error state.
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
     * Reloads page 1 for the newly chosen type under the full loading state; unlike loadPageData
     * it does not finish the refresh indicators, and unlike getPageData it skips the profile
     * request.
     */
    private void searchWallet() {
        pageIndex = 1;

        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", pageIndex + "");
        map.put("pageSize", 20 + "");
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);

        }



        mNetWorkManager
                .retrofit
                .create(PersonalInterface.class)
                .wallet(map)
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
                                showContent();
                            }

                            // The list is replaced even when the page is empty, so switching to a
                            // type with no records clears the previous type's rows.
                            adapter.setData(walletEntity.getData().getList());

                        } else {
                            ToastUtils.showToast(walletEntity.getMsg(), 1);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // A transport or parsing failure shows the network error toast and the
                        // network error state, from which onRetry runs the full first load.
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        showNetWorkError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
}
