/*
 * Checks how WebActivity fills its WebView, read back through Robolectric's ShadowWebView: HTML
 * from the "content" extra, a page fetched from the backend by "type_key", or a "url" extra loaded
 * directly. The image bridge is found by the JavaScript name it was registered under and is called
 * by reflection, the way page script would call it, because its class is not visible to the test.
 */
package com.obnoria.fantuanuser.tabs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.WebActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** A8 the web page: passed HTML, a system-code page fetched from the backend, or a URL. */
public class WebTest extends TabsBase {

    /** HTML passed by the caller (a banner's 图文详情); tapping its second image opens the gallery there. */
    @Test
    public void passedContentAndImageTap() throws Exception {
        String html = "<p>新人首单立减10元</p><img src=\"img/a.png\"/><img src=\"img/b.png\"/>";
        WebActivity web = launch(WebActivity.class, new Intent()
                .putExtra("title", "图文详情").putExtra("content", html));
        assertEquals("图文详情", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        // The HTML must reach the WebView exactly as passed, with the relative image paths
        // unchanged.
        assertEquals(html, page.data);

        Object bridge = shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("imageListener");
        Method open = bridge.getClass().getMethod("openImage", String.class);
        // setAccessible lets the call go through even when the bridge's class is not public.
        open.setAccessible(true);
        open.invoke(bridge, "img/b.png");
        // Idling runs any work the bridge posted to the main thread before the started intent is
        // read.
        shadowOf(getMainLooper()).idle();
        Intent gallery = started(web);
        assertEquals("ShowImageActivity", screen(gallery));
        assertEquals(Arrays.asList("img/a.png", "img/b.png"), gallery.getStringArrayListExtra("qy_show_images"));
        // Position 1 because img/b.png is the second image of the page; the -1 default would show
        // that the extra is missing.
        assertEquals(1, gallery.getIntExtra("qy_show_position", -1));
    }

    /** A system code (about us, from the settings) is fetched; a banner's link loads its URL. */
    @Test
    public void systemCodePageAndLink() {
        WebActivity about = launch(WebActivity.class, new Intent()
                .putExtra("title", "关于我们").putExtra("type_key", "userAboutUs"));
        WebView view = about.findViewById(R.id.web_view);
        // The page text is fetched from the backend over HTTP, so the test waits until the WebView
        // has received it.
        idleUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.startsWith("<h3>关于我们</h3>"));

        WebActivity link = launch(WebActivity.class, new Intent()
                .putExtra("url", "https://example.com/").putExtra("type_key", "hyperlinks"));
        // No wait is needed here: the test expects the URL to be loaded during launch without a
        // backend call.
        assertEquals("https://example.com/", shadowOf((WebView) link.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
