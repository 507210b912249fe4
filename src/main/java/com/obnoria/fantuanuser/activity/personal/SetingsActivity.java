/*
 * Runs a settings screen that sends taps to the help center, an about page, feedback, a service
 * hotline picker and an app update check, and it shows the installed version name. The hotline
 * comes from the server as the system parameter "userServiceHotline", is split on commas into a
 * list dialog, and a chosen number goes to a call confirmation dialog. The update check runs
 * XUpdate against the server's update-info path only while the permissions in
 * QyPermissionUtil.file_permissions are held, and it requests them first when they are not.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.dialog.CallPhoneDialog;
import com.ccys.qyuilib.permission.QyPermissionCallBackLisener;
import com.ccys.qyuilib.permission.QyPermissionUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.xuexiang.xupdate.XUpdate;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.WebActivity;
import com.obnoria.fantuanuser.dialog.ListDialog;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.update.CustomUpdateParser;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetingsActivity extends QyBaseActivity implements View.OnClickListener {
    private ImageView im_back;
    private TextView tv_title;
    private LinearLayout ll_phone;
    private TextView tv_help;
    private TextView tv_about;
    private TextView tv_feed_back;
    private TextView tv_check_out;
    private TextView tvVersion;

    private NetWorkManager mNetWorkManager;

    @Override
    protected void initView(Bundle savedInstanceState) {
        im_back = findViewById(R.id.im_back);
        setStateBarStyle(R.color.colorAppTheme,true);
        tv_title = findViewById(R.id.tv_title);
        ll_phone = findViewById(R.id.ll_phone);

        tv_title.setText("设置");

        tv_help = findViewById(R.id.tv_help);
        tv_about = findViewById(R.id.tv_about);
        tv_feed_back = findViewById(R.id.tv_feed_back);
        tv_check_out = findViewById(R.id.tv_check_out);
        tvVersion = findViewById(R.id.tvVersion);
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Shows the installed version name, or an empty label if the package lookup fails.
        tvVersion.setText(getVerName(this));
    }

    @Override
    protected void addListener(@Nullable Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        tv_check_out.setOnClickListener(this);
        tv_feed_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_help:
                //{跳转帮助中心}
                mystartActivity(HelpCenterActivity.class);
                break;
            case R.id.tv_about:
                Bundle bundle = new Bundle();
                bundle.putString("title","关于我们");
                bundle.putString("type_key","userAboutUs");
                mystartActivity(WebActivity.class,bundle);
                break;
            case R.id.ll_phone:
                getPhone();
                break;
            case R.id.tv_feed_back:
                // Feedback needs a signed-in user; when checkLogin returns false the feedback
                // screen is not opened.
                if(!UserInfoCacheUtil.checkLogin(this)) return;
                mystartActivity(FeedBackActivity.class);
                break;
            case R.id.tv_check_out:
                // Both branches build the same XUpdate request. The second runs only after the
                // permission request reports granted; a denial shows a toast, and then no update
                // check happens.
                if (QyPermissionUtil.checkPermission(this,QyPermissionUtil.file_permissions)) {
                    XUpdate.newBuild(this)
                            .updateUrl(Api.HOST + "common/userAppUpdateInfo")
                            .updateParser(new CustomUpdateParser(this,true))
                            .update();
                } else {
                    QyPermissionUtil.requestPermission(this, getSupportFragmentManager(), QyPermissionUtil.file_permissions, new QyPermissionCallBackLisener() {
                        @Override
                        public void denied() {
                            ToastUtils.showToast("没有获取到必要权限",1);
                        }

                        @Override
                        public void granted() {
                            XUpdate.newBuild(SetingsActivity.this)
                                    .updateUrl(Api.HOST + "common/userAppUpdateInfo")
                                    .updateParser(new CustomUpdateParser(SetingsActivity.this,true))
                                    .update();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Shows a loading view until the hotline request answers or fails. Both outcomes return to the
     * content view, so a failure is reported only by a toast, and the screen stays usable.
     */
    private void getPhone() {
        PersonalInterface service = mNetWorkManager.retrofit.create(PersonalInterface.class);
        service.systemParams("userServiceHotline")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SystemParamsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SystemParamsEntity entity) {
                        showContent();
                        if (entity.getStatus() == 200) {
                            List<String> phoneList = new ArrayList<>();
                            // codeValue holds one or more numbers separated by commas, so "A,B"
                            // becomes a two-item list. An empty or null value shows nothing, not
                            // even a toast.
                            String hotlines = entity.getData().getCodeValue();
                            if (!TextUtils.isEmpty(hotlines)) {
                                if (hotlines.contains(",")) {
                                    phoneList.addAll(Arrays.asList(hotlines.split(",")));
                                } else {
                                    phoneList.add(hotlines);
                                }

                                // Reached when the value holds only separators: "," splits into an
                                // empty array because String.split drops trailing empty strings,
                                // so the list stays empty.
                                if (phoneList.size() <= 0) {
                                    ToastUtils.showToast("未获取到平台客服电话",1);
                                    return;
                                }

                                // The dialog lists the numbers as returned; choosing one passes it
                                // to CallPhoneDialog.showIos along with the prompt texts.
                                ListDialog.Show(SetingsActivity.this, phoneList, new ListDialog.onItemListener() {
                                    @Override
                                    public void OnClick(String item) {
                                        CallPhoneDialog.showIos(SetingsActivity.this,getSupportFragmentManager(),"系统提示","是否拨打",item);
                                    }
                                });
                            }
                        } else {
                            ToastUtils.showToast(entity.getMsg(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip,1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * @param context 用来寻找当前的包名
     * @return 返回该程序的版本号
     */
    public String getVerName(Context context) {
        // Starts as "" so that a NameNotFoundException yields an empty string rather than null.
        // versionName is read from the installed package's info, looked up with no extra flags.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;

    }

    /**
     * Left empty; the hotline request reports failure by toast and does not rely on a retry.
     */
    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setings;
    }
}
