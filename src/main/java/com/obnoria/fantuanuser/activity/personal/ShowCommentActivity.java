/*
 * Shows the single comment attached to an order. initView reads the "orderId" extra and builds the
 * list adapter, then initData fetches the comment through PersonalInterface.showComment on an IO
 * thread and binds the result on the main thread as a one-item list. The row binder registered in
 * addListener fills in the user fields and star rating, an optional image strip drawn by
 * ImageAdapter and an optional shop reply drawn by TxtAdapter. addListener uses adapter and
 * btn_back, so it depends on initView having created them. onRetry repeats the same request.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.activity.ShowImageActivity;
import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.util.QyDisplayUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.xl.ratingbar.MyRatingBar;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.CommentReplyEntity;
import com.obnoria.fantuanuser.entity.ShowCommentEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.StarUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShowCommentActivity extends QyBaseActivity implements View.OnClickListener {

    private RelativeLayout re_title_bar;
    private TextView tv_title;
    private ImageView btn_back;
    private QyRecyclerView recycler;
    /**
     * Read once from the launching intent's "orderId" extra and sent with every request, retries
     * included.
     */
    private String orderId;
    private NetWorkManager mNetWorkManager;
    /**
     * Outer list adapter; each successful load gives it a one-element list, because the response
     * carries a single comment object.
     */
    private QyRecyclerviewAdapter<ShowCommentEntity.DataBean> adapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_show_comment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);
        btn_back = findViewById(R.id.btn_back);
        orderId = getIntent().getStringExtra("orderId");
        tv_title = findViewById(R.id.tv_title);
        recycler = findViewById(R.id.recycler);
        // The binder for this adapter is set in addListener, not here.
        adapter = new QyRecyclerviewAdapter<ShowCommentEntity.DataBean>(this, R.layout.shop_comment_item_layout);
        recycler.setAdapter(adapter);
        tv_title.setText("评论");
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getPageData();
    }

    /**
     * Moves the page to the loading state on subscribe, then to the content, empty, error or
     * network-error state depending on the outcome; onRetry re-enters here.
     */
    private void getPageData() {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .showComment(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShowCommentEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(ShowCommentEntity entity) {
                        // Only status 200 counts as success. Any other status shows the error
                        // state and toasts the server's msg text.
                        if (entity.getStatus() == 200) {
                            if (entity.getData()!=null) {
                                showContent();
                                // The single DataBean is wrapped in a list because the adapter
                                // takes a list.
                                List<ShowCommentEntity.DataBean> list = new ArrayList<>();
                                list.add(entity.getData());
                                adapter.setData(list);
                            } else {
                                showEmptyData();
                            }
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and response-conversion failures arrive here rather than in
                        // onNext, so the network-error state is shown and the exception text is
                        // only logged under the "map" tag.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onRetry() {
        // Re-runs the whole fetch with the same orderId.
        getPageData();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);
        // Binds the comment row. The image and reply sections are shown or hidden on every bind,
        // so a reused view does not keep the previous row's state.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<ShowCommentEntity.DataBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder viewHolder, ShowCommentEntity.DataBean data, int position) {
                // Stored paths are joined to Api.HOST here, as are the image paths and the shop
                // logo below.
                viewHolder.setImage(R.id.head_image, Api.HOST + data.getHeadImg());
                viewHolder.setText(R.id.tv_user_name, data.getNickname());
                viewHolder.setText(R.id.tv_time, data.getCreateTime());
                viewHolder.setText(R.id.tv_content, data.getContent());
                MyRatingBar ratingbar = viewHolder.getView(R.id.rating_bar);
                ratingbar.setStar(StarUtil.formatStar(data.getStar()));
                if (TextUtils.isEmpty(data.getImages())) {
                    viewHolder.setVisibility(R.id.image_recycler, View.GONE);
                } else {
                    viewHolder.setVisibility(R.id.image_recycler, View.VISIBLE);
                    QyRecyclerView imageRecycler = viewHolder.getView(R.id.image_recycler);
                    // A fresh ImageAdapter is attached to the nested list on every bind.
                    ImageAdapter imageAdapter = new ImageAdapter();
                    List<String> images = new ArrayList<>();
                    // Comma-separated paths become separate entries, e.g. "a.jpg,b.jpg" gives
                    // "a.jpg" and "b.jpg", and a value without a comma becomes a single entry.
                    // String.split drops trailing empty strings, so "a.jpg," yields only "a.jpg".
                    if (data.getImages().contains(",")) {
                        images.addAll(Arrays.asList(data.getImages().split(",")));
                    } else {
                        images.add(data.getImages());
                    }
                    imageAdapter.initView(imageRecycler, images);
                }
                // The reply block is shown only when getIsReply() equals 1; any other value hides
                // it. The shop's reply, logo and name are copied into one CommentReplyEntity so
                // TxtAdapter can render it as a one-row list.
                if (data.getIsReply() == 1) {
                    //是否显示商家回复
                    viewHolder.setVisibility(R.id.ll_commemt, View.VISIBLE);
                    QyRecyclerView commentRecycler = viewHolder.getView(R.id.comment_recycler);
                    TxtAdapter txtAdapter = new TxtAdapter();
                    List<CommentReplyEntity> replies = new ArrayList<>();
                    CommentReplyEntity replyEntity = new CommentReplyEntity();
                    replyEntity.setContent(data.getShopReply());
                    replyEntity.setHeadImage(data.getShopLogo());
                    replyEntity.setUserName(data.getShopName());
                    replies.add(replyEntity);
                    txtAdapter.initView(commentRecycler, replies);
                } else {
                    viewHolder.setVisibility(R.id.ll_commemt, View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Nested adapter for a comment's photos. It is its own binder, so callers only pass the target
     * list and the path strings to initView.
     */
    private class ImageAdapter extends QyRecyclerviewAdapter<String> implements OnRecyclerViewItemBindView<String> {


        public ImageAdapter() {
            super(ShowCommentActivity.this, R.layout.shop_comment_image_item_layout);
            setOnRecyclerViewItemBindView(this);
        }

        /**
         * Attaches this adapter to the given nested list and loads the paths; it is called once
         * per bind with the current row's list.
         */
        public void initView(QyRecyclerView imageRecycler, List<String> images) {
            imageRecycler.setAdapter(this);
            setData(images);
        }

        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder viewHolder, String data, int position) {
            // Sizes each thumbnail from 100dp converted to pixels for the screen's density.
            viewHolder.setSize(R.id.item_iamge, QyDisplayUtil.dp2px(ShowCommentActivity.this, 100), 3, 1, 1);
            viewHolder.setImage(R.id.item_iamge, Api.HOST + data);
            viewHolder.setItemOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds full URLs from every path in this adapter, not only the tapped one,
                    // and opens the viewer at the tapped position. For example, tapping the second
                    // of three images opens it at index 1.
                    List<String> images = new ArrayList<>();
                    for (String str : getData()) {
                        images.add(Api.HOST + str);
                    }
                    ShowImageActivity.Show(ShowCommentActivity.this, images, position);
                }
            });

        }
    }


    /**
     * Nested adapter for shop replies. Like ImageAdapter, it binds itself and receives its list
     * through initView.
     */
    private class TxtAdapter extends QyRecyclerviewAdapter<CommentReplyEntity> implements OnRecyclerViewItemBindView<CommentReplyEntity> {


        public TxtAdapter() {
            super(ShowCommentActivity.this, R.layout.shop_comment_back_item_layout);
            setOnRecyclerViewItemBindView(this);
        }

        public void initView(QyRecyclerView commentRecycler, List<CommentReplyEntity> replies) {
            commentRecycler.setAdapter(this);
            setData(replies);
        }

        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder viewHolder, CommentReplyEntity data, int position) {
            viewHolder.setImage(R.id.shop_logo, Api.HOST + data.getHeadImage());
            viewHolder.setText(R.id.tv_shop_name,data.getUserName());
            viewHolder.setText(R.id.tv_content,data.getContent());
        }
    }
}
