/*
 * Checks with Robolectric that the splash screen hands over to the main screen only after three
 * seconds, and that the main screen's tab shell keeps exactly one tab fragment visible however a
 * tab is chosen: a radio-button click, a result code returned from a started details screen, or an
 * "action" extra in a new intent. Each test builds the activity through TabsBase with a chosen
 * city, then runs the main looper by hand, because clicks, fragment transactions and delayed posts
 * only run when it is idled. assertShown idles first and then checks the unhidden fragment, and
 * tabFragments counts fragments to prove that no tab is added twice.
 */
package com.obnoria.fantuanuser.tabs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.activity.startActivity;
import com.obnoria.fantuanuser.fragment.GroupFragment;
import com.obnoria.fantuanuser.fragment.IndexFragment;
import com.obnoria.fantuanuser.fragment.MineFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A1 splash → main, A2 the tab shell. */
public class StartAndTabsTest extends TabsBase {

    @Test
    public void splashShowsThreeSecondsThenMain() {
        startActivity splash = Robolectric.buildActivity(startActivity.class).setup().get();
        // 2900 ms is just short of the three seconds, so the splash must still be open at this
        // point.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        // A back press before the deadline is expected to be ignored: nothing is started and the
        // splash is not finishing.
        splash.onBackPressed();
        assertNull(started(splash));
        assertFalse(splash.isFinishing());

        // The last 100 ms bring the total to 3000 ms, so the delayed hand-over runs: MainActivity
        // is started and the splash finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("MainActivity", screen(started(splash)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tabClicksShowOneFragmentEach() {
        // City id "1" and name are stored before setup, so the activity opens straight on the tab
        // shell with the life tab (tag main_life) checked.
        MainActivity main = main("1", "成都市");
        assertEquals(R.id.rb_life, ((android.widget.RadioGroup) main.findViewById(R.id.rg_menu)).getCheckedRadioButtonId());
        assertShown(main, "main_life");

        main.findViewById(R.id.rb_index).performClick();
        assertShown(main, "main_index");
        main.findViewById(R.id.rb_my).performClick();
        assertShown(main, "main_my");
        main.findViewById(R.id.rb_life).performClick();
        assertShown(main, "main_life");
        // After each tab has been visited, only three fragments exist, so choosing a tab again
        // reuses its fragment instead of adding another.
        assertEquals(3, tabFragments(main).size());
    }

    /** A seckill item opened from the index tab answers 188 (personal) or 189 (home); an "action" extra picks a tab. */
    @Test
    public void resultCodesAndActionPickTheTab() {
        // The controller is kept because the later newIntent calls need it, not just the activity.
        ActivityController<MainActivity> c = mainController("1", "成都市");
        MainActivity main = c.get();
        main.findViewById(R.id.rb_index).performClick();
        assertShown(main, "main_index");
        IndexFragment index = tab(main, "main_index");
        // Opening the first seckill row queues the details intent; receiveResult below then
        // answers as if that screen had returned.
        row(rows(seckillList(index), 4), 0).performClick();
        Intent details = started(main);
        assertEquals("IndexGoodsDetailsActivity", screen(details));

        shadowOf(main).receiveResult(details, 188, new Intent().putExtra("action", "personal"));
        assertShown(main, "main_my");
        assertTrue(((RadioButton) main.findViewById(R.id.rb_my)).isChecked());
        // The test moves back to the index tab first, so the change to main_life can only come
        // from the 189 result.
        main.findViewById(R.id.rb_index).performClick();
        shadowOf(main).receiveResult(details, 189, new Intent().putExtra("action", "home"));
        assertShown(main, "main_life");
        assertEquals(3, tabFragments(main).size());

        // The only sender (AccountFrozenActivity / OtherDevicesLoginActivity) passes "首页"; every new intent reloads the tabs.
        loginAs("13900090001");
        // The mine fragment is captured here and read after the "首页" reload, so the test expects
        // that reload to refresh this same instance.
        MineFragment mine = tab(main, "main_my");
        main.findViewById(R.id.rb_my).performClick();
        newIntent(c, "首页");
        assertShown(main, "main_life");
        // The profile comes from the backend over HTTP on another thread, hence the wait; the
        // masked phone keeps the first three and last four digits: 13900090001 gives 139****0001.
        idleUntil(() -> ((TextView) view(mine, R.id.tv_user_phone)).getText().toString().equals("139****0001"));
        newIntent(c, "个人中心");
        assertShown(main, "main_my");
        newIntent(c, "亲子·周边游");
        assertShown(main, "main_index");
        // An unknown action leaves the tab that is already shown (main_index) as it is.
        newIntent(c, "未知");
        assertShown(main, "main_index");
        assertEquals(3, tabFragments(main).size());
    }

    /** An "action" extra that opens a tab not shown before adds that tab's one fragment. */
    @Test
    public void actionOpensATabNotShownBefore() {
        ActivityController<MainActivity> c = mainController("1", "成都市");
        // A fresh main screen has created only the life fragment, so opening "个人中心" makes two; the
        // index fragment is never created.
        newIntent(c, "个人中心");
        assertShown(c.get(), "main_my");
        assertEquals(2, tabFragments(c.get()).size());
    }

    private static void newIntent(ActivityController<MainActivity> c, String action) {
        // Delivers the intent to the running activity through the controller instead of building a
        // new one; the idle lets the resulting fragment transactions run.
        c.newIntent(new Intent(c.get(), MainActivity.class).putExtra("action", action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        shadowOf(getMainLooper()).idle();
    }

    private static List<Fragment> tabFragments(MainActivity main) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only the three tab fragment types are kept, so any other fragment that the
            // activity's manager holds is not counted.
            if (f instanceof GroupFragment || f instanceof IndexFragment || f instanceof MineFragment) {
                out.add(f);
            }
        }
        return out;
    }

    /** Exactly the fragment under tag is visible, every other tab fragment is hidden. */
    private static void assertShown(MainActivity main, String tag) {
        // Idling first commits pending show and hide transactions before isHidden is read.
        shadowOf(getMainLooper()).idle();
        int visible = 0;
        for (Fragment f : tabFragments(main)) {
            if (!f.isHidden()) {
                visible++;
                assertEquals(tag, f.getTag());
            }
        }
        // Zero visible tabs fails here, and two visible tabs fail at the tag check above.
        assertEquals(1, visible);
    }
}
