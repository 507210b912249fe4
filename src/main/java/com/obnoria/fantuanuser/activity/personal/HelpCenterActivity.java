/*
 * Shows a server-paged list of help articles, 30 per page, and opens the tapped article's title
 * and content in WebActivity. initData calls initPageData, which drives the full-screen loading,
 * content, empty and error states. Pull-to-refresh and load-more go through getPageData instead,
 * which ends the SmartRefreshLayout animations rather than showing a loading view. Both paths
 * share pageIndex: the first load and refresh reset it to 1, and load-more increments it before
 * sending the request. onRetry repeats the first-page load.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.WebActivity;
import com.obnoria.fantuanuser.entity.HelpCenterEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class HelpCenterActivity extends QyBaseActivity implements View.OnClickListener{
    private ImageView im_back;
    private TextView tv_title;
    private RelativeLayout re_title_bar;

    private SmartRefreshLayout refresh_layout;
    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<HelpCenterEntity.DataBean.ListBean> adapter;

    private NetWorkManager mNetWorkManager;
    /**
     * 1-based page number sent as pageNum. initPageData, refresh and load-more all read and change
     * it, so it always names the page most recently requested.
     */
    private int pageIndex = 1;
    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        refresh_layout = findViewById(R.id.refresh_layout);
        tv_title.setText("帮助中心");
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);

        recycler = findViewById(R.id.recycler);
        // The adapter only knows the row layout; each row's text and click handling come from the
        // bind listener registered in addListener.
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.help_center_item_layout);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initPageData();
    }

    /**
     * First-page load with full-screen feedback: showLoading when subscribed, then the content or
     * empty view depending on list size. A non-200 status or a network failure shows the error
     * view and a toast instead.
     */
    private void initPageData(){
        pageIndex = 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", pageIndex+"");
        map.put("pageSize", "30");
        mNetWorkManager.retrofit.create(PersonalInterface.class).helpCenter(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<HelpCenterEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showLoading();
            }

            @Override
            public void onNext(HelpCenterEntity entity) {
                // Only status 200 counts as success; any other status shows the server's msg as a
                // toast.
                if (entity.getStatus() == 200){
                    if (entity.getData().getList().size() > 0){
                        showContent();
                    }else {
                        showEmptyData();
                    }
                    // setData runs even for an empty list, so rows shown before a retry are
                    // cleared.
                    adapter.setData(entity.getData().getList());
                }else {
                    showError();
                    ToastUtils.showToast(entity.getMsg(), 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                showError();
                ToastUtils.showToast(R.string.network_error_tip, 1);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * isLoadMore picks between the next page, appended to the rows, and page 1, which replaces
     * them. For example, after two load-mores pageIndex is 3, and a refresh brings it back to 1.
     * No loading view is shown because the refresh layout already shows its own indicator.
     */
    private void getPageData(boolean isLoadMore){
        if (isLoadMore){
            pageIndex++;
        }else {
            pageIndex = 1;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", pageIndex+"");
        map.put("pageSize", "30");
        mNetWorkManager.retrofit.create(PersonalInterface.class).helpCenter(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<HelpCenterEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(HelpCenterEntity entity) {
                if (entity.getStatus() == 200){
                    // Both finish calls are made whichever gesture started the request, so the
                    // indicator that is active stops in either case.
                    refresh_layout.finishRefresh(true);
                    refresh_layout.finishLoadMore(true);
                    if (entity.getData().getList().size() > 0){
                        if (isLoadMore){
                            adapter.addData(entity.getData().getList());
                        }else {
                            adapter.setData(entity.getData().getList());
                        }
                    }else {
                        // An empty load-more page leaves the existing rows in place; only an empty
                        // refresh switches to the empty view.
                        if (!isLoadMore){
                            showEmptyData();
                        }
                    }
                }else {
                    // Passing false ends the gesture as failed, and the error view and toast are
                    // shown too.
                    refresh_layout.finishRefresh(false);
                    refresh_layout.finishLoadMore(false);
                    showError();
                    ToastUtils.showToast(entity.getMsg(), 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                refresh_layout.finishRefresh(false);
                refresh_layout.finishLoadMore(false);
                showError();
                ToastUtils.showToast(R.string.network_error_tip, 1);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<HelpCenterEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder,
                                              HelpCenterEntity.DataBean.ListBean bean, int position) {
                holder.setText(R.id.tv_content, bean.getTitle());

                // A tap sends the bean's title and content to WebActivity under the keys "title"
                // and "content".
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", bean.getTitle());
                        bundle.putString("content", bean.getContent());
                        mystartActivity(WebActivity.class, bundle);
                    }
                });
            }
        });
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getPageData(false);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getPageData(true);
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_help_center;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_back){
            onBackPressed();
        }
    }

    /**
     * Retry restarts from page 1 with the full-screen loading view, not the refresh indicator.
     */
    @Override
    public void onRetry() {
        initPageData();
    }
}
