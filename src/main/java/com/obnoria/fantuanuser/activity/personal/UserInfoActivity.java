/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday, plus links to
 * account management and logout. On start the screen loads the profile from the server and fills
 * the views. Each edit is first shown locally and then saved by posting a one-key map to the same
 * save endpoint; success broadcasts a refresh message on the EventBus. An avatar change first
 * uploads the cropped image and then saves the returned value, chained in one stream. All three
 * network paths report through the base class's loading, content, error and submit states.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.ImageSelectUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.dialog.WarningDialog;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.PersonalEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.UploadFileEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.OptionSelectUtil;
import com.obnoria.fantuanuser.util.TimeFormatUtil;
import com.obnoria.fantuanuser.util.TimeSelect;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.view.GardenImage;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * The profile-editing screen. Views are bound in initView, the sex options and first load are set
 * up in initData, and every row reports to the single onClick switch.
 */
public class UserInfoActivity extends QyBaseActivity implements View.OnClickListener {
    private ImageView im_back;
    private TextView tv_title;
    private LinearLayout ll_user_head, ll_user_name, ll_user_sex, ll_user_birthday, ll_account;/*头像，昵称，性别，生日  账号管理*/
    private GardenImage gd_user_head;
    private TextView tv_user_name, tv_user_sex, tv_user_birthday, tv_logOut; //昵称，性别，生日  退出登陆按钮
    private RelativeLayout re_title_bar, re_root;//标题栏
    /**
     * updateUserHead, updateUserInfo and getPageData all build their service from this manager's
     * Retrofit instance, so it must be set before any of them runs.
     */
    private NetWorkManager mNetWorkManager;   //网络请求管理器
    /**
     * Index order matters: the option picker returns a position, and onOptionsSelect reads the
     * label back from this list by that position.
     */
    private List<String> userSexList = new ArrayList<>();
    /**
     * Set only by setViewData from the loaded profile and handed to the account screen; it stays
     * null if that row is tapped before a successful load.
     */
    private String account;  //账号

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        // The title bar is made translucent under the status bar and then offset, so its content
        // sits below the status bar.
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        ll_user_head = findViewById(R.id.ll_user_head);
        gd_user_head = findViewById(R.id.gd_user_head);
        ll_user_name = findViewById(R.id.ll_user_name);
        re_root = findViewById(R.id.re_root);
        ll_user_sex = findViewById(R.id.ll_user_sex);
        ll_user_birthday = findViewById(R.id.ll_user_birthday);
        tv_logOut = findViewById(R.id.tv_logOut);
        ll_account = findViewById(R.id.ll_account);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_sex = findViewById(R.id.tv_user_sex);
        tv_user_birthday = findViewById(R.id.tv_user_birthday);
        tv_title.setText("基本信息");
        mNetWorkManager = NetWorkManager.getInstance(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The list is filled before the first load and before any tap, so the picker always has
        // both entries, in this order.
        userSexList.add("男");
        userSexList.add("女");
        getPageData();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        ll_user_head.setOnClickListener(this);
        ll_user_name.setOnClickListener(this);
        ll_user_sex.setOnClickListener(this);
        ll_user_birthday.setOnClickListener(this);
        ll_account.setOnClickListener(this);
        tv_logOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.ll_user_name:  //点击昵称
                Bundle nameBundle = new Bundle();
                nameBundle.putString("content", tv_user_name.getText().toString());
                nameBundle.putInt("request_code", 100);
                // The same code 100 is put in the bundle and used as the request code. The
                // callback accepts the result only when both the request and result codes are 100
                // and data is present, so a cancelled edit leaves the name unchanged.
                mystartActivityForResult(TxtEditActivity.class, nameBundle, 100, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        if (data != null && 100 == requestCode && resultCode == 100) {
                            tv_user_name.setText(data.getStringExtra("value"));
                            updateUserInfo("nickname", data.getStringExtra("value"));
                        }
                    }
                });
                break;
            case R.id.ll_user_sex:  //点击性别
                OptionSelectUtil.Show3(this, re_root, "请选择性别", userSexList, tv_user_sex, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // The label is mapped to the server's numeric code: "女" is sent as "0" and
                        // anything else as "1". For example, picking position 0 reads "男" and
                        // sends "1".
                        String sex = userSexList.get(options1);
                        tv_user_sex.setText(sex);
                        if (sex.equals("女")) {
                            updateUserInfo("sex", "0");
                        } else {
                            updateUserInfo("sex", "1");
                        }
                    }
                });
                break;
            case R.id.ll_user_birthday://点击生日
                // The chosen date is shown as yyyy-MM-dd but sent as yyyy/MM/dd. For example, 5
                // May 1990 is shown as "1990-05-05" and saved as "1990/05/05".
                TimeSelect.Show1(this, re_root, 2, "请选择生日", tv_user_birthday, "yyyy-MM-dd", new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String birthday = TimeFormatUtil.date2string(date, "yyyy/MM/dd");
                        tv_user_birthday.setText(TimeFormatUtil.date2string(date, "yyyy-MM-dd"));
                        updateUserInfo("birthday", birthday);
                    }
                });
                break;
            case R.id.ll_account:  //账号管理
                Bundle bundle = new Bundle();
                bundle.putString("account", account);
                mystartActivity(UpdateAccountActivity.class, bundle);
                break;
            case R.id.tv_logOut://退出登陆
                // Logout is refused with a toast when no user is cached. Otherwise it waits for
                // confirmation in the warning dialog.
                if (!UserInfoCacheUtil.isLogin()) {
                    ToastUtils.showToast("你还没有登录",1);
                    return;
                }
                WarningDialog.Show(this, "系统提示", "是否退出登陆?", new WarningDialog.OnEventListener() {
                    @Override
                    public void onEvent() {
                        // The cache is cleared first, then MainActivity is started, then this
                        // screen is closed, so the user comes back to the main screen signed out.
                        UserInfoCacheUtil.logOut(UserInfoActivity.this);
                        mystartActivity(MainActivity.class);
                        onBackPressed();
                    }
                });
                break;
            case R.id.ll_user_head:
                ImageSelectUtil.selectSingleImage(this, getSupportFragmentManager(), true, true, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            // Only the first selected item is used, and it is the cropped file
                            // path, because the selector is asked for a single image.
                            updateUserHead(result.get(0).getCutPath());
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onRetry() {
        getPageData();
    }

    private MultipartBody.Part getFilePart(String path) {
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData("uploadFile", file.getName(), requestFile);
    }

    //更新头像
    private void updateUserHead(String filePath) {
        // Two requests run in sequence: the upload reply's data is used as the "headImg" value of
        // the save request. If the upload fails, the save is never made and onError handles both
        // cases.
        PersonalInterface personal = mNetWorkManager.retrofit.create(PersonalInterface.class);
        personal.uploadFile(getFilePart(filePath))
                .subscribeOn(Schedulers.io())   //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程中执行
                .flatMap(new Function<UploadFileEntity, ObservableSource<SubmitEntity>>() {
                    @Override
                    public ObservableSource<SubmitEntity> apply(UploadFileEntity uploadFileEntity) throws Exception {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("headImg", uploadFileEntity.getData());
                        // The inner save is pushed back onto the io scheduler. The preceding
                        // observeOn moves apply onto the main thread, so without this the save
                        // request would be subscribed from there.
                        return personal.savePersonal(map).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程中执行
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The avatar view is switched to the local file only inside this submit
                        // callback and only when it reports success. A failed save therefore keeps
                        // the old image.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean success) {
                                if (success) {
                                    ImageLoad.showImage(UserInfoActivity.this, gd_user_head, R.drawable.icon_mrtx, R.drawable.icon_mrtx, filePath);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity result) {
                        // Status 200 is the only success code. Any other status shows the server's
                        // message and closes the submit state as failed, without broadcasting.
                        if (result.getStatus() == 200) {
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                            closeSubmit(true);
                        } else {
                            ToastUtils.showToast(result.getMsg(),1);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip,1);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //更新昵称  性别  生日
    private void updateUserInfo(String key, String value) {
        // Saves a single field per call. The key is one of "nickname", "sex" or "birthday", and
        // the value is already in the server's format. The view was updated before this call, so
        // on failure it keeps showing the new value.
        PersonalInterface personal = mNetWorkManager.retrofit.create(PersonalInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        personal.savePersonal(map).subscribeOn(Schedulers.io())   //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showSubmit();
            }

            @Override
            public void onNext(SubmitEntity result) {
                if (result.getStatus() == 200) {
                    // Other screens listening for REFRESH_PERSONAL reload the profile; the
                    // broadcast is sent only after the server accepts the change.
                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                    closeSubmit(true);
                } else {
                    ToastUtils.showToast(result.getMsg(),1);
                    closeSubmit(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(R.string.network_error_tip,1);
                closeSubmit(false);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void getPageData() {
        PersonalInterface personal = mNetWorkManager.retrofit.create(PersonalInterface.class);
        personal.getPersonal()
                .subscribeOn(Schedulers.io())   //请求在新的线程中执行
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程中执行
                .subscribe(new Observer<PersonalEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Loading is shown as soon as the request is subscribed, before any reply.
                        showLoading();
                    }

                    @Override
                    public void onNext(PersonalEntity result) {
                        // Content is shown for any reply, including a non-200 status, which only
                        // adds a toast. Only a transport error switches the screen to the
                        // network-error state that onRetry leaves.
                        showContent();
                        if (result.getStatus() == 200) {
                            setViewData(result.getData());
                        } else {
                            ToastUtils.showToast(result.getMsg(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip,1);
                        showNetWorkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 显示数据
     */
    private void setViewData(PersonalEntity.DataBean data) {
        if (data == null) return;
        account = data.getAccount();
        // The server returns a relative image path, so it is prefixed with the API host before
        // loading, with the default avatar used as both placeholder and error image.
        ImageLoad.showImage(this, gd_user_head, R.drawable.icon_mrtx, R.drawable.icon_mrtx, Api.HOST + data.getHeadImg());
        tv_user_name.setText(TextUtils.isEmpty(data.getNickname()) ? "" : data.getNickname());
        // Only sex 1 shows "男"; every other value, including 0, shows "女". This matches the codes
        // sent by the sex picker.
        if (data.getSex() == 1) {
            tv_user_sex.setText("男");
        } else {
            tv_user_sex.setText("女");
        }
        if (!TextUtils.isEmpty(data.getBirthday())) {
            // The time part after the last space is cut off, so "1990-05-05 00:00:00" shows as
            // "1990-05-05". An empty birthday leaves the view as it was.
            tv_user_birthday.setText(data.getBirthday().substring(0, data.getBirthday().lastIndexOf(" ")));
        }
    }

}
