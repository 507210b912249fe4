/*
 * Shows the user's invitation code, a QR image that encodes an invitation URL built from that
 * code, and a list of invitation records from the server. The code and user id are read from the
 * intent extras "reCode" and "userId". The record list is requested through Retrofit on an IO
 * thread and delivered on the main thread to a recycler adapter, whose item binding is set in
 * addListener; onRetry repeats the same request. The QR bitmap is drawn only once the image view
 * has a measured size.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.SpreadLogEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.AppDrawableUtil;
import com.obnoria.fantuanuser.util.QRCodeUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 二维码推广页
 */
public class QRExtensionActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView btn_back;
    private RelativeLayout re_title_bar;
    private QyRecyclerView recycler;

    private ImageView qr_content;
    private NetWorkManager mNetWorkManager;

    private QyRecyclerviewAdapter<SpreadLogEntity.DataBean.ListBean> adapter;

    private String userId,reCode;
    private TextView tv_qr_code;
    private RelativeLayout re_content;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        btn_back = findViewById(R.id.btn_back);
        re_title_bar = findViewById(R.id.re_title_bar);
        qr_content = findViewById(R.id.qr_content);
        recycler = findViewById(R.id.recycler);

        setStateBarTranslucent(re_title_bar, false);
        setOffsetView(re_title_bar,true);

        reCode = getIntent().getStringExtra("reCode");
        userId = getIntent().getStringExtra("userId");
        tv_qr_code = findViewById(R.id.tv_qr_code);
        re_content = findViewById(R.id.re_content);
        // Tints the back icon white.
        AppDrawableUtil.setImageViewColor(btn_back,Color.rgb(255,255,255));

        adapter = new QyRecyclerviewAdapter<>(this,R.layout.qr_item_layout);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getPageData();
        tv_qr_code.setText("邀请码："+ reCode);
        // The URL is fixed here; a null reCode extra becomes the text "null" both in the label and
        // in the query string, by Java string concatenation.
        String url = Api.INVITATION_URL+"?reCode="+ reCode;

        // The view has no size until layout has run, so the bitmap is built in a pre-draw
        // callback, where the measured dimensions are available.
        qr_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A measured height of zero means layout has not produced a size yet; the listener
                // stays registered and tries again on the next pass.
                if (qr_content.getMeasuredHeight() > 0) {
                    // Measured width is passed for both width and height, giving a square bitmap
                    // with black modules on a white background.
                    Bitmap qrBitmap = QRCodeUtil.createQRCodeBitmap(url, qr_content.getMeasuredWidth(), qr_content.getMeasuredWidth(),
                            "UTF-8", "H", "5",
                            Color.parseColor("#000000"), Color.parseColor("#ffffff"));
                    qr_content.setImageBitmap(qrBitmap);
                    // The listener is removed after the first bitmap is made, so the QR code is
                    // generated only once.
                    qr_content.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels drawing for this pass, and another pass follows that
                // draws the new bitmap or, if the height was still zero, tries again.
                return false;
            }
        });
    }

    /**
     * Requests the invitation log. The loading view appears on subscribe, and the response then
     * picks the content view or the error view.
     */
    private void getPageData() {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .spreadLog()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SpreadLogEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SpreadLogEntity entity) {
                        // Only status 200 counts as success. Any other status shows the error view
                        // and the server's message, and onRetry can then reload.
                        if(entity.getStatus() == 200){
                            showContent();
                            adapter.setData(entity.getData().getList());
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError();
                        ToastUtils.showToast(R.string.network_error_tip,1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void addListener(@Nullable Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);

        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<SpreadLogEntity.DataBean.ListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, SpreadLogEntity.DataBean.ListBean bean, int position) {
                holder.setText(R.id.tv_user_name,bean.getDownNickname());
                holder.setText(R.id.tv_time,bean.getCreateTime());
                // The avatar path from the entity is prefixed with Api.HOST to form the full image
                // URL.
                holder.setImage(R.id.head_image,Api.HOST + bean.getDownHeadImg());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }

    }

    /**
     * Repeats only the list request; the QR image and the code label are set once in initData and
     * are not rebuilt.
     */
    @Override
    public void onRetry() {
        getPageData();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_qrextension;
    }
}
