/*
 * Opens the seckill detail screen for seeded goods and checks what it shows. That covers the
 * prices, cashback, sales, shop, countdown days, the video-first banner, and the HTML detail with
 * its image bridge. The file then covers buying through the spec dialog, the home and personal
 * result codes, and the cases where buying is refused. The open, click and text helpers have
 * package access so the other goods tests reuse them; open waits for the goods name as the sign
 * that the detail reply was applied. Tests that change backend records restore them in finally
 * blocks, since the backend store outlives one test.
 */
package com.obnoria.fantuanuser.goods;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ccys.qyuilib.activity.ShowImageActivity;
import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.IndexGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.index.SettlementActivity;
import com.obnoria.fantuanuser.activity.personal.LoginActivity;
import com.obnoria.fantuanuser.entity.EventBusMsg;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** C1: the seckill goods detail, its countdown and buttons, and buying it through the spec dialog. */
public class SeckillDetailTest extends AppTest {

    static IndexGoodsDetailsActivity open(String id) {
        IndexGoodsDetailsActivity a = launch(IndexGoodsDetailsActivity.class, new Intent().putExtra("id", id));
        TextView name = a.findViewById(R.id.tv_goods_name);
        // Returns only after the name is set, so callers can read the other fields at once.
        idleUntil(() -> name.getText().length() > 0);
        return a;
    }

