/*
 * Shows HTML or a web page in a WebView under a title bar, with the source chosen by intent
 * extras. initView reads the extras and sets up the WebView. initData then renders inline content
 * directly when it is present; otherwise it branches on the type extra, either fetching HTML from
 * the system-params endpoint by code key or loading the url extra. Fetched HTML is kept in the
 * content field, so callBack can collect every image URL from it and open a gallery. onRetry
 * repeats only the type branch.
 */
package com.obnoria.fantuanuser.activity.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.activity.ShowImageActivity;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.util.WebViewUtil;
import com.obnoria.fantuanuser.view.LollipopFixedWebView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

public class WebActivity extends QyBaseActivity implements WebViewUtil.WebViewCallBackLisener, View.OnClickListener {
    private RelativeLayout re_title_bar;
    private ImageView im_back;
    private TextView tv_title;

    private LollipopFixedWebView web_view;

    private String content;
    private String title;
    private String type;
    private String url;

    private NetWorkManager mNetWorkManager;

    /**
     * Intent extra keys read in initView, so callers must put their values under exactly these
     * names. In initData, a non-empty CONTENT_KEY value overrides TYPE_KEY and URL_KEY.
     */
    public static final String CONTENT_KEY = "content";
    public static final String TITLE_KEY = "title";
    public static final String TYPE_KEY = "type_key";
    public static final String URL_KEY = "url";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        web_view = findViewById(R.id.web_view);

        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);

        // The WebView is set up before any content is loaded, and this activity is registered as
        // its WebViewCallBackLisener. callBack treats its argument as one of the page's image
        // URLs.
        WebViewUtil.initView(web_view, this);

        content = getIntent().getStringExtra(CONTENT_KEY);
        title = getIntent().getStringExtra(TITLE_KEY);
        type = getIntent().getStringExtra(TYPE_KEY);
        url = getIntent().getStringExtra(URL_KEY);
        // With no title extra, the title view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Inline content wins: when the content extra is non-empty, type and url are ignored and
        // no request is made.
        if (!TextUtils.isEmpty(content)) {
            WebViewUtil.InitData(web_view, content);
            return;
        }

        // A missing or unknown type leaves the WebView empty and shows no loading state. Each of
        // the four code keys is sent unchanged as the request parameter. "hyperlinks" loads url
        // directly and calls showContent first, because no loading state came before it.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "userAboutUs":
                    getSystemParams("userAboutUs");
                    break;
                case "userAgreement":
                    getSystemParams("userAgreement");
                    break;
                case "userPrivacyProtocol":
                    getSystemParams("userPrivacyProtocol");
                    break;
                case "userSettledIn":
                    getSystemParams("userSettledIn");
                    break;
                case "hyperlinks":
                    showContent();
                    WebViewUtil.InitDataByUrl(web_view, url);
                    break;
            }
        }
    }

    /**
     * Requests the HTML stored under codeKey on an IO thread and handles the reply on the main
     * thread. The loading state appears on subscribe. Status 200 switches to content and renders
     * getData().getCodeValue(). Any other status toasts the server message and shows the error
     * state. A transport failure shows the network-error state, from which onRetry can run the
     * same request again.
     */
    private void getSystemParams(String codeKey){
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .systemParams(codeKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SystemParamsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SystemParamsEntity systemParamsEntity) {
                        if(systemParamsEntity.getStatus() == 200){
                            showContent();
                            // Kept in the field so that later taps in callBack search this same
                            // HTML for image URLs.
                            content = systemParamsEntity.getData().getCodeValue();
                            WebViewUtil.InitData(web_view, content);
                        }else{
                            ToastUtils.showToast(systemParamsEntity.getMsg(), 1);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        showNetWorkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the gallery list from every image URL found in the current content and opens it at
     * the tapped URL. Example: with images [a, b, c] and url b, current becomes 1. If url is not
     * in the list, the gallery opens at index 0. With duplicate URLs, the first match is used
     * because the loop breaks.
     */
    @Override
    public void callBack(String url) {
        List<String> list = Arrays.asList(WebViewUtil.getImageUrlsFromHtml(content));
        int current = 0;
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).equals(url)){
                current = i;
                break;
            }
        }
        ShowImageActivity.Show(this, list, current);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Repeats the type-based dispatch from initData without the content check, so a retry after a
     * failed fetch requests the same code key again.
     */
    @Override
    public void onRetry() {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "userAboutUs":
                    getSystemParams("userAboutUs");
                    break;
                case "userAgreement":
                    getSystemParams("userAgreement");
                    break;
                case "userPrivacyProtocol":
                    getSystemParams("userPrivacyProtocol");
                    break;
                case "userSettledIn":
                    getSystemParams("userSettledIn");
                    break;
                case "hyperlinks":
                    showContent();
                    WebViewUtil.InitDataByUrl(web_view, url);
                    break;
            }
        }
    }
}
