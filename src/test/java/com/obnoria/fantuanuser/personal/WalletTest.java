/*
 * Tests the wallet flow against the in-memory backend: the balance and paged records, a record's
 * detail, a refused withdrawal, the rebate filter, deleting a record, filling and submitting the
 * withdrawal form, and retrying after a network failure. Withdrawals and the back-office refusal
 * are set up directly through the API and the backend helpers. The screens are then launched or
 * reloaded to read the results. Detail screens are opened with follow so they receive the intent
 * the list sent. Results go back to the wallet through deliver.
 */
package com.obnoria.fantuanuser.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.personal.MoneyDetailedActivity;
import com.obnoria.fantuanuser.activity.personal.WalletActivity;
import com.obnoria.fantuanuser.activity.personal.WithdrawActivity;
import com.obnoria.fantuanuser.activity.personal.WithdrawDetailsActivity;
import com.obnoria.fantuanuser.backend.Personal;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** F2: the wallet's balance and records, a record's detail, a withdrawal and its detail. */
public class WalletTest extends PersonalSupport {

    /**
     * Each call lowers the stored balance through the API and adds one withdrawal record with
     * fixed payee fields. Only the amount varies.
     */
    private static void withdraw(String money) {
        HashMap<String, String> map = new HashMap<>();
        map.put("money", money);
        map.put("platform", "微信");
        map.put("repeatAccount", "wx_li");
        map.put("receiptName", "李四");
        map.put("linkPhone", "13900140200");
        assertEquals(200, api(PersonalInterface.class).extractAuditSave(map).blockingFirst().getStatus());
    }

