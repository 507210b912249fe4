/*
 * Exercises the invitation features against the test backend: the QR code screen and its invitee
 * list, the invitation sheet on the main screen, the team list and the income lists. The invitee
 * helper signs each new user in and links their record to an inviter. Because it leaves that user
 * signed in, every test signs the inviter in again before opening a screen. The tests build a
 * small family tree or rebate history first and then read it back through the screens.
 */
package com.obnoria.fantuanuser.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.activity.mine.MyIncomeActivity;
import com.obnoria.fantuanuser.activity.mine.MyTeamActivity;
import com.obnoria.fantuanuser.activity.personal.QRExtensionActivity;
import com.obnoria.fantuanuser.entity.LoginEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.QRCodeUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** F4: the invitation QR code (screen and sheet), the invitees, my team page by page, my income's two lists. */
public class InvitationTest extends PersonalSupport {

    /** A new user who signed up under inviterId. */
    private static void invitee(String phone, String nickname, String inviterId) {
        // Signing in is what puts the user into the store; user(phone) fails for a phone that has
        // never signed in.
        loginAs(phone);
        // Setting parentId by hand is the only link to the inviter. This helper fills in no other
        // team fields.
        user(phone).addProperty("parentId", inviterId);
        user(phone).addProperty("nickname", nickname);
    }

    @Test
    public void qrScreenShowsTheCodeAndTheInvitees() throws Exception {
        LoginEntity.DataBean me = loginAs("13900140401");
        invitee("13900140402", "小A", me.getId());
        // The invitee helper switched the session to 13900140402, so the inviter must sign in
        // again before the screen loads their data.
        loginAs("13900140401");
        QRExtensionActivity qr = launch(QRExtensionActivity.class,
                new Intent().putExtra("reCode", me.getReCode()).putExtra("userId", me.getId()));
        RecyclerView rv = rows(qr.findViewById(R.id.recycler), 1);
        assertTrue(rowText(rv, 0), rowText(rv, 0).startsWith("小A|"));
        assertEquals("邀请码：" + me.getReCode(), ((TextView) qr.findViewById(R.id.tv_qr_code)).getText().toString());
        ImageView code = qr.findViewById(R.id.qr_content);
        // Each poll moves the clock on by 20 ms, so code that draws the QR image after a delay can
        // run. The loop exits once the ImageView has a drawable.
        idleUntil(() -> {
            idleFor(20);
            return code.getDrawable() != null;
        });
        // The code image must decode to the invitation URL carrying this user's reCode as a query
        // parameter.
        assertEquals(Api.INVITATION_URL + "?reCode=" + me.getReCode(), qrText(code));
        // a code asked for before the view has a size is none, not a crash
        assertNull(QRCodeUtil.createQRCodeBitmap("x", 0, 0, "UTF-8", "H", "5", Color.BLACK, Color.WHITE));
    }

    @Test
    public void invitationSheetSharesAndSavesThePoster() throws Exception {
        // Storage must report as mounted, otherwise the poster may not be written and the save and
        // share checks below would have nothing to read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginEntity.DataBean me = loginAs("13900140403");
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        click(main.getWindow().getDecorView(), R.id.rb_my);
        // The personal tab shows the phone partly masked. The loop waits for that profile text
        // before tapping the invitation button, because the button's sheet shows this user's code.
        idleUntil(() -> screen(main).contains("139****0403"));
        click(main.getWindow().getDecorView(), R.id.btn_invitation);
        idleFor(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("邀请码：" + me.getReCode(), ((TextView) sheet.findViewById(R.id.tv_code)).getText().toString());
        assertEquals(Api.INVITATION_URL + "?reCode=" + me.getReCode(), qrText(sheet.findViewById(R.id.im_qrcode)));

        sheet.findViewById(R.id.ll_sharePic).performClick();
        // Sharing the picture is expected to close the sheet, which is why the button is tapped
        // again before saving.
        assertFalse(sheet.isShowing());
        String shared = OnekeyShare.getLastShown().getImagePath();
        assertTrue(shared, new File(shared).length() > 0);

        click(main.getWindow().getDecorView(), R.id.btn_invitation);
        idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_download).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast must be the media-scan request for the saved file. Its path is
        // reused for the file-size check and the toast text.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
        assertEquals("图片已保存在" + scan.getData().getPath(), toast());
        // The controller is run to destroy so the activity does not remain active after this test
        // ends.
        shown.pause().stop().destroy();
    }

    @Test
    public void myTeamPagesThroughTheInvitees() {
        LoginEntity.DataBean me = loginAs("13900140404");
        // k = 10 to 20 creates 11 direct invitees with phones 13900140410 to 13900140420.
        for (int k = 10; k < 21; k++) {
            invitee("139001404" + k, "成员" + k, me.getId());
        }
        // One grandchild under 成员20 and one great-grandchild under that grandchild. This makes 11
        // direct members and 13 members in all, the counts checked below.
        invitee("13900140430", "孙辈", user("13900140420").get("id").getAsString());
        invitee("13900140431", "曾孙辈", user("13900140430").get("id").getAsString());
        loginAs("13900140404");
        int teamNum = api(PersonalInterface.class).getPersonal().blockingFirst().getData().getTeamNum();
        MyTeamActivity team = launch(MyTeamActivity.class, new Intent().putExtra("teamNum", teamNum));
        // The first page is expected to hold 10 rows. The 11th invitee, 成员10, appears only after
        // loading page 2.
        RecyclerView rv = rows(team.findViewById(R.id.recycler), 10);
        assertTrue(screen(team).contains("下级成员(11)/总成员(13)"));
        // Row 0 is the newest invitee, 成员20, whose own team count is 1 because of the grandchild.
        assertTrue(rowText(rv, 0), rowText(rv, 0).startsWith("成员20|") && rowText(rv, 0).endsWith("|成员(1)"));
        // a failed load-more keeps the list and is asked again for page 2
        SmartRefreshLayout refresh = team.findViewById(R.id.refresh_layout);
        assertEquals("2", retriedPage("userApi/spreadLogQuery", "pageNum", refresh::autoLoadMore));
        idleUntil(() -> rv.getAdapter().getItemCount() == 11);
        assertTrue(rv.isShown());
        assertTrue(rowText(rv, 10), rowText(rv, 10).startsWith("成员10|") && rowText(rv, 10).endsWith("|成员(0)"));
    }

    @Test
    public void myIncomeListsRebatesAndPromotionIncome() {
        LoginEntity.DataBean me = loginAs("13900140405");
        // The user's own rebate comes first. Their invitee's rebate then gives the user promotion
        // income, which is listed under the second tab.
        earnRebate("13900140405");
        invitee("13900140406", "小B", me.getId());
        earnRebate("13900140406");
        loginAs("13900140405");
        MyIncomeActivity income = launch(MyIncomeActivity.class, null);
        RecyclerView rv = rows(income.findViewById(R.id.recycler), 1);
        // The default list shows only the user's own rebate, so the invitee's name must not appear
        // there yet.
        assertTrue(rowText(rv, 0), rowText(rv, 0).endsWith("|+5.00"));
        assertFalse(rowText(rv, 0).contains("小B"));
        click(income.getWindow().getDecorView(), R.id.rb_fanli);
        idleUntil(() -> rowText(rv, 0).startsWith("小B|"));
        assertTrue(rowText(rv, 0), rowText(rv, 0).endsWith("|+1.95"));
    }
}
