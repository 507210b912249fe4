/*
 * Shows the list of cities from the server and lets the user pick the current one. initView finds
 * the views, creates the list adapter and gets the network manager. addListener sets how each row
 * is drawn and what a tap on it does. initData starts the first fetch and onRetry repeats it.
 * Tapping a row saves that city to the user cache, then after 200 ms sets result code 111 and
 * closes the screen.
 */
package com.obnoria.fantuanuser.activity.index;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.CityListEntity;
import com.obnoria.fantuanuser.entity.LocationEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 描述：当前位置页面
 * */
public class LocationActivity extends QyBaseActivity implements View.OnClickListener{

    private RelativeLayout re_title_bar;
    private QyRecyclerView recycler;
    private ImageView im_back;

    /**
     * Each row is one LocationEntity. The adapter is created in initView, and the row binder is
     * attached to it in addListener.
     */
    private QyRecyclerviewAdapter<LocationEntity> adapter;
    private NetWorkManager mNetWorkManager;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle(R.color.colorWhite,true);
        re_title_bar=findViewById(R.id.re_title_bar);
        setOffsetView(re_title_bar,true);
        recycler=findViewById(R.id.recycler);
        im_back=findViewById(R.id.im_back);
        adapter=new QyRecyclerviewAdapter<>(LocationActivity.this,R.layout.location_item_layout);
        recycler.setAdapter(adapter);
        // getCityList reads this manager, so a fetch cannot start before initView has run.
        mNetWorkManager=NetWorkManager.getInstance(LocationActivity.this);

    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(LocationActivity.this);
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<LocationEntity>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, final LocationEntity entity, int position) {
                holder.setText(R.id.tv_city_name,entity.getName());
                CheckedTextView checkedTextView= holder.getView(R.id.ct_status);
                // The check mark comes only from the entity flag, which onNext sets for the row
                // whose id matches the cached city id.
                checkedTextView.setChecked(entity.isCheck());
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves both the name and the id before the delay, so the cache is already
                        // updated when the result reaches the caller.
                        UserInfoCacheUtil.updateCity(entity.getName(),entity.getId());
                        // A Handler created with no arguments posts to the current thread's
                        // looper, here the main thread. After 200 ms the result code is set and
                        // the screen closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // No Intent is attached; only result code 111 is returned to the
                                // caller.
                                setResult(111);
                                onBackPressed();
                            }
                        },200);
                    }
                });
            }
        });
    }

    /**
     * Runs the city request on the io scheduler and delivers the response on the main thread,
     * because the handlers below update views and the adapter.
     */
    private void getCityList(){
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .getCity("1","100000").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CityListEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the thread that called subscribe, here the main
                        // thread from initData or onRetry, so showing the loading state here is
                        // safe.
                        showLoading();
                    }

                    @Override
                    public void onNext(CityListEntity entity) {
                        // Only status 200 counts as success. For any other status the error state
                        // is shown and the server's message is toasted.
                        if (entity.getStatus()==200){
                            if (entity.getData().size()>0){
                                showContent();
                                // If a city id is cached, the loop checks only the first item
                                // whose id matches. For example, with cached id "5" and item ids
                                // "3", "5", only the second row is checked. With no cached id, or
                                // no match, no row is checked.
                                if(!TextUtils.isEmpty(UserInfoCacheUtil.loadCityId())){
                                    for (LocationEntity item:entity.getData()) {
                                        if (item.getId().equals(UserInfoCacheUtil.loadCityId())){
                                            item.setCheck(true);
                                            break;
                                        }
                                    }
                                    adapter.setData(entity.getData());
                                }else {
                                    adapter.setData(entity.getData());
                                }
                            } else{
                                // A successful response with an empty list shows the empty state
                                // instead of the list.
                                showEmptyData();
                            }

                        }else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(),Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures end up here and show a fixed tip instead of
                        // a server message.
                        showError();
                        ToastUtils.showToast(R.string.network_error_tip,Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getCityList();
    }

    @Override
    public void onRetry() {
        // Retrying repeats the same request; showLoading in onSubscribe replaces the error view.
        getCityList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
        }
    }
}
