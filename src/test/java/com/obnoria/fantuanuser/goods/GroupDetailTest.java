/*
 * Opens the group-buy detail screen for seeded goods and waits until the name is filled, which
 * shows the detail reply was applied. It then checks the prices and labels, collecting against the
 * backend's collections list, and the settlement intents from the two buy buttons. The click and
 * text helpers come from SeckillDetailTest. buy drives the spec dialog and checks the extras
 * shared by both buy paths, and the caller then checks goodsType and spuTypeId. Goods 2002 has no
 * specs, so its group-buy button goes straight to settlement.
 */
package com.obnoria.fantuanuser.goods;

import static com.obnoria.fantuanuser.goods.SeckillDetailTest.click;
import static com.obnoria.fantuanuser.goods.SeckillDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.group.GroupGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.index.SettlementActivity;
import com.obnoria.fantuanuser.activity.personal.LoginActivity;
import com.obnoria.fantuanuser.entity.LoginEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** C2: the group-buy goods detail: collect / uncollect, buy alone or as a group. */
public class GroupDetailTest extends AppTest {

    private static GroupGoodsDetailsActivity open(String id) {
        GroupGoodsDetailsActivity a = launch(GroupGoodsDetailsActivity.class, new Intent().putExtra("id", id));
        TextView name = a.findViewById(R.id.tv_goods_name);
        // An empty name means the detail reply has not been applied yet.
        idleUntil(() -> name.getText().length() > 0);
        return a;
    }

    private boolean collected(String userId, String spuId) {
        // Scans the backend's collection records for one pairing this user with this goods id; it
        // is read after each toggle to confirm the server state, not only the button label.
        for (JsonElement c : backend.store.collections) {
            if (userId.equals(c.getAsJsonObject().get("userId").getAsString())
                    && spuId.equals(c.getAsJsonObject().get("objId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Taps a buy button, picks the spec at index spec in the dialog and confirms: the settlement intent. */
    private static Intent buy(GroupGoodsDetailsActivity a, int button, int spec, String shownPrice) {
        click(a.findViewById(button));
        // The dialog from the tap is already the latest one, since click runs the main looper
        // after the tap.
        Dialog d = ShadowDialog.getLatestDialog();
        ((RecyclerView) d.findViewById(R.id.recycler)).getChildAt(spec).performClick();
        assertEquals(shownPrice, ((TextView) d.findViewById(R.id.tv_price)).getText().toString());
        d.findViewById(R.id.tv_confirm).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("购买", next.getStringExtra("type"));
        // Every purchase here is one unit of goods 2001, so these extras are the same for both
        // buttons.
        assertEquals("1", next.getStringExtra("num"));
        assertEquals("2001", next.getStringExtra("spuId"));
        return next;
    }

    @Test
    public void collectUncollectAndBuyAloneOrAsAGroup() {
        LoginEntity.DataBean me = loginAs("13900110011");
        GroupGoodsDetailsActivity a = open("2001");
        assertEquals("108.00", text(a, R.id.tv_price));
        assertEquals("88.00", text(a, R.id.tv_group_buy_price));
        assertEquals("108.00", text(a, R.id.tv_buy_price));
        // The stock figure is read from the backend record, so the check follows the seed instead
        // of a fixed number.
        assertEquals("库存 " + backend.store.find(backend.store.goods, "2001").get("stock"), text(a, R.id.tv_goods_num));
        assertEquals("双人餐 | 免预约", text(a, R.id.tv_goods_flag));

        TextView collect = a.findViewById(R.id.btn_collect);
        assertEquals("收藏", collect.getText().toString());
        click(collect);
        // The label flips only after the backend answers, so the wait comes before checking the
        // collections list.
        idleUntil(() -> collect.getText().toString().equals("取消收藏"));
        assertTrue(collected(me.getId(), "2001"));
        click(collect);
        idleUntil(() -> collect.getText().toString().equals("收藏"));
        assertFalse(collected(me.getId(), "2001"));

        // alone: the alone (right) price, goodsType singleGroup
        Intent alone = buy(a, R.id.ll_buy, 0, "108.00");
        assertEquals("singleGroup", alone.getStringExtra("goodsType"));
        assertEquals("20011", alone.getStringExtra("spuTypeId"));
        // as a group: the group (app) price of the chosen spec, goodsType twoGroup
        Intent group = buy(a, R.id.ll_group_buy, 1, "128.00");
        assertEquals("twoGroup", group.getStringExtra("goodsType"));
        assertEquals("20012", group.getStringExtra("spuTypeId"));
    }

    @Test
    public void goodsWithoutSpecsSettleAtOnceAndCollectingNeedsALogin() {
        // This screen is opened before any login, so the collect tap goes to the login screen.
        GroupGoodsDetailsActivity out = open("2002");
        click(out.findViewById(R.id.btn_collect));
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        loginAs("13900110012");
        // A second screen is opened after logging in, since the first was loaded while logged out.
        GroupGoodsDetailsActivity a = open("2002");
        // With no specs, no dialog is shown; the tap starts settlement at once, and no spuTypeId
        // is sent.
        click(a.findViewById(R.id.ll_group_buy));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("twoGroup", next.getStringExtra("goodsType"));
        assertEquals("2002", next.getStringExtra("spuId"));
        assertNull(next.getStringExtra("spuTypeId"));
    }
}
