/*
 * Collects complaint text and optional local images for the shop whose id arrives in the "id"
 * extra, then submits them. submit checks the text and builds a form map. With no images it saves
 * the map directly. With images it first uploads them as one multipart request, then uses flatMap
 * to chain the save onto the upload result. The submit state opened in onSubscribe is closed by
 * onNext or onError. The callback given to showSubmit leaves the screen only when it receives
 * true.
 */
package com.obnoria.fantuanuser.activity.life;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ccys.qyuilib.adapter.ImageSelectAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.UploadFileEntity;
import com.obnoria.fantuanuser.network.HomeInterface;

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

public class ComplaintActivity extends QyBaseActivity implements View.OnClickListener {
    private RelativeLayout re_title_bar;
    private ImageView btn_back;
    private EditText et_content;
    private ImageView btn_submit;
    private QyRecyclerView recycler;

    private ImageSelectAdapter adapter;

    private String id;

    private NetWorkManager mNetWorkManager;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_complaint;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarStyle(R.color.colorAppTheme, true);
        setOffsetView(re_title_bar, true);
        btn_back = findViewById(R.id.btn_back);
        et_content = findViewById(R.id.et_content);
        btn_submit = findViewById(R.id.btn_submit);
        recycler = findViewById(R.id.recycler);
        // The adapter holds the locally chosen image paths, which submit reads through
        // getLocalImageList.
        adapter = new ImageSelectAdapter(this, getSupportFragmentManager(), recycler, 3, 6);
        recycler.setAdapter(adapter);
        mNetWorkManager = NetWorkManager.getInstance(this);
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // The text is trimmed first, so input of only whitespace is rejected the same way as empty
        // input.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("内容不能为空", 1);
            return;
        }

        // Form fields for complaintSave. The map is local to this call, so each submit starts from
        // only content and shopId, and "images" is added only on the upload path.
        HashMap<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("shopId", id);

        HomeInterface homeInterface = mNetWorkManager.retrofit.create(HomeInterface.class);

        // Upload the selected images first, then save the complaint with the returned image data
        Observable<SubmitEntity> observable = null;
        // No images: a single save request. With images: the save starts only after the upload
        // emits its response, so a failed upload skips the save and goes straight to onError.
        if (adapter.getLocalImageList().size() <= 0) {
            observable = homeInterface.complaintSave(map);
        } else {
            observable = homeInterface.multipartUploadFile(getFileBody(adapter.getLocalImageList()))
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<UploadFileEntity, ObservableSource<SubmitEntity>>() {
                        @Override
                        public ObservableSource<SubmitEntity> apply(UploadFileEntity uploadFileEntity) throws Exception {
                            // The data returned by the upload goes into the same map under
                            // "images" before the save request is built from it.
                            map.put("images", uploadFileEntity.getData());
                            return homeInterface.complaintSave(map);
                        }
                    });
        }
        // subscribeOn keeps the network calls off the main thread. observeOn moves the results to
        // the main thread, because the handlers touch the UI.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Only a true result closes the activity. On false the form stays filled
                        // in, so the user can try again.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean result) {
                                if(result){
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        // A status of 200 closes the submit state with success. Any other status
                        // closes it with failure and toasts the server's message.
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Covers transport failures of both the upload and the save. The exception
                        // is logged under the tag "map".
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private RequestBody getFileBody(List<String> fileUrls) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (String filePath : fileUrls) {
            File file = new File(filePath);

            //对其中的File对象创建一个RequestBody;
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);

            //把刚才创建的RequestBody，添加到Builder中；
            builder.addFormDataPart("uploadFile" , file.getName() , fileBody);
        }

        return builder.build();
    }

    @Override
    public void onRetry() {

    }
}
