/*
 * Fetches a shop's set-meal goods page by page through HomeInterface.getShopGoodsList and binds
 * each item into a tappable row with image, name, tags, prices and optional badges. EventBus
 * events drive the fragment. A refresh stores the shop id and replaces the rows with page 1. A
 * load-more appends the next page and posts a success or failure event. Both requests send spuType
 * "setMeal" with the page number, page size 10 and shop id. Tapping a row opens
 * SetMealDetailsActivity with the item's id.
 */
package com.obnoria.fantuanuser.fragment.shopdetails;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseFragment;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.group.SetMealDetailsActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.ShopCommodityEntity;
import com.obnoria.fantuanuser.network.HomeInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Paged list of a shop's goods, 10 per page. An EventBusMsg with action REFRESH_COMMODITY carries
 * the shop id and loads the first page. LOAD_MORE_COMMODITY loads the next page using the stored
 * shopId.
 */
public class CommodityFragment extends QyBaseFragment {

    private QyRecyclerView recycler;
    /**
     * Holds the goods rows. A refresh replaces them with setData, and a load-more appends with
     * addData.
     */
    private QyRecyclerviewAdapter<ShopCommodityEntity.DataBean.ListBean> adapter;
    private NetWorkManager mNetWorkManager;
    private String shopId;
    /**
     * The page last requested. A refresh sets it to 1. A load-more raises it before the call and
     * lowers it again on any failure.
     */
    private int pageIndex = 1;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_shop_commodity_layout;
    }

    @Override
    public void onRetry() {
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        recycler = view.findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.shop_comodity_item_layout);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());
        // Registered here and unregistered in onDestroyView. Without that pairing, the next view's
        // registration of the same subscriber would be rejected by EventBus.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void OnEvent(EventBusMsg msg){
        switch (msg.getAction()){
            case ShopDetailsActivity.REFRESH_COMMODITY:
                // shopId is set only by a refresh, and every later load-more reuses it.
                shopId = msg.getMsg();
                initPageData();
                break;
            case ShopDetailsActivity.LOAD_MORE_COMMODITY:
                loadMorePageData();
                break;
        }
    }

    /**
     * Replaces all rows with page 1. A failure shows a toast and leaves the current rows in place,
     * and no result event is posted.
     */
    private void  initPageData(){
        pageIndex = 1;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", ""+pageIndex);
        map.put("pageSize", "10");
        map.put("shopId", shopId);
        map.put("spuType", "setMeal");
        homeInterface.getShopGoodsList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopCommodityEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ShopCommodityEntity entity) {
                        if (entity.getStatus()==200){
                            adapter.setData(entity.getData().getList());
                        }else {
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        // The error is also logged at verbose level under the tag "map".
                        Log.v("map","异常="+e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void loadMorePageData() {
        // Example: a refresh leaves pageIndex at 1, so this call asks for page 2. A failure
        // restores 1, and the next load-more event retries page 2.
        pageIndex++;
        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", ""+pageIndex);
        map.put("pageSize", "10");
        map.put("shopId", shopId);
        map.put("spuType", "setMeal");
        homeInterface.getShopGoodsList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopCommodityEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ShopCommodityEntity entity) {
                        if (entity.getStatus()==200){
                            // LOAD_MORE_SUCCESS is posted on every 200 reply, including an empty
                            // page. LOAD_MORE_FAIL is posted on a non-200 status or a network
                            // error. Empty pages add nothing to the adapter.
                            EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.LOAD_MORE_SUCCESS));
                            if (entity.getData().getList().size()>0){
                                adapter.addData(entity.getData().getList());
                            }
                        }else {
                            // A failed load-more asks for the same page again next time.
                            pageIndex--;
                            EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.LOAD_MORE_FAIL));
                            ToastUtils.showToast(entity.getMsg(), 1);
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
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<ShopCommodityEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, ShopCommodityEntity.DataBean.ListBean bean, int position) {
                // Only activityState 1 shows tv_skill. Any other value hides it.
                if (bean.getActivityState()==1){
                    holder.setVisibility(R.id.tv_skill, View.VISIBLE);
                }else {
                    holder.setVisibility(R.id.tv_skill, View.GONE);
                }
                holder.setImage(R.id.goods_image,Api.HOST+bean.getFirstImg());
            // A discount above 0 is shown as the value followed by the 折 suffix. A discount of 0
            // or below hides the label.
            if (bean.getDiscount()>0){
                holder.setVisibility(R.id.tv_discount, View.VISIBLE);
                holder.setText(R.id.tv_discount,bean.getDiscount()+"折");
            }else {
                holder.setVisibility(R.id.tv_discount, View.GONE);
            }
            holder.setText(R.id.tv_goods_name,bean.getName());
                // An empty tag makes tv_flag INVISIBLE rather than GONE, so it keeps its space in
                // the row. Comma-separated tags are joined by " | ", so "new,hot" becomes "new |
                // hot".
                if (TextUtils.isEmpty(bean.getTag())){
                    holder.setVisibility(R.id.tv_flag, View.INVISIBLE);
                }else {
                    holder.setVisibility(R.id.tv_flag, View.VISIBLE);
                    if (bean.getTag().contains(",")){
                        holder.setText(R.id.tv_flag,bean.getTag().replaceAll(",", " | "));
                    }else {
                        holder.setText(R.id.tv_flag,bean.getTag());
                    }
                }

            // Prices are formatted with two decimals in the default locale, so 12.5 becomes
            // "12.50". The rebate amount on tv_fan gets the "返￥" prefix.
            holder.setText(R.id.tv_price,String.format("%.2f",bean.getAppPrice()));
            holder.setText(R.id.tv_del_price,String.format("%.2f",bean.getOriginalPrice()));
            holder.setText(R.id.tv_fan,"返￥"+String.format("%.2f",bean.getOwnPrice()));

                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item's id travels under the key "id" in the bundle handed to
                        // mystartActivity for SetMealDetailsActivity.
                        Bundle bundle = new Bundle();
                        bundle.putString("id",bean.getId());
                        mystartActivity(SetMealDetailsActivity.class, bundle);
                    }
                });
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
