/*
 * Form for adding or editing a delivery address. A defaultAddress extra switches it to edit mode:
 * fields and coordinates are prefilled, and its id is sent so the save targets that record.
 * Coordinates, the area line and a starting detail line come from the map screen opened by the
 * area row, returned under request and result code 180. Submit checks name, phone, coordinates and
 * detail in that order, posts the map to addressSave, and on status 200 finishes with result 134.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.verify.UserVerify;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.map.LocationMapActivity;
import com.obnoria.fantuanuser.entity.AddressListEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class EditAddressActivity extends QyBaseActivity implements View.OnClickListener {
    private ImageView im_back;
    private TextView tv_submit,tvArea;
    private LinearLayout ll_area;
    private EditText et_user_name,et_phone,et_address;
    private RelativeLayout re_title_bar;
    /**
     * Null when the screen was opened to add a new address; otherwise it is the record being
     * edited.
     */
    private AddressListEntity.DataBean defaultAddress;
    private NetWorkManager mNetWorkManager;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle(R.color.colorAppTheme,true);
        re_title_bar = findViewById(R.id.re_title_bar);
        setOffsetView(re_title_bar,true);
        tvArea = findViewById(R.id.tvArea);
        defaultAddress = (AddressListEntity.DataBean) getIntent().getSerializableExtra("defaultAddress");

        im_back = findViewById(R.id.im_back);
        tv_submit = findViewById(R.id.tv_submit);
        ll_area = findViewById(R.id.ll_area);
        et_user_name = findViewById(R.id.et_user_name);
        et_phone = findViewById(R.id.et_phone);
        et_address = findViewById(R.id.et_address);
        mNetWorkManager = NetWorkManager.getInstance(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (defaultAddress!=null){
            et_user_name.setText(defaultAddress.getLinkMan());
            et_phone.setText(defaultAddress.getLinkPhone());
            et_address.setText(defaultAddress.getDetail());
            tvArea.setText(defaultAddress.getAddress());
            // Copying the stored coordinates lets an edit pass the coordinate check without
            // reopening the map.
            lat = defaultAddress.getLat();
            lon = defaultAddress.getLon();
        }

    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_area.setOnClickListener(this);
    }

    /**
     * Coordinates as strings, set only by the prefill or the map callback; submit refuses to send
     * while either is empty.
     */
    private String lat, lon;

    @Override
    public void onRetry() {

    }


    private void submit(){
        String name = et_user_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String detail = et_address.getText().toString().trim();
        String address = tvArea.getText().toString().trim();
        // Each check toasts and returns at the first failure, so only one message shows per tap.
        if (TextUtils.isEmpty(name)){
            ToastUtils.showToast("名称不能为空", 1);
            return;
        }
        if (TextUtils.isEmpty(phone)){
            ToastUtils.showToast("手机号不能为空", 1);
            return;
        }
        // 手机号或带区号的固定电话
        if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$",phone)){
            ToastUtils.showToast("手机号格式错误", 1);
            return;
        }
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)){
            ToastUtils.showToast("你还没有在地图选取地址", 1);
            return;
        }
        if (TextUtils.isEmpty(detail)){
            ToastUtils.showToast("地址不能为空", 1);
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        // Only an edit sends id; a new address goes out with no record id.
        if (defaultAddress!=null){
            map.put("id",defaultAddress.getId());
        }

        map.put("linkPhone",phone);
        map.put("linkMan",name);
        map.put("detail",detail);
        map.put("linkPhone",phone);
        map.put("lat",lat);
        map.put("lon",lon);
        // address is the area text shown in tvArea, taken from the map's pca extra or from the
        // prefill.
        map.put("address",address);
        Log.v("map","上传地址"+map.toString());
        PersonalInterface personal = mNetWorkManager.retrofit.create(PersonalInterface.class);
        personal.addressSave(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSuccess) {
                        if (isSuccess){
                            // Result 134 is set before going back, so the caller can tell a saved
                            // address from a plain back press.
                            setResult(134);
                            onBackPressed();
                        }
                    }
                });
            }

            @Override
            public void onNext(SubmitEntity submitEntity) {
                // Any status other than 200 keeps the screen open and shows the server's message.
                if (submitEntity.getStatus() == 200){
                    closeSubmit(true);
                }else {
                    closeSubmit(false);
                    ToastUtils.showToast(submitEntity.getMsg(), 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures close the submitting state as failed, so the form stays open for
                // another try.
                closeSubmit(false);
                ToastUtils.showToast(R.string.network_error_tip, 1);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                submit();
                break;
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.ll_area:
                // The callback acts only when both the request and result codes are 180 and data
                // is present; a map closed without data leaves all fields unchanged.
                mystartActivityForResult(LocationMapActivity.class, 180, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if (data != null && requestCode == 180 && resultCode == 180) {
                            lat = data.getStringExtra("lat");
                            // The map returns longitude under the lng key.
                            lon = data.getStringExtra("lng");
                            tvArea.setText(data.getStringExtra("pca"));
                            // The map's address replaces whatever detail the user typed, and the
                            // cursor moves to its end for further editing.
                            et_address.setText(data.getStringExtra("address"));
                            et_address.setSelection(et_address.getText().toString().length());
                        }
                    }
                });
                break;
        }
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_edit_address;
    }
}
