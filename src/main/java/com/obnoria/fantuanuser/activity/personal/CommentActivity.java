/*
 * Collects a review for one order: a star rating, required text and optional images picked through
 * the image adapter. Order, shop and review-kind values arrive as Intent extras in initView and
 * are copied into the request on submit. When images are present, they are uploaded first as one
 * multipart body, and the returned data rides along in the save call; otherwise the save call goes
 * alone. A status of 200 broadcasts order-list refresh events, sets result 132 and leaves the
 * screen; any other outcome keeps it open with a toast.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.adapter.ImageSelectAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.UploadFileEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class CommentActivity extends QyBaseActivity implements View.OnClickListener {
    private RelativeLayout re_title_bar;
    private ImageView btn_back,btn_submit;
    private TextView tv_title;
    private EditText et_content;
    private ScaleRatingBar rating_bar;
    /**
     * Holds the latest rating from the bar, kept in sync by the change listener; submit sends it
     * doubled, so the server's scale is twice the bar's.
     */
    private float star;
    private QyRecyclerView recycler;
    private ImageSelectAdapter adapter;
    private String orderId,orderNo,shopId,type;
    private NetWorkManager mNetWorkManager;

    @Override
    protected void initView(Bundle savedInstanceState) {
        btn_back = findViewById(R.id.btn_back);
        tv_title = findViewById(R.id.tv_title);
        btn_submit = findViewById(R.id.btn_submit);
        tv_title.setText("评价");
        et_content = findViewById(R.id.et_content);
        re_title_bar = findViewById(R.id.re_title_bar);
        rating_bar = findViewById(R.id.rating_bar);
        setOffsetView(re_title_bar,true);
        setStateBarStyle(R.color.colorAppTheme,true);
        recycler = findViewById(R.id.recycler);
        // The adapter holds the locally chosen image paths, which submit reads through
        // getLocalImageList to decide whether an upload is needed.
        adapter = new ImageSelectAdapter(this,getSupportFragmentManager(), recycler, 3,6);
        recycler.setAdapter(adapter);
        adapter.setBtnIcon(R.drawable.btn_sc,R.drawable.icon_tjtp);
        orderId = getIntent().getStringExtra("orderId");
        orderNo = getIntent().getStringExtra("orderNo");
        shopId = getIntent().getStringExtra("shopId");
        type = getIntent().getStringExtra("type");
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Starts at full marks, shown on the bar, so a user who never touches it submits a 5-star rating.
        star = 5;
        rating_bar.setRating(star);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        rating_bar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {
                // Fires for user and programmatic changes alike, since fromUser is ignored.
                star = rating;
            }
        });
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit(){
        // Text of only whitespace counts as empty after the trim, so it is rejected before any
        // request is built.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)){
            ToastUtils.showToast("内容不能为空", 1);
            return;
        }
        // Declared final because the upload step's function adds the images entry to this same map
        // after the upload returns.
        final HashMap params = new HashMap<>();
        params.put("content",content);
        params.put("orderId",orderId);
        params.put("orderNo",orderNo);
        params.put("shopId",shopId);
        // Concatenating the doubled float gives decimal text: 3.5 stars becomes "7.0", and the
        // default 5 becomes "10.0".
        params.put("star",(star*2)+"");
        // Maps the screen's kind to the server's: member to spu, setMeal and activityMeal both to
        // setMail, and unLine to shop; any other value leaves type out of the request.
        if (type.equals("member")){
            params.put("type","spu");
        }else if (type.equals("setMeal")){
            params.put("type","setMail");
        }else if (type.equals("unLine")){
            params.put("type","shop");
        }else if (type.equals("activityMeal")){
            params.put("type","setMail");
        }
        final PersonalInterface personal = mNetWorkManager.retrofit.create(PersonalInterface.class);
        Observable<SubmitEntity> observable = null;
        if (adapter.getLocalImageList().size()>0){
            // 先上传图片，再带上图片结果提交评价
            RequestBody requestBody = getFileBody(adapter.getLocalImageList());
            // flatMap chains the calls: saveComment is only made once the upload emits its
            // response, and an upload error reaches onError without saving.
            observable = personal.multipartUploadFile(requestBody).subscribeOn(Schedulers.io()).flatMap(new Function<UploadFileEntity, ObservableSource<SubmitEntity>>() {
                @Override
                public ObservableSource<SubmitEntity> apply(UploadFileEntity uploadFileEntity) throws Exception {
                    params.put("images",uploadFileEntity.getData());
                    return personal.saveComment(params);
                }
            });
        }else {
            observable = personal.saveComment(params);
        }
        // Network work runs on the io scheduler while callbacks arrive on the main thread, which
        // they need in order to touch views and toasts.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // showSubmit opens the submitting state as soon as the request starts; its
                // callback runs when closeSubmit reports the outcome, and only a success sets
                // result 132 and goes back.
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSuccess) {
                        if (isSuccess){
                            setResult(132);
                            onBackPressed();
                        }
                    }
                });
            }

            @Override
            public void onNext(SubmitEntity entity) {
                // Refresh events are posted before closing, so open order lists reload the
                // reviewed order.
                if (entity.getStatus() == 200){
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ONLINE_ORDER));
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                    closeSubmit(true);
                }else {
                    ToastUtils.showToast(entity.getMsg(), 1);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport or parsing failures show a generic network tip and close as failed,
                // leaving the form filled for another try.
                ToastUtils.showToast(R.string.network_error_tip, 1);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private RequestBody getFileBody(List<String> data) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String path: data) {
            File file = new File(path);
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("uploadFile", file.getName(), imageBody);
        }

        return builder.build();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_comment;
    }
}