    /** A tap; the main looper then runs, as ButterKnife's click debounce re-arms there. */
    static void click(View v) {
        v.performClick();
        // Running the main looper also executes work the tap posted, so dialogs and started
        // activities are visible to the next line, and a later tap in the same test is not
        // swallowed by the debounce.
        shadowOf(getMainLooper()).idle();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheGoodsAndBuysTheChosenSpec() throws Exception {
        loginAs("13900110001");
        IndexGoodsDetailsActivity a = open("1001");
        assertEquals("19.90", text(a, R.id.tv_price));
        assertEquals("门市价:￥48.00", text(a, R.id.tv_del_price));
        assertEquals("返￥2.00", text(a, R.id.tv_cashback));
        // Sales is read from the backend record, so the check follows the seed.
        assertEquals("已售 " + backend.store.find(backend.store.goods, "1001").get("sales"), text(a, R.id.tv_goods_sold_num));
        assertEquals("川味小馆", text(a, R.id.tv_shop_name));
        // The days box shows two digits, zero-padded.
        assertEquals("03", text(a, R.id.tv_timer_days));
        assertEquals("立即抢购", text(a, R.id.tv_buy));
        // banner: the video (its cover) first, then the two images
        ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.top_banner)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.play_btn).getVisibility());

        // the HTML detail; an image tapped in it (the WebView's bridge) opens the gallery on it
        ShadowWebView web = Shadows.shadowOf((android.webkit.WebView) a.findViewById(R.id.web_view));
        // The detail HTML is loaded with a base URL, and its image sources are absolute URLs under
        // Api.HOST.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<img src=\"" + Api.HOST + "img/goods_1001_b.png\""));
        Object bridge = web.getJavascriptInterface("imageListener");
        // The bridge is called through reflection, as the page's JavaScript would call it;
        // setAccessible lets the call work even when the bridge class is not public.
        java.lang.reflect.Method open = bridge.getClass().getMethod("openImage", String.class);
        open.setAccessible(true);
        open.invoke(bridge, Api.HOST + "img/goods_1001_b.png");
        // The looper is run so any work the bridge posted reaches the activity start before that
        // start is read.
        shadowOf(getMainLooper()).idle();
        // The gallery receives a list holding only the tapped image's URL, under the
        // qy_show_images key.
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList(Api.HOST + "img/goods_1001_b.png"), gallery.getStringArrayListExtra("qy_show_images"));

        // buy: the spec dialog opens on the first spec; choosing the second shows its price
        click(a.findViewById(R.id.tv_buy));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("19.90", ((TextView) d.findViewById(R.id.tv_price)).getText().toString());
        RecyclerView specs = d.findViewById(R.id.recycler);
        // The spec row is tapped without a looper pass, and the price label is read straight
        // after, so the label must update synchronously.
        specs.getChildAt(1).performClick();
        assertEquals("29.90", ((TextView) d.findViewById(R.id.tv_price)).getText().toString());
        d.findViewById(R.id.tv_confirm).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("购买", next.getStringExtra("type"));
        assertEquals("secKill", next.getStringExtra("goodsType"));
        assertEquals("1", next.getStringExtra("num"));
        // The spec chosen in the dialog is sent as spuTypeId together with goodsType secKill and
        // one unit.
        assertEquals("10012", next.getStringExtra("spuTypeId"));
        assertEquals("1001", next.getStringExtra("spuId"));
    }

    /** A cart change posted by another screen while the details failed to load is passed over. */
    @Test
    public void cartChangeWithoutTheDetailsIsPassedOver() {
        loginAs("13900110003");
        // Goods 9999 is not in the seed, so the detail request fails and the screen stays without
        // data.
        launch(IndexGoodsDetailsActivity.class, new Intent().putExtra("id", "9999"));
        idleUntil(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The log is cleared so only messages caused by the post below are checked.
        ShadowLog.clear();
        EventBus.getDefault().post(new EventBusMsg(4));
        // EventBus reports subscriber exceptions in its log under this tag, so an empty list means
        // the handler ran without failing.
        assertEquals("[]", ShadowLog.getLogsForTag("EventBus").toString());
    }

    @Test
    public void homeAndPersonalButtonsReturn189And188() {
        IndexGoodsDetailsActivity a = open("1002");
        click(a.findViewById(R.id.btn_home));
        assertEquals(189, shadowOf(a).getResultCode());
        assertEquals("home", shadowOf(a).getResultIntent().getStringExtra("action"));
        assertTrue(a.isFinishing());

        // Each button gets its own freshly opened screen, because the tap finishes the activity.
        IndexGoodsDetailsActivity b = open("1002");
        click(b.findViewById(R.id.btn_personal));
        assertEquals(188, shadowOf(b).getResultCode());
        assertEquals("personal", shadowOf(b).getResultIntent().getStringExtra("action"));
        assertTrue(b.isFinishing());
    }

    @Test
    public void offSaleSoldOutEndedAndLoggedOutItemsAreNotBought() {
        // logged out: the buy button asks for the login
        IndexGoodsDetailsActivity out = open("1002");
        // Logged out, the buy tap goes to the login screen before any spec dialog.
        click(out.findViewById(R.id.tv_buy));
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        loginAs("13900110002");
        // off sale: refused with the code's message
        IndexGoodsDetailsActivity off = open("1004");
        click(off.findViewById(R.id.tv_buy));
        assertEquals("该商品已下架", ShadowToast.getTextOfLatestToast());
        // No settlement is started for an off-sale item.
        assertNull(shadowOf(off).getNextStartedActivity());

        // out of stock: shown as sold out, and the button does nothing
        IndexGoodsDetailsActivity none = open("1003");
        // Zero stock shows on the button text before any tap.
        assertEquals("已售罄", text(none, R.id.tv_buy));
        click(none.findViewById(R.id.tv_buy));
        assertNull(shadowOf(none).getNextStartedActivity());

        // the deal's end time has passed: the countdown turns the button to sold out
        JsonObject g = backend.store.find(backend.store.goods, "1005");
        // buyDays is saved so the finally block can restore the seed.
        int days = g.get("buyDays").getAsInt();
        g.addProperty("buyDays", -1);
        try {
            IndexGoodsDetailsActivity ended = open("1005");
            // One more looper pass lets the countdown run against the expired end time and switch
            // the button.
            shadowOf(getMainLooper()).idle();
            assertEquals("已售罄", text(ended, R.id.tv_buy));
        } finally {
            g.addProperty("buyDays", days);
        }
    }
}
