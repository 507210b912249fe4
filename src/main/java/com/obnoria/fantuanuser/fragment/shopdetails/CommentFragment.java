/*
 * Fetches a shop's comments page by page through HomeInterface.shopCommentList. Each comment is
 * bound into a row with author, time, text, star rating, an optional image strip and an optional
 * shop reply. Control comes only through EventBus events handled in OnEvent. A refresh stores the
 * shop id and replaces the rows with page 1. A load-more appends the next page and posts its
 * outcome back over EventBus. Both requests share pageIndex and shopId. initView creates the
 * adapter, so it must run before addListener sets the row binder and before any event arrives.
 */
package com.obnoria.fantuanuser.fragment.shopdetails;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ccys.qyuilib.activity.ShowImageActivity;
import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseFragment;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.util.QyDisplayUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.xl.ratingbar.MyRatingBar;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.entity.CommentReplyEntity;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.ShopCommentList;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.util.StarUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Paged list of a shop's comments, 10 per page. An EventBusMsg with action REFRESH_COMMENT carries
 * the shop id and loads the first page. LOAD_MORE_COMMENT loads the next page for the same shop.
 */
public class CommentFragment extends QyBaseFragment {

    private QyRecyclerView recycler;
    /**
     * Holds the comment rows. A refresh replaces them all with setData, and a load-more appends
     * with addData.
     */
    private QyRecyclerviewAdapter<ShopCommentList.DataBean.ListBean> adapter;
    private NetWorkManager mNetWorkManager;
    private String shopId;
    /**
     * The page last requested, starting at 1. Load-more raises it before sending and lowers it
     * again on any failure. After a refresh and two successful load-mores it is 3.
     */
    private int pageIndex = 1;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_shop_comment_layout;
    }

    @Override
    public void onRetry() {
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        recycler = view.findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.shop_comment_item_layout);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
        // Registered here and unregistered in onDestroyView. Each new view registers again, and
        // greenrobot EventBus rejects a second registration of the same subscriber, so the
        // unregister is what lets the next register succeed.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void OnEvent(EventBusMsg msg){
        switch (msg.getAction()){
            case ShopDetailsActivity.REFRESH_COMMENT:
                // shopId is only set here, and loadMorePageData reuses it. A LOAD_MORE_COMMENT
                // event that arrives before any REFRESH_COMMENT sends a null shopId.
                shopId = msg.getMsg();
                initPageData();
                break;
            case ShopDetailsActivity.LOAD_MORE_COMMENT:
                loadMorePageData();
                break;
        }
    }

    /**
     * Resets paging to 1 and replaces the rows with the first 10 comments. On a non-200 status or
     * a network error it only shows a toast, and the rows already shown stay in place. Unlike
     * loadMorePageData, it posts no result event.
     */
    private void initPageData() {
        pageIndex = 1;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", ""+pageIndex);
        map.put("pageSize", "10");
        map.put("shopId", shopId);
        homeInterface.shopCommentList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopCommentList>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ShopCommentList shopCommentList) {
                        // Only status 200 counts as success. Any other status shows the reply's
                        // own msg text.
                        if (shopCommentList.getStatus()==200){
                            adapter.setData(shopCommentList.getData().getList());
                        }else {
                            ToastUtils.showToast(shopCommentList.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void loadMorePageData() {
        // The index is raised before the request, so two load-more events sent before the first
        // reply ask for consecutive pages. Example: after a refresh pageIndex is 1 and this
        // request asks for page 2. A failure puts it back to 1, so the next load-more asks for
        // page 2 again.
        pageIndex++;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", ""+pageIndex);
        map.put("pageSize", "10");
        map.put("shopId", shopId);
        homeInterface.shopCommentList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopCommentList>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ShopCommentList shopCommentList) {
                        if (shopCommentList.getStatus()==200){
                            // LOAD_MORE_SUCCESS is posted on every 200 reply, even when the page
                            // is empty. LOAD_MORE_FAIL is posted on a non-200 status or on a
                            // network error. An empty page leaves the adapter unchanged.
                            EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.LOAD_MORE_SUCCESS));
                            if (shopCommentList.getData().getList().size()>0){
                                adapter.addData(shopCommentList.getData().getList());
                            }
                        }else {
                            // A failed load-more asks for the same page again next time.
                            pageIndex--;
                            EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.LOAD_MORE_FAIL));
                            ToastUtils.showToast(shopCommentList.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pageIndex--;
                        EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.LOAD_MORE_FAIL));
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
        // Binds one comment row. Each optional block sets its visibility in both branches, so
        // every bind decides what shows regardless of what the row displayed before.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<ShopCommentList.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, ShopCommentList.DataBean.ListBean listBean, int position) {
            // Image paths in the reply are relative and are joined to Api.HOST. The comment images
            // and the shop logo below are handled the same way.
            holder.setImage(R.id.head_image,Api.HOST+listBean.getHeadImg());
            holder.setText(R.id.tv_user_name,listBean.getNickname());
            holder.setText(R.id.tv_time,listBean.getCreateTime());
            holder.setText(R.id.tv_content,listBean.getContent());
                MyRatingBar ratingBar = holder.getView(R.id.rating_bar);
                ratingBar.setStar(StarUtil.formatStar(listBean.getStar()));
            if (TextUtils.isEmpty(listBean.getImages())){
                holder.setVisibility(R.id.image_recycler,View.GONE);
            }else {
                holder.setVisibility(R.id.image_recycler,View.VISIBLE);
                QyRecyclerView imageRecycler = holder.getView(R.id.image_recycler);
                // A new ImageAdapter is created on every bind and attached to this row's nested
                // list, replacing whatever adapter that list held.
                ImageAdapter imageAdapter = new ImageAdapter();
                List<String> images = new ArrayList<>();
                // images is a comma-separated string. "a.jpg,b.jpg" gives two entries, and a value
                // with no comma gives one entry holding the whole string.
                if (listBean.getImages().contains(",")){
                    images.addAll(Arrays.asList(listBean.getImages().split(",")));
                }else {
                    images.add(listBean.getImages());
                }
                imageAdapter.initView(imageRecycler,images);
            }
            // Only isReply equal to 1 shows the reply block, and any other value hides it. The
            // shop's reply text, logo and name are wrapped as a one-item CommentReplyEntity list
            // so TxtAdapter can show them in the nested list.
            if (listBean.getIsReply()==1){
                holder.setVisibility(R.id.ll_commemt, View.VISIBLE);
                QyRecyclerView recyclerView = holder.getView(R.id.comment_recycler);
                TxtAdapter txtAdapter = new TxtAdapter();
                List<CommentReplyEntity> replyEntities = new ArrayList<>();
                CommentReplyEntity replyEntity = new CommentReplyEntity();
                replyEntity.setContent(listBean.getShopReply());
                replyEntity.setHeadImage(listBean.getShopLogo());
                replyEntity.setUserName(listBean.getShopName());
                replyEntities.add(replyEntity);
                txtAdapter.initView(recyclerView,replyEntities);
            }else {
                holder.setVisibility(R.id.ll_commemt, View.GONE);
            }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    /**
     * Adapter for one comment's image strip that binds its own rows. initView attaches it to the
     * given list and loads the relative paths.
     */
    private class  ImageAdapter extends  QyRecyclerviewAdapter<String> implements OnRecyclerViewItemBindView<String> {

        public ImageAdapter() {
            super(CommentFragment.this.getActivity(), R.layout.shop_comment_image_item_layout);
            setOnRecyclerViewItemBindView(this);
        }

        public void initView(QyRecyclerView recyclerView,List<String> list){
            recyclerView.setAdapter(this);
            setData(list);
        }
        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder holder, String imagePath, int position) {
            holder.setSize(R.id.item_iamge, QyDisplayUtil.dp2px(CommentFragment.this.getActivity(),100),3, 1 , 1);
            holder.setImage(R.id.item_iamge,Api.HOST+imagePath);
            holder.setItemOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On tap, every path of this comment is turned into a full URL. The viewer can
                    // then page through the whole set, opening at the tapped row's position.
                    List<String> list = new ArrayList<>();
                    for (String item : getData()){
                        list.add(Api.HOST+item);
                    }
                    ShowImageActivity.Show(CommentFragment.this.getActivity(), list, position);
                }
            });
        }
    }

    /**
     * Adapter for the shop-reply block. In the bound entity, headImage holds the shop logo path
     * and userName holds the shop name.
     */
    private class TxtAdapter extends QyRecyclerviewAdapter<CommentReplyEntity> implements OnRecyclerViewItemBindView<CommentReplyEntity> {

        public TxtAdapter() {
            super(CommentFragment.this.getActivity(), R.layout.shop_comment_back_item_layout);
            setOnRecyclerViewItemBindView(this);
        }

        public void initView(QyRecyclerView recyclerView,List<CommentReplyEntity> list){
            recyclerView.setAdapter(this);
            setData(list);
        }
        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder holder, CommentReplyEntity commentReplyEntity, int position) {
            // The logo path is relative and is joined to Api.HOST, the same as the comment images.
            holder.setImage(R.id.shop_logo,Api.HOST+commentReplyEntity.getHeadImage());
            holder.setText(R.id.tv_shop_name,commentReplyEntity.getUserName());
            holder.setText(R.id.tv_content,commentReplyEntity.getContent());

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
