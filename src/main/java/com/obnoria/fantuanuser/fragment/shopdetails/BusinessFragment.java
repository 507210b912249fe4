/*
 * Shows a shop's notice text and HTML detail content, both filled in when an EventBus ShopInfoMsg
 * with action 100 arrives after initView has registered the fragment. The prepared HTML is kept in
 * content and loaded into the web view through WebViewUtil, which also gets this fragment as its
 * callback. When the callback reports a URL, the same stored HTML is scanned for image URLs so a
 * full-screen viewer can open at the tapped image.
 */
package com.obnoria.fantuanuser.fragment.shopdetails;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ccys.qyuilib.activity.ShowImageActivity;
import com.ccys.qyuilib.base.QyBaseFragment;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.ShopInfoMsg;
import com.obnoria.fantuanuser.util.DetailsUtil;
import com.obnoria.fantuanuser.util.WebViewUtil;
import com.obnoria.fantuanuser.view.LollipopFixedWebView;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BusinessFragment extends QyBaseFragment implements WebViewUtil.WebViewCallBackLisener {

    private LollipopFixedWebView web_view;
    private String content;
    private TextView tv_notice;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_shop_business_layout;
    }

    @Override
    public void onRetry() {
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        web_view = view.findViewById(R.id.web_view);
        WebViewUtil.initView(web_view,this);
        tv_notice = view.findViewById(R.id.tv_notice);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Subscribe
    public void OnEvent(ShopInfoMsg msg){
        switch (msg.getAction()){
            case 100:
                if (TextUtils.isEmpty(msg.getNotice())){
                    tv_notice.setVisibility(View.GONE);
                }else {
                    tv_notice.setVisibility(View.VISIBLE);
                    tv_notice.setText(msg.getNotice());
                }
                // A null or empty content becomes "" without going through DetailsUtil.getDetails.
                // callBack later scans this stored string for images, so it has to stay the same
                // HTML the web view was given.
                content = TextUtils.isEmpty(msg.getContent())?"":DetailsUtil.getDetails(msg.getContent());
                WebViewUtil.InitData(web_view,content);
                break;
        }
    }

    @Override
    public void callBack(String url) {
        List<String> imageList = Arrays.asList(WebViewUtil.getImageUrlsFromHtml(content));
        int position = 0;
        for (int i = 0 ;i<imageList.size();i++){
            // The first entry equal to the reported URL sets the start index. For images [a, b, c]
            // and url b, position is 1. If nothing matches, position stays 0 and the viewer opens
            // on the first image.
            if (imageList.get(i).equals(url)){
                position = i;
                break;
            }
        }
        ShowImageActivity.Show(getActivity(), imageList, position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
