/*
 * Checks the two share paths of the seckill detail page. The im_func menu either passes title,
 * text, image and link to ShareSDK for WeChat, or copies the goods link to the clipboard. The
 * btn_share poster draws a QR of the link with the user's invite code, and can save itself as an
 * image file or hand that file to the share menu. open() first waits until no HTTP call is
 * running, so the share text loaded in the background is in place before any menu is tapped. The
 * last-share getters on ShareSDK and OnekeyShare let the tests read what the app passed on.
 */
package com.obnoria.fantuanuser.goods;

import static com.obnoria.fantuanuser.goods.SeckillDetailTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.ccys.qyuilib.permission.QyPermissionUtil;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.IndexGoodsDetailsActivity;
import com.obnoria.fantuanuser.entity.LoginEntity;

import java.io.File;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C4: share a goods link through ShareSDK, or a poster with the QR of the link and the user's invite code. */
public class ShareTest extends AppTest {

    /** The seckill detail, once every request it started (the default share text too) has been answered. */
    private static IndexGoodsDetailsActivity open(String id) {
        IndexGoodsDetailsActivity a = SeckillDetailTest.open(id);
        // The Retrofit call factory is cast to OkHttpClient so its dispatcher can be polled; a
        // running-call count of zero means every request the page started has returned.
        OkHttpClient http = (OkHttpClient) NetWorkManager.getInstance(a).retrofit.callFactory();
        idleUntil(() -> http.dispatcher().runningCallsCount() == 0);
        return a;
    }

    @Test
    public void goodsLinkGoesToWechatWithTitleTextImageAndLink() {
        loginAs("13900110051");
        IndexGoodsDetailsActivity a = open("1001");
        click(a.findViewById(R.id.im_func));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin).performClick();
        // The WeChat item shares through the Wechat platform, not through a generic menu.
        assertEquals(Wechat.NAME, ShareSDK.getLastSharePlatform());
        Platform.ShareParams sp = ShareSDK.getLastShareParams();
        assertEquals("川味小馆", sp.getTitle());
        assertEquals("好物拼团，邀你一起省钱！", sp.getText());
        // The shared image is the goods' first picture under Api.HOST, and the link is SHARE_URL
        // with the goods id as query.
        assertEquals(Api.HOST + "img/goods_1001_a.png", sp.getImageUrl());
        assertEquals(Api.SHARE_URL + "?id=1001", sp.getUrl());

        // the link itself: on the clipboard
        click(a.findViewById(R.id.im_func));
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.ll_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Api.SHARE_URL + "?id=1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());

        // WeChat missing on the device: the app says so
        System.setProperty("sharesdk.missing", Wechat.NAME);
        try {
            click(a.findViewById(R.id.im_func));
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin).performClick();
            // Polled rather than asserted at once, because this toast arrives after the click
            // returns.
            idleUntil(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("sharesdk.missing");
        }
    }

    @Test
    public void posterCarriesTheQrOfTheLinkWithTheInviteCodeAndIsSavedAndShared() throws Exception {
        // loginAs returns the user's data; its reCode is what the poster's link must end with.
        LoginEntity.DataBean me = loginAs("13900110052");
        // Saving the poster needs the file permissions granted and external storage mounted;
        // without them no file is written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(QyPermissionUtil.file_permissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IndexGoodsDetailsActivity a = open("1001");

        click(a.findViewById(R.id.btn_share));
        Dialog poster = ShadowDialog.getLatestDialog();
        assertTrue(texts(poster.getWindow().getDecorView()).contains("饭团 | 招牌回锅肉限时秒杀"));
        ImageView qrView = poster.findViewById(R.id.im_qrcode);
        // qrText reads back the text encoded in the QR image, which is the goods link plus
        // "&reCode=" and the invite code.
        assertEquals(Api.SHARE_URL + "?id=1001&reCode=" + me.getReCode(), qrText(qrView));

        // save: the poster becomes an image file
        poster.findViewById(R.id.ll_download).performClick();
        // The save toast carries the saved path after the "图片已保存在" prefix, so cutting the prefix's
        // length yields the file to check.
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.startsWith("图片已保存在"));
        File file = new File(saved.substring("图片已保存在".length()));
        assertTrue(file.getPath(), file.length() > 0);

        // share: the image file goes to the share menu
        click(a.findViewById(R.id.btn_share));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_sharePic).performClick();
        // Sharing the picture passes a file path to the share menu, and that file must be
        // non-empty.
        assertTrue(new File(OnekeyShare.getLastShown().getImagePath()).length() > 0);
    }
}
