/*
 * Opens the settings screen without a login and works through each entry. These are the version
 * label, the about link to the web screen, the hotline list dialog with its call confirmation, the
 * update check against the test backend's update info, the help center with paging, and the
 * feedback form. Most steps tap a view, then either read the next started activity from the shadow
 * or wait with idleUntil for a dialog, a toast or an adapter count, because backend replies arrive
 * later. The update test edits shared backend state and restores it in a finally block, so later
 * tests see the original version code.
 */
package com.obnoria.fantuanuser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.WebActivity;
import com.obnoria.fantuanuser.activity.personal.FeedBackActivity;
import com.obnoria.fantuanuser.activity.personal.HelpCenterActivity;
import com.obnoria.fantuanuser.activity.personal.SetingsActivity;
import com.obnoria.fantuanuser.backend.Json;
import com.obnoria.fantuanuser.dialog.ListDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B5: settings (version, about us, hotline, update check), the help center and feedback. */
public class SettingsTest extends AppTest {

    /** Settings as the Mine tab's btn_setting opens it (no extras). */
    private static SetingsActivity openSettings() {
        return launch(SetingsActivity.class, null);
    }

    @Test
    public void settingsShowVersionAboutHotlineAndCheckForUpdates() {
        SetingsActivity a = openSettings();
        assertEquals("1.0.0", ((TextView) a.findViewById(R.id.tvVersion)).getText().toString());

        a.findViewById(R.id.tv_about).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("userAboutUs", about.getStringExtra("type_key"));

        a.findViewById(R.id.ll_phone).performClick();
        // The dialog may appear only after queued work runs, so the test waits for it instead of
        // reading it right after the tap.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ListDialog);
        RecyclerView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        // Rows are laid out after the adapter is filled, so the two child views are awaited before
        // their texts are read.
        idleUntil(() -> numbers.getChildCount() == 2);
        assertEquals(Arrays.asList("400-800-1234", "028-88886666"), texts(numbers));
        // Tapping the second row asks for confirmation with that number in the message instead of
        // dialing at once.
        numbers.getChildAt(1).performClick();
        assertEquals("是否拨打 028-88886666", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // without the storage permission the check asks for it, then checks the same address
        a.findViewById(R.id.tv_check_out).performClick();
        // Without the permission the first check only requests it; answerPermissions grants it,
        // and only then does the check reach the backend.
        idleUntil(() -> shadowOf(a).getLastRequestedPermission() != null);
        answerPermissions(a, true);
        idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is reset so the next wait cannot be satisfied by the first check's toast; this
        // second check runs with the permission already granted.
        ShadowToast.reset();
        a.findViewById(R.id.tv_check_out).performClick();
        idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Raising versionCode above the installed one makes the backend report an update; the
        // title is expected to show 1.0.0 even though only versionCode changed.
        backend.store.updateInfo.addProperty("versionCode", 2);
        try {
            a.findViewById(R.id.tv_check_out).performClick();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "发现新版本 1.0.0".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        } finally {
            // Puts versionCode back to 1 even when the wait fails, since backend.store is shared
            // with later tests.
            backend.store.updateInfo.addProperty("versionCode", 1);
        }
    }

    @Test
    public void helpCenterListsArticlesPagesAndOpensOne() {
        SetingsActivity a = openSettings();
        a.findViewById(R.id.tv_help).performClick();
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView list = help.findViewById(R.id.recycler);
        // Thirteen rows are expected from the first page.
        idleUntil(() -> list.getAdapter().getItemCount() == 13);

        // the second page is empty: the rows stay
        SmartRefreshLayout refresh = help.findViewById(R.id.refresh_layout);
        // autoLoadMore returns true when a load-more starts; the footer's 加载完成 text then marks
        // that the second page came back.
        assertTrue(refresh.autoLoadMore());
        idleUntil(() -> texts(refresh).contains("加载完成"));
        // An empty second page must neither clear nor duplicate the 13 rows already shown.
        assertEquals(13, list.getAdapter().getItemCount());

        // An adapter count alone is not enough before clicking: the rows must also be laid out as
        // child views.
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals("如何登录？", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        list.getChildAt(0).performClick();
        Intent article = shadowOf(help).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("如何登录？", article.getStringExtra("title"));
        assertFalse(article.getStringExtra("content").isEmpty());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        // The login comes first so the saved feedback can be matched to this user's id.
        String me = loginAs("13910000501").getId();
        SetingsActivity a = openSettings();
        a.findViewById(R.id.tv_feed_back).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), open.getComponent().getClassName());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();

        // An empty field is refused at once with a toast, and the screen stays open.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_content)).setText(" 希望多些亲子活动 ");
        feedback.findViewById(R.id.tv_submit).performClick();
        idleUntil(feedback::isFinishing);
        // The latest toast is still the earlier empty-content one, so the successful submit raised
        // no new toast.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast()); // no failure toasted
        // The last entry of the backend's feedback ledger is checked: the text arrives trimmed of
        // its surrounding spaces and typed as member.
        List<JsonObject> kept = ledger("feedback");
        JsonObject saved = kept.get(kept.size() - 1);
        assertEquals(me, Json.str(saved, "userId"));
        assertEquals("希望多些亲子活动", Json.str(saved, "content"));
        assertEquals("member", Json.str(saved, "type"));
    }
}
