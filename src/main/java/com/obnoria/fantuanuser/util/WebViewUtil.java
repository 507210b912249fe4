/*
 * Sets up WebViews for detail pages and reports image taps back to Java. initView enables
 * JavaScript, registers ImageBridge under BRIDGE, and injects HOOK_IMAGES after every page load.
 * Each tap then goes from the page to openImage and on to the listener on the main thread.
 * getImageUrlsFromHtml reads the same src values from the HTML text, so a tapped address can be
 * found in that array.
 */
package com.obnoria.fantuanuser.util;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnoria.fantuanuser.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView set-up for HTML details: loads HTML fragments or URLs and reports taps on images.
 */
public class WebViewUtil {

    /**
     * Group 1 is the src exactly as written, with no trimming.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']*)[\"']",
            Pattern.CASE_INSENSITIVE);

    /**
     * Name of the JS bridge object that the injected script calls.
     */
    private static final String BRIDGE = "imageListener";

    /**
     * Hooks every img of the loaded page. It passes the src attribute as written (not the
     * resolved address), so it matches what getImageUrlsFromHtml reads from the same HTML.
     */
    private static final String HOOK_IMAGES = "(function(){var imgs=document.getElementsByTagName('img');"
            + "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){window." + BRIDGE
            + ".openImage(this.getAttribute('src'));};}})()";

    public interface WebViewCallBackLisener {
        /**
         * The src of the tapped image, on the main thread.
         */
        void callBack(String url);
    }

    public static void initView(WebView webView, WebViewCallBackLisener lisener) {
        WebSettings settings = webView.getSettings();
        // JavaScript is needed both for the injected tap hook and for the bridge calls.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The wide viewport together with overview mode makes pages fit the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        // Detail images may be plain http on an https page.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // The bridge is registered before any load, because the page only sees objects that were
        // added before it loaded.
        webView.addJavascriptInterface(new ImageBridge(lisener), BRIDGE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The hook is attached only to img elements that exist when the page finishes
                // loading. Images added later do not report taps.
                view.evaluateJavascript(HOOK_IMAGES, null);
            }
        });
    }

    /**
     * Shows an HTML fragment or page. Relative addresses resolve against Api.HOST.
     */
    public static void InitData(WebView webView, String html) {
        // The base URL is what makes relative addresses resolve against Api.HOST; a null html is
        // shown as an empty page.
        webView.loadDataWithBaseURL(Api.HOST, html == null ? "" : html, "text/html", "utf-8", null);
    }

    public static void InitDataByUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * The src of every img in html, in document order. Null or no images give an empty array.
     */
    public static String[] getImageUrlsFromHtml(String html) {
        List<String> urls = new ArrayList<>();
        if (html != null) {
            Matcher matcher = IMG_SRC.matcher(html);
            while (matcher.find()) {
                // Values are added in document order, so their indices match the order in which
                // the images appear.
                urls.add(matcher.group(1));
            }
        }
        return urls.toArray(new String[0]);
    }

    /**
     * JS calls arrive on a WebView background thread; the callback is moved to the main thread.
     */
    private static class ImageBridge {
        private final WebViewCallBackLisener lisener;
        /**
         * The Handler is tied to the main looper, whatever thread builds the bridge.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        ImageBridge(WebViewCallBackLisener lisener) {
            this.lisener = lisener;
        }

        /**
         * Without this annotation, the page's script cannot see the method.
         */
        @JavascriptInterface
        public void openImage(final String src) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lisener.callBack(src);
                }
            });
        }
    }
}
