/*
 * Shows the logged-in user's cart for one shop and drives edits and checkout from it.
 * getShopCarList loads the rows and runs again on each REFRESH_SHOP_CAR EventBus message, which
 * successful count changes and deletions post. ShopCarAdapter reports taps, quantity changes,
 * delete requests and selection totals through one listener, which this activity routes to the
 * detail page, updateShopCarCount, a confirmation dialog before delShopCar, and the bottom bar.
 * Checkout joins the selected cart ids, asks the server for settlement info, and opens
 * SettlementActivity only on success. EventBus registration begins in initView and ends in
 * onDestroy.
 */
package com.obnoria.fantuanuser.activity.life;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.IndexGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.index.SettlementActivity;
import com.obnoria.fantuanuser.adapter.ShopCarAdapter;
import com.obnoria.fantuanuser.dialog.WarningDialog;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.SettlementEntity;
import com.obnoria.fantuanuser.entity.ShopCarEntity;
import com.obnoria.fantuanuser.entity.ShopCarListEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description: 购物车
 */
public class ShopCarActivity extends QyBaseActivity implements View.OnClickListener {
    private RelativeLayout re_title_bar;
    private ImageView im_back;
    private TextView tv_title;
    private QyRecyclerView recycler;
    private CheckedTextView ct_all;
    private TextView tv_bay;
    private TextView tv_price;

    private ShopCarAdapter adapter;

    private NetWorkManager mNetWorkManager;

