/*
 * Collects a business cooperation request (contact name, phone, shop name, map-picked location and
 * address) and posts it to the server. Clicks on the back icon, the submit button and the area row
 * all go through onClick. The area row opens a map screen whose result fills lat, lon, the area
 * text and the address field. submit() checks the fields in a fixed order, builds a parameter map
 * and sends it through the joinShopInfo call of a Retrofit service, showing a submit state while
 * the request runs; when that state ends with true, the activity sets a result code and closes.
 */
package com.obnoria.fantuanuser.activity.mine;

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
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class BusinessCooperationActivity extends QyBaseActivity implements View.OnClickListener {

    private RelativeLayout re_title_bar;
    private TextView tvArea;
    private ImageView im_back;
    private TextView tv_submit;
    private LinearLayout ll_area;
    private EditText et_user_name;
    private EditText et_phone;
    private EditText et_address;
    private EditText et_shop;
    /**
     * Latitude and longitude as strings; they stay null until a map result arrives, so submit()
     * refuses to send before a location is picked.
     */
    private String lat;
    private String lon;
    private NetWorkManager mNetWorkManager;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_business_cooperation;
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle(R.color.colorAppTheme, true);
        re_title_bar = findViewById(R.id.re_title_bar);
        setOffsetView(re_title_bar, true);
        tvArea = findViewById(R.id.tvArea);
        im_back = findViewById(R.id.im_back);
        tv_submit = findViewById(R.id.tv_submit);
        ll_area = findViewById(R.id.ll_area);
        et_user_name = findViewById(R.id.et_user_name);
        et_phone = findViewById(R.id.et_phone);
        et_address = findViewById(R.id.et_address);
        et_shop = findViewById(R.id.et_shop);
        // Shared network helper whose retrofit instance creates the service used in submit().
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_area.setOnClickListener(this);

    }

    /**
     * The first failed check shows a toast and returns, so one tap shows at most one message; the
     * request goes out only when every check passes.
     */
    private void submit() {
        String username = et_user_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        String area = tvArea.getText().toString().trim();
        String shop_name = et_shop.getText().toString().trim();


        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast("名称不能为空", 1);
            return;

        }

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("手机号不能为空", 1);
            return;

        }


        // Accepts either an 11-digit mobile number whose first digit is 1 and second is 3-9, such
        // as 13812345678, or a landline of 0, two or three digits, a hyphen and seven or eight
        // digits, such as 010-12345678.
        if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)) {
            ToastUtils.showToast("手机号格式错误", 1);
            return;
        }

        // lat and lon are set only by the map callback in onClick, so typing an address by hand
        // does not pass this check.
        if (TextUtils.isEmpty(lat)||TextUtils.isEmpty(lon)) {
            ToastUtils.showToast("你还没有在地图选取地址", 1);
            return;

        }



        if (TextUtils.isEmpty(shop_name)) {
            ToastUtils.showToast("商家名称不能为空", 1);
            return;

        }
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showToast("地址不能为空", 1);
            return;

        }

        HashMap<String, String> map = new HashMap<>();
        map.put("account", phone);
        map.put("username", username);
        // The picked area text is prefixed to the street address with no separator, so area "A"
        // and address "B" are sent as "AB".
        map.put("address", area + address);
        map.put("lat", lat);
        map.put("lon", lon);
        map.put("name", shop_name);
        Log.v("map","商务合作"+map.toString());

        // The request runs on an IO thread and its callbacks run on the main thread, where views
        // and toasts are touched.
        mNetWorkManager
                .retrofit
                .create(PersonalInterface.class)
                .joinShopInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // When this listener receives true, result code 134 is set for the calling
                        // screen and the activity closes; false leaves the form open for another
                        // try.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack( boolean result) {
                                if (result) {
                                    setResult(134);
                                    onBackPressed();
                                }


                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        // Only status 200 counts as success; any other status ends the submit
                        // state with false and shows the server's message.
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), 1);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure ends the submit state with false and shows
                        // the generic network error toast.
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
            case R.id.ll_area://选择区域
                // Opens the map picker with request code 180; the callback takes values only when
                // data is present and the picker also returns 180 as its result code.
                mystartActivityForResult(LocationMapActivity.class, 180, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if (data == null) return;

                        if (requestCode == 180 && requestCode == resultCode) {
                            // The longitude is read from the "lng" extra, while submit() sends it
                            // under the "lon" key.
                            lat = data.getStringExtra("lat");
                            lon = data.getStringExtra("lng");
                            tvArea.setText(data.getStringExtra("pca"));
                            et_address.setText(data.getStringExtra("address"));
                            // Puts the cursor at the end of the filled-in address so further
                            // typing appends to it.
                            et_address.setSelection(et_address.getText().toString().length());

                        }
                    }
                });

                break;
        }
    }
}
