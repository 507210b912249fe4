/*
 * Shared helpers for the tab tests, built on AppTest and its backend. They store the city and the
 * agreement flag that MainActivity reads at start, find views inside tab fragments and the seckill
 * list, and read which screen an activity started. addGoodsCopies adds goods to the in-memory
 * store, and the @After method removes them again by their "99" id prefix, along with the amap
 * system properties, so every test starts from the seed.
 */
package com.obnoria.fantuanuser.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ccys.qyuilib.util.SharedUtils;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import java.util.List;

/** Shared steps of the tab tests: the main screen with a chosen city, lists, clicks, started screens. */
abstract class TabsBase extends AppTest {

    /** MainActivity as the splash starts it, with cityId/cityName already picked and the agreement seen. */
    protected static MainActivity main(String cityId, String cityName) {
        return mainController(cityId, cityName).get();
    }

    protected static ActivityController<MainActivity> mainController(String cityId, String cityName) {
        // Both values are written before setup so the activity finds them on its first create;
        // written afterwards, they would come too late.
        UserInfoCacheUtil.updateCity(cityName, cityId);
        SharedUtils.setParam("isShowAgreement", false);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Adds n on-sale copies (ids 990…, names prefix0…, sales 0…) of a seeded goods to the backend for this test. */
    protected static void addGoodsCopies(String of, String prefix, int n) {
        for (int i = 0; i < n; i++) {
            // deepCopy keeps the seeded goods unchanged when the copy's fields are overwritten
            // below.
            JsonObject copy = backend.store.find(backend.store.goods, of).deepCopy();
            // Ids run "990", "991" and so on; with n above ten, "9910" still starts with "99", so
            // the cleanup catches every copy.
            copy.addProperty("id", "99" + i);
            copy.addProperty("name", prefix + i);
            copy.addProperty("sales", i);
            copy.addProperty("recommend", false);
            backend.store.goods.add(copy);
        }
    }

    @After
    public void removeGoodsCopiesAndFix() {
        System.clearProperty("amap.city");
        System.clearProperty("amap.lat");
        System.clearProperty("amap.lon");
        // The iterator's remove deletes entries during the walk; any goods whose id starts with
        // "99", seeded or added, is removed.
        for (Iterator<JsonElement> it = backend.store.goods.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("id").getAsString().startsWith("99")) {
                it.remove();
            }
        }
    }

    protected static <T extends Fragment> T tab(FragmentActivity a, String tag) {
        // The cast is unchecked: a wrong T fails with a ClassCastException at the caller's
        // assignment, and an unknown tag gives null.
        return (T) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static <T extends View> T view(Fragment f, int id) {
        // The fragment must already have its view; before that, getView is null and this throws.
        return f.getView().findViewById(id);
    }

    /** The seckill list of the index tab: the list beside the notice bar (its menu pages hold lists of the same id). */
    protected static RecyclerView seckillList(Fragment index) {
        // The search goes from the notice bar's parent to its first RecyclerView child, because a
        // lookup by id could hit a menu page's list.
        ViewGroup box = (ViewGroup) view(index, R.id.ll_notice).getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) box.getChildAt(i);
            }
        }
        throw new AssertionError("no seckill list");
    }

    /** The texts of every row of the list. */
    protected static List<String> rowTexts(RecyclerView r) {
        List<String> out = new ArrayList<>();
        // The rows are counted from the adapter, not from the children on screen.
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            out.addAll(texts(row(r, i)));
        }
        return out;
    }

    /** The next screen the activity started, skipping the system's permission prompts. */
    protected static Intent started(Activity a) {
        Intent i;
        do {
            // Each call takes an intent off the queue; intents without a component, such as
            // permission prompts, are dropped. The result is null once the queue is empty.
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && i.getComponent() == null);
        return i;
    }

    protected static String screen(Intent i) {
        // Keeps the part after the last dot, so ".activity.MainActivity" becomes "MainActivity"; a
        // null intent gives null.
        return i == null ? null : i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }
}