    /**
     * The shop whose cart is shown. It is sent with the list request and forwarded to the
     * settlement screen.
     */
    private String shopId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shop_car;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);
        tv_title = findViewById(R.id.tv_title);
        im_back = findViewById(R.id.im_back);
        recycler = findViewById(R.id.recycler);
        shopId = getIntent().getStringExtra("shopId");

        ct_all = findViewById(R.id.ct_all);
        tv_bay = findViewById(R.id.tv_bay);
        tv_price = findViewById(R.id.tv_price);

        tv_title.setText("购物车");

        adapter = new ShopCarAdapter(this);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(this);
        // Registered here, before initData makes its first list request, and unregistered in
        // onDestroy, so refresh events reach only a live activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing when the user is not logged in, leaving the current screen state unchanged. On
     * status 200, the list size decides between the content and empty states, and the list goes to
     * the adapter either way. Any other status shows the error state with the server's message. A
     * transport failure shows the network-error state, from which onRetry reloads.
     */
    private void getShopCarList(){
        if(UserInfoCacheUtil.isLogin()){
            mNetWorkManager.retrofit.create(HomeInterface.class)
                    .getShopCarList(shopId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ShopCarListEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            showLoading();
                        }

                        @Override
                        public void onNext(ShopCarListEntity shopCarListEntity) {
                            if(shopCarListEntity.getStatus() == 200){
                                if(shopCarListEntity.getData().size()>0){
                                    showContent();
                                }else{
                                    showEmptyData();
                                }

                                adapter.setData(shopCarListEntity.getData());
                            }else{
                                showError();
                                ToastUtils.showToast(shopCarListEntity.getMsg(), 1);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showNetWorkError();
                            ToastUtils.showToast(R.string.network_error_tip, 1);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        ct_all.setOnClickListener(this);
        tv_bay.setOnClickListener(this);

        adapter.setShopCarUpdateListenr(new ShopCarAdapter.ShopCarUpdateListenr() {
            @Override
            public void onItemClick(int position, ShopCarEntity entity) {
                Bundle bundle = new Bundle();
                bundle.putString("id", entity.getSpuId());
                ShopCarActivity.this.mystartActivity(IndexGoodsDetailsActivity.class, bundle);
            }

            @Override
            public void updateCount(ShopCarEntity entity, int position, int count) {
                // The server is updated first. The adapter row changes only when the submit state
                // closes with success.
                updateShopCarCount(entity.getId(), count, position);
            }

            @Override
            public void itemDelete(int position, ShopCarEntity entity) {
                // Deletion needs confirmation: only the dialog's onEvent starts the request, and
                // the row position is captured at the time of the tap.
                WarningDialog.Show(ShopCarActivity.this, "是否要删除该商品？", new WarningDialog.OnEventListener() {
                    @Override
                    public void onEvent() {
                        delShopCar(entity.getId(), position);
                    }
                });
            }

            // Updates the bottom bar from the adapter's totals. Example: operateNum 3 and price
            // 12.5f show "结算(3)" and "12.50". selectIds and operateCarId are not used here.
            @Override
            public void onUpdateCheck(boolean isCheckAll, List<ShopCarEntity> selectIds,
                                      float price, int operateCarId, int operateNum) {
                tv_bay.setText("结算(" + operateNum + ")");
                tv_price.setText(String.format("%.2f",price));
                ct_all.setChecked(isCheckAll);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getShopCarList();
    }

    /**
     * EventBus calls this for every posted EventBusMsg, and actions other than REFRESH_SHOP_CAR
     * are ignored. The updates in this class post from main-thread observers, so the reload starts
     * on the main thread.
     */
    @Subscribe
    public void OnEvent(EventBusMsg event){
        // REFRESH_SHOP_CAR: the shopping cart changed
        switch (event.getAction()){
            case Contents.REFRESH_SHOP_CAR:
                getShopCarList();
                break;
        }
    }

    /**
     * Sends the new quantity as strings. Example: carId "7" and count 2 send {num: "2", id: "7"}.
     * On status 200, closing with true lets the showSubmit callback change the row locally.
     * Posting REFRESH_SHOP_CAR then makes every subscriber, this activity included, reload from
     * the server. On failure, the row keeps its old count.
     */
    private void updateShopCarCount(String carId, int count, int position){
        HashMap<String, String> map = new HashMap<>();
        map.put("num", count+"");
        map.put("id", carId);
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .updateShopCar(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean result) {
                                if(result){
                                    adapter.updateCount(position, count);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if(submitEntity.getStatus() == 200){
                            closeSubmit(true);
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                        }else{
                            ToastUtils.showToast(submitEntity.getMsg(), 1);
                            closeSubmit(false);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Follows the same pattern as updateShopCarCount, except that the local change on success is
     * adapter.deleteGoods(position).
     */
    private void delShopCar(String carId, int position){
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .delShopCar(carId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean result) {
                                if(result){
                                    adapter.deleteGoods(position);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if(submitEntity.getStatus() == 200){
                            // closeSubmit first, as in updateShopCarCount: the local removal is
                            // queued before the reload starts, so it still indexes the old list.
                            closeSubmit(true);
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                        }else{
                            ToastUtils.showToast(submitEntity.getMsg(), 1);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ct_all:
                // CheckedTextView does not toggle itself on click, so isChecked() is still the
                // state before the tap. The box's new state comes back through onUpdateCheck.
                if(adapter.getData().size()<=0){
                    ToastUtils.showToast("你的购物车是空的", 1);
                    return;
                }
                adapter.checkAll(!ct_all.isChecked());
                break;
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_bay:
                // An empty cart and an empty selection each stop here with a toast, before any
                // request is made.
                if(adapter.getData().size()<=0){
                    ToastUtils.showToast("你的购物车是空的", 1);
                    return;
                }

                if(adapter.getSelectList().size() <= 0){
                    ToastUtils.showToast("你还没有选择商品", 1);
                    return;
                }
                // Joins the selected cart ids with commas and drops the trailing comma. Example:
                // ids 3 and 8 build "3,8,", and the substring up to the last comma gives "3,8".
                // The selection is non-empty here, so lastIndexOf never returns -1.
                StringBuffer buffer = new StringBuffer();
                for(ShopCarEntity carEntity : adapter.getSelectList()){
                    buffer.append(carEntity.getId()+",");
                }
                getShopCarSettlement(buffer.substring(0, buffer.lastIndexOf(",")), shopId);
                break;
        }
    }

    @Override
    public void onRetry() {
        // Reloads the cart list after an error or network-error state.
        getShopCarList();
    }

    /**
     * Checks the selected lines with orderPayInfo. On status 200, it opens SettlementActivity with
     * the type, the joined carIds and shopId as extras; the settlement response itself is not
     * passed on. Both outcomes return to the content state, since the cart stays on screen. A
     * status other than 200 toasts the server's message.
     */
    private void getShopCarSettlement(final String carIds, final String shopId) {

        mNetWorkManager.retrofit.create(HomeInterface.class)
                .orderPayInfo(carIds) //订单结算
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SettlementEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SettlementEntity info) {
                        showContent();
                        if (info.getStatus() == 200) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "购物车");
                            bundle.putString("carIds", carIds);
                            bundle.putString("shopId", shopId);
                            ShopCarActivity.this.mystartActivity(SettlementActivity.class, bundle);
                        } else {
                            ToastUtils.showToast(info.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure goes back to the content state rather than the network-error
                        // page, so the cart stays usable. The exception is logged under the tag
                        // "map".
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so EventBus drops its reference to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
