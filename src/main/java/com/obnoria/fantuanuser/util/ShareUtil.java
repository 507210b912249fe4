/*
 * Shares content through the ShareSDK framework to QQ, QQ Zone, WeChat chat and WeChat Moments,
 * and opens a one-key share panel for a local image. Each platform method fills a
 * Platform.ShareParams from its arguments, looks the platform up by name, attaches a listener and
 * calls share. Every listener's onError shows a toast on the main thread saying the app is not
 * installed. Success and cancel are ignored, apart from a log line for Moments. The methods keep
 * no state between calls.
 */
package com.obnoria.fantuanuser.util;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ccys.qyuilib.base.QyBaseApplication;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.FApplication;

import java.util.HashMap;

/**
 * 第三方分享
 */
public class ShareUtil {

    /*
     * 分享到QQ
     */
    public static void ShareQQ(String title,String url,String content,String imgurl){
        // Only non-empty arguments are set, so an empty title, link, text or image URL is simply
        // left out of the share.
        Platform.ShareParams sp=new Platform.ShareParams();
        if (!TextUtils.isEmpty(title)) {
            sp.setTitle(title);
        }
        if (!TextUtils.isEmpty(url)) {
            sp.setTitleUrl(url); // 标题的超链接
        }
        // Text is cut to its first 30 characters, so a 45-character content keeps characters
        // 0..29. Content of 30 characters or fewer goes through whole.
        if (!TextUtils.isEmpty(content)) {
            if (content.length()>30){
                sp.setText(content.substring(0,30));
            }else {
                sp.setText(content);
            }
        }
        if (!TextUtils.isEmpty(imgurl)) {
            sp.setImageUrl(imgurl);//网络图片rul
        }

        //创建Platform对象
        Platform qq= ShareSDK.getPlatform(QQ.NAME);
        // The listener is attached before share is called, so it receives the outcome of this
        // share.
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // A Handler on the application's main looper moves the toast onto the UI thread,
                // whatever thread reports the error.
                new Handler(QyBaseApplication.getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("未安装QQ", 1);
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        qq.share(sp);
    }

    /*
     * 分享到QQ空间
     */
    public static void ShareQZone(String title,String url,String content,String imgurl){
        Platform.ShareParams sp=new Platform.ShareParams();
        // Share type 4 is also set for both WeChat targets, but not in ShareQQ.
        sp.setShareType(4);
        if (!TextUtils.isEmpty(title)) {
            sp.setTitle(title);
        }
        if (!TextUtils.isEmpty(url)) {
            sp.setTitleUrl(url); // 标题的超链接
        }
        if (!TextUtils.isEmpty(content)) {
            if (content.length()>30){
                sp.setText(content.substring(0,30));
            }else {
                sp.setText(content);
            }
        }
        if (!TextUtils.isEmpty(imgurl)) {
            sp.setImageUrl(imgurl);//网络图片rul
        }

        //创建Platform对象
        Platform qzone= ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // The same main-thread toast as for QQ is shown, with the same text.
                new Handler(QyBaseApplication.getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("未安装QQ", 1);
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        qzone.share(sp);
    }

    /*
     * 分享到微信
     */
    public static void ShareWechat(String title,String url,String content,String imgurl){
        // Each argument is logged under the tag map before the share is built.
        Log.v("map","url="+url);
        Log.v("map","title="+title);
        Log.v("map","content="+content);
        Log.v("map","imagurl="+imgurl);
        Platform.ShareParams sp=new Platform.ShareParams();
        sp.setShareType(4);
        // Unlike in the QQ methods, title and web URL are set even when they are null or empty.
        sp.setTitle(title);
        if (!TextUtils.isEmpty(content)) {
            if (content.length()>30){
                sp.setText(content.substring(0,30));
            }else {
                sp.setText(content);
            }
        }
        if (!TextUtils.isEmpty(imgurl)) {
            sp.setImageUrl(imgurl); //网络图片rul(需要网络权限)
        }
        sp.setUrl(url); //网页地址

        //创建Platform对象
        Platform wx=ShareSDK.getPlatform(Wechat.NAME);
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                new Handler(QyBaseApplication.getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("未安装微信", 1);
                    }
                });
                // Besides the toast, the error itself is logged, on the thread that called
                // onError.
                Log.v("map", "错误===" + throwable.toString());
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        //执行分享
        wx.share(sp);
    }

    /*
     * 一键分享本地图片
     */
    public static void ShareWechat(String imagePath){
        Log.v("map","imagpath="+imagePath);

        // Opens ShareSDK's one-key share panel with the application context from FApplication. An
        // empty path leaves the image unset.
        OnekeyShare oks = new OnekeyShare();
        if (!TextUtils.isEmpty(imagePath)) {
            oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
        }
        oks.show(FApplication.getContext());
    }

    /*
     * 分享到微信朋友圈
     */
    public static void ShareWechatMoments(String title,String url,String content,String imgurl){
        Platform.ShareParams sp=new Platform.ShareParams();
        sp.setShareType(4);
        // Takes the same parameters as the URL-based ShareWechat, with the same rules, but sends
        // them to the Moments platform instead of chat.
        sp.setTitle(title);
        if (!TextUtils.isEmpty(content)) {
            if (content.length()>30){
                sp.setText(content.substring(0,30));
            }else {
                sp.setText(content);
            }
        }
        if (!TextUtils.isEmpty(imgurl)) {
            sp.setImageUrl(imgurl); //网络图片rul(需要网络权限)
        }
        sp.setUrl(url); //网页地址

        //创建Platform对象
        Platform wx=ShareSDK.getPlatform(WechatMoments.NAME);
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
                // On success the returned map is logged; the user gets no other feedback.
                Log.e("===","===空间成功=="+map.toString());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                new Handler(QyBaseApplication.getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("未安装微信", 1);
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        //执行分享
        wx.share(sp);
    }
}
