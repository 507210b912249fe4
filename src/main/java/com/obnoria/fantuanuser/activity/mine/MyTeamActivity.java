/*
 * Shows the user's team members, fetched from PersonalInterface.getTeamMemberList in pages of 10,
 * under a count label that pairs the server's total with the "teamNum" intent extra. initView
 * builds the views and adapter, and initData then calls getMemberList, which loads page 1 behind
 * the full-screen loading, content, empty and error states. Pull-to-refresh and load-more both go
 * through loadPageData, which reports through the refresh layout's header and footer instead. The
 * two request paths share pageIndex: a first load or refresh sets it to 1, load-more raises it
 * before asking, and a failed load-more lowers it again.
 */
package com.obnoria.fantuanuser.activity.mine;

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
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.TeamMemberEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MyTeamActivity extends QyBaseActivity implements View.OnClickListener {


    private ImageView btn_back;
    private NetWorkManager mNetWorkManager;
    private RelativeLayout re_title_bar;
    private TextView tv_title;
    private SmartRefreshLayout refresh_layout;
    private QyRecyclerView recycler;
    private TextView tv_member_num;
    private QyRecyclerviewAdapter<TeamMemberEntity.DataBean.ListBean> adapter;
    /**
     * One-based number of the page last requested, shared by getMemberList and loadPageData.
     */
    private int pageIndex = 1;
    /**
     * Member count from the "teamNum" intent extra, 0 when absent; it only feeds the label's
     * second number and no response changes it.
     */
    private int teamNum;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_team;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarStyle(R.color.colorAppTheme, true);
        setOffsetView(re_title_bar);
        btn_back = findViewById(R.id.btn_back);
        teamNum = getIntent().getIntExtra("teamNum", 0);
        tv_title = findViewById(R.id.tv_title);
        recycler = findViewById(R.id.recycler);
        tv_member_num = findViewById(R.id.tv_member_num);
        // Rows are inflated from mine_team_item_layout and filled by the bind listener set in
        // addListener.
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.mine_team_item_layout);
        recycler.setAdapter(adapter);
        tv_title.setText("我的团队");
        refresh_layout = findViewById(R.id.refresh_layout);
        mNetWorkManager = NetWorkManager.getInstance(this);


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getMemberList();
    }


    /**
     * Full-screen load of page 1, used by initData and onRetry; it never finishes the refresh
     * layout's indicators, which loadPageData handles.
     */
    private void getMemberList() {
        pageIndex = 1;
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .getTeamMemberList(pageIndex, "10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TeamMemberEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(TeamMemberEntity entity) {
                        if (entity.getStatus() == 200) {
                            // Example: a server total of 3 with teamNum 12 puts 3 in the first
                            // bracket and 12 in the second.
                            tv_member_num.setText(String.format("下级成员(%d)/总成员(%d)", entity.getData().getTotal(), teamNum));
                            if (entity.getData().getList().size() > 0) {
                                showContent();
                            } else {
                                showEmptyData();
                            }
                            // The list is replaced even when it is empty, so rows from an earlier
                            // load do not stay behind the empty view.
                            adapter.setData(entity.getData().getList());
                        } else {
                            // A non-200 status shows the error view and the server's message.
                            showError();
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure uses the network-error view instead of the plain
                        // error view.
                        showNetWorkError();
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
        btn_back.setOnClickListener(this);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<TeamMemberEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, TeamMemberEntity.DataBean.ListBean bean, int position) {
                // The head image path from the bean is relative and is joined to Api.HOST to form
                // the full URL.
                holder.setImage(R.id.im_head, Api.HOST + bean.getDownHeadImg());
                holder.setText(R.id.tv_name, bean.getDownNickname());
                holder.setText(R.id.tv_create_time, bean.getCreateTime());
                holder.setText(R.id.member_num, String.format("成员(%d)", bean.getDownSubordinateNum()));
            }
        });
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh starts again from page 1 and replaces the rows.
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
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onRetry() {
        getMemberList();
    }

    /**
     * Handles refresh (false) and load-more (true), changing pageIndex before the request; on page
     * 2 a load-more asks for page 3. onSubscribe shows nothing here because the layout's header or
     * footer shows progress.
     */
    private void loadPageData(boolean isLoadMore) {
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .getTeamMemberList(pageIndex, "10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TeamMemberEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TeamMemberEntity entity) {
                        if (entity.getStatus() == 200) {
                            // Both indicators are closed because one observer serves both
                            // triggers.
                            refresh_layout.finishRefresh(true);
                            refresh_layout.finishLoadMore(true);
                            tv_member_num.setText(String.format("下级成员(%d)/总成员(%d)", entity.getData().getTotal(), teamNum));
                            if (entity.getData().getList().size() > 0) {
                                if (isLoadMore) {
                                    // Load-more appends the new page; a refresh replaces the whole
                                    // list.
                                    adapter.addData(entity.getData().getList());
                                } else {
                                    adapter.setData(entity.getData().getList());
                                }
                            } else {
                                // An empty page during load-more leaves the rows as they are, and
                                // pageIndex keeps its raised value, so the next load-more asks for
                                // the page after it.
                                if (!isLoadMore) {
                                    showEmptyData();
                                }
                            }
                        } else {
                            refresh_layout.finishRefresh(false);
                            refresh_layout.finishLoadMore(false);
                            // A failed load-more keeps the shown items and asks for the same page again.
                            if (isLoadMore) {
                                pageIndex--;
                            } else {
                                showError();
                            }
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh_layout.finishRefresh(false);
                        refresh_layout.finishLoadMore(false);
                        // Same rollback as the non-200 branch: a failed request for page 3 puts
                        // pageIndex back to 2, so the next load-more asks for 3 again.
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