    @Test
    public void showsBalanceRecordsPageByPageAndTheirDetails() {
        loginAs("13900140201");
        earnRebate("13900140201");
        // With 2000.0 set and 20 withdrawals of 50, the balance drops by 1000, giving the 1000.00
        // checked below.
        user("13900140201").addProperty("balance", 2000.0);
        for (int k = 0; k < 20; k++) {
            withdraw("50");
        }
        WalletActivity wallet = launch(WalletActivity.class, null);
        View root = wallet.getWindow().getDecorView();
        // The first page holds the 20 withdrawals, newest first. The older rebate record only
        // appears once page 2 loads, which makes 21 rows.
        RecyclerView rv = rows(root.findViewById(R.id.recycler), 20);
        assertEquals("1000.00", ((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString());
        assertTrue(rowText(rv, 0), rowText(rv, 0).startsWith("提现申请|NO.") && rowText(rv, 0).contains("|-50.00|"));

        // a failed load-more keeps the rows and is asked again for page 2
        SmartRefreshLayout refresh = wallet.findViewById(R.id.refresh_layout);
        assertEquals("2", retriedPage("userApi/balanceLogQuery", "pageNum", refresh::autoLoadMore));
        idleUntil(() -> rv.getAdapter().getItemCount() == 21);
        assertTrue(rv.isShown());
        assertTrue(rowText(rv, 20), rowText(rv, 20).startsWith("订单返利|") && rowText(rv, 20).contains("|+5.00|"));

        row(rv, 20).findViewById(R.id.root_view).performClick();
        String detail = screen(follow(wallet, MoneyDetailedActivity.class));
        // The detail is expected to show a 5.00 rebate on a 39.00 order, the values the earnRebate
        // purchase produces.
        assertTrue(detail, detail.contains("下单账号：13900140201") && detail.contains("类型：订单返利")
                && detail.contains("返利金额: ￥5.00") && detail.contains("订单金额: ￥39.00"));

        // the back office refuses the newest withdrawal: its detail tells why
        String newest = api(PersonalInterface.class).wallet(new HashMap<>()).blockingFirst().getData().getList().get(0).getId();
        // The refusal returns the 50, so the expected balance is 1000.00 + 50 = 1050.00. onRetry
        // is called to reload the screen.
        Personal.auditExtract(backend, newest, false, "账号有误");
        wallet.onRetry();
        idleUntil(() -> ((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString().equals("1050.00"));
        // Waits for the reloaded first page, so row 0 is again the newest withdrawal, now refused.
        rows(root.findViewById(R.id.recycler), 20);
        row(rv, 0).findViewById(R.id.root_view).performClick();
        WithdrawDetailsActivity refused = follow(wallet, WithdrawDetailsActivity.class);
        // The minimum-amount text is used as a sign that the detail screen has finished loading
        // before its texts are read.
        idleUntil(() -> screen(refused).contains("单笔最低"));
        String text = screen(refused);
        assertTrue(text, text.contains("审核失败") && text.contains("审核理由：账号有误") && text.contains("50.00")
                && text.contains("微信") && text.contains("wx_li") && text.contains("李四"));

        // the rebate filter lists the rebate only
        click(root, R.id.rb_fanli);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(rowText(rv, 0).startsWith("订单返利"));

        // a record is deleted after the warning
        row(rv, 0).findViewById(R.id.tv_del).performClick();
        confirm();
        idleUntil(() -> rv.getAdapter().getItemCount() == 0);
        HashMap<String, String> rebates = new HashMap<>();
        rebates.put("type", "orderBack");
        // The rebate list from the API must be empty too, which proves the delete reached the
        // server.
        assertTrue(api(PersonalInterface.class).wallet(rebates).blockingFirst().getData().getList().isEmpty());
    }

    @Test
    public void requestsAWithdrawalOnAPickedPlatform() {
        loginAs("13900140202");
        earnRebate("13900140202");
        user("13900140202").addProperty("balance", 120.0);
        WalletActivity wallet = launch(WalletActivity.class, null);
        // The screen's first load is awaited before tapping withdraw, so the form is opened with
        // the loaded balance.
        rows(wallet.findViewById(R.id.recycler), 1);

        click(wallet.getWindow().getDecorView(), R.id.tv_reflect);
        WithdrawActivity form = follow(wallet, WithdrawActivity.class);
        View root = form.getWindow().getDecorView();
        click(root, R.id.tv_cancel_order);
        // Tapping tv_cancel_order fills in the whole balance, 120.0 shown as "120.00".
        assertEquals("120.00", ((EditText) form.findViewById(R.id.et_balance)).getText().toString());
        click(root, R.id.ll_bank);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选平台", shadowOf(picker).getTitle().toString());
        // Index 1 of the picker is expected to be the platform the label then shows.
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "支付宝".equals(((TextView) form.findViewById(R.id.tv_bank)).getText().toString()));
        ((EditText) form.findViewById(R.id.et_account)).setText("li@example.com");
        ((EditText) form.findViewById(R.id.et_user_name)).setText("李四");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900140202");
        click(root, R.id.im_submit);
        idleUntil(form::isFinishing);
        // The form finishes with result code 122. deliver then hands that result to the wallet,
        // which is expected to reload both its balance and its list.
        assertEquals(122, shadowOf(form).getResultCode());

        deliver(wallet, form);
        RecyclerView rv = rows(wallet.findViewById(R.id.recycler), 2);
        assertEquals("0.00", ((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString());
        assertTrue(rowText(rv, 0), rowText(rv, 0).startsWith("提现申请") && rowText(rv, 0).contains("-120.00"));
        row(rv, 0).findViewById(R.id.root_view).performClick();
        String detail = screen(follow(wallet, WithdrawDetailsActivity.class));
        assertTrue(detail, detail.contains("待审核") && detail.contains("支付宝") && detail.contains("li@example.com"));
    }

    @Test
    public void refusesWithdrawalsTheRulesOrTheBackendDoNotAllow() {
        loginAs("13900140203");
        WithdrawActivity poor = launch(WithdrawActivity.class, new Intent().putExtra("balance", 30f));
        click(poor.getWindow().getDecorView(), R.id.im_submit);
        assertEquals("最低50元开提", toast());

        user("13900140203").addProperty("balance", 80.0);
        WithdrawActivity form = launch(WithdrawActivity.class, new Intent().putExtra("balance", 80f));
        View root = form.getWindow().getDecorView();
        // Each step changes one field, submits and expects one toast. Fields keep their values
        // between steps, so each step clears the previous error and brings up the next. Reordering
        // the steps changes which message appears. With a balance of 80, "80.01" must fail and
        // "80" must pass the amount checks.
        String[][] steps = {
                {"et_balance", "", "提现金额不能为空"}, {"et_balance", ".", "请输入正确的提现金额"},
                {"et_balance", "49.99", "最低50元开提"},
                {"et_balance", "80.01", "余额不足"}, {"et_balance", "80", "账户不能为空"},
                {"et_account", "acc", "收款人不能为空"}, {"et_user_name", "王五", "联系电话不能为空"},
                {"et_phone", "12345678901", "联系电话格式错误"}};
        for (String[] s : steps) {
            ((EditText) form.findViewById(form.getResources().getIdentifier(s[0], "id", form.getPackageName()))).setText(s[1]);
            click(root, R.id.im_submit);
            assertEquals(s[2], toast());
        }
        // no platform picked: the backend refuses and the form stays
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900140203");
        click(root, R.id.im_submit);
        idleUntil(() -> "请选择提现平台".equals(toast()));
        assertFalse(form.isFinishing());
        // The stored balance must stay at 80 after the refusal, so a failed submit takes no money.
        assertEquals(80.0, user("13900140203").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void withdrawalDetailRetriesWhenTheNetworkIsBack() throws Exception {
        // Port 1 on the loopback address refuses the connection, so the first load fails and shows
        // the retry state.
        Api.HOST = "http://127.0.0.1:1/riceBallLive/";
        WithdrawDetailsActivity detail = launch(WithdrawDetailsActivity.class, null);
        idleUntil(() -> screen(detail).contains("网络连接失败，点击重试"));

        // the network is back: the screen's manager now reaches the backend
        NetWorkManager down = NetWorkManager.getInstance(RuntimeEnvironment.getApplication());
        // The screen still holds the instance fetched before pointAppAtBackend. Copying the new
        // retrofit into it makes the retry reach the backend without rebuilding the screen.
        pointAppAtBackend();
        down.retrofit = NetWorkManager.getInstance(RuntimeEnvironment.getApplication()).retrofit;
        TextView state = find(detail.getWindow().getDecorView(), TextView.class, "网络连接失败，点击重试");
        ((View) state.getParent()).performClick();
        idleUntil(() -> screen(detail).contains("提现将在1-3个工作日内到账"));
    }

    /** The first view of type under v (with that text, when text is given). */
    private static <T extends View> T find(View v, Class<T> type, String... text) {
        // Depth-first search in pre-order that returns the first match. A text filter casts to
        // TextView, so it is only meaningful for TextView types.
        if (type.isInstance(v) && (text.length == 0 || ((TextView) v).getText().toString().equals(text[0]))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
