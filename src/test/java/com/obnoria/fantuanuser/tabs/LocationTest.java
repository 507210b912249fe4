/*
 * Robolectric test of picking a city through LocationActivity and of both home tabs reloading
 * afterwards. MainActivity starts LocationActivity, the test builds that activity from the started
 * intent, and the pick is stored in the city cache. The pick's result code is then handed back to
 * MainActivity by hand, and the index and group tabs must show the new city's address, seckill
 * rows and banners. A cancelled pick must leave everything as it was.
 */
package com.obnoria.fantuanuser.tabs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.activity.index.LocationActivity;
import com.obnoria.fantuanuser.fragment.GroupFragment;
import com.obnoria.fantuanuser.fragment.IndexFragment;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A6 pick a city: LocationActivity answers 111, then both home tabs reload for it. */
public class LocationTest extends TabsBase {

    @Test
    public void pickedCityReloadsBothTabs() {
        MainActivity main = main("1", "成都市");
        main.findViewById(R.id.rb_index).performClick();
        IndexFragment index = tab(main, "main_index");
        // Waiting for the seckill rows makes sure the index tab has loaded before the group tab is
        // shown, so both tabs exist to reload later.
        rows(seckillList(index), 4);
        main.findViewById(R.id.rb_life).performClick();
        GroupFragment group = tab(main, "main_life");

        // back without a choice: nothing changes
        view(group, R.id.tv_address).performClick();
        Intent pick = started(main);
        LocationActivity cities = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
        cities.findViewById(R.id.im_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cities).getResultCode());
        // Robolectric does not deliver the result by itself, so the cancel is passed to
        // MainActivity explicitly; the address must stay 成都市.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("成都市", address(group));

        view(group, R.id.tv_address).performClick();
        pick = started(main);
        assertEquals("LocationActivity", screen(pick));
        cities = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
        RecyclerView list = rows(cities.findViewById(R.id.recycler), 2);
        assertEquals(Arrays.asList("成都市", "重庆市"), texts(list));
        // The cached city, 成都市, is the one shown checked.
        assertTrue(((CheckedTextView) row(list, 0).findViewById(R.id.ct_status)).isChecked());
        assertFalse(((CheckedTextView) row(list, 1).findViewById(R.id.ct_status)).isChecked());
        row(list, 1).performClick();
        // The city id is cached at the tap, before the screen closes, so MainActivity can read it
        // when the result arrives.
        assertEquals("2", UserInfoCacheUtil.loadCityId());
        // The screen finishes only after a short delay; 200 ms of looper time lets it close with
        // result code 111.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(cities.isFinishing());
        assertEquals(111, shadowOf(cities).getResultCode());

        shadowOf(main).receiveResult(pick, 111, null);
        assertEquals("重庆市", address(group));
        assertEquals("重庆市", address(index));
        // Chongqing has two seckill rows, and its first is the hotpot deal.
        RecyclerView seckill = rows(seckillList(index), 2);
        assertEquals("山城火锅双人锅底秒杀", texts(row(seckill, 0)).get(0));
        // the group tab's banners are now Chongqing's: one of them is a web link
        ViewPager banners = (ViewPager) ((ViewGroup) view(group, R.id.top_banner)).getChildAt(0);
        idleUntil(() -> banners.getAdapter().getCount() == 3);
        // Not every banner child opens a web page, so children are clicked until one started
        // intent carries a url extra.
        banners.setCurrentItem(1, false);
        Intent link = null;
        for (int i = 0; i < banners.getChildCount() && link == null; i++) {
            banners.getChildAt(i).performClick();
            Intent in = started(main);
            link = in.hasExtra("url") ? in : null;
        }
        assertEquals("WebActivity", screen(link));
        assertEquals("https://example.com/", link.getStringExtra("url"));
        assertEquals("hyperlinks", link.getStringExtra("type_key"));

        // the index tab's picker reloads the group tab in turn
        main.findViewById(R.id.rb_index).performClick();
        view(index, R.id.tv_address).performClick();
        pick = started(main);
        // No city screen is run this time, so the cache is set directly; result 111 from the index
        // tab's picker must still reload the group tab back to 成都市's five rows.
        UserInfoCacheUtil.updateCity("成都市", "1");
        shadowOf(main).receiveResult(pick, 111, null);
        RecyclerView groups = view(group, R.id.recycler_group);
        idleUntil(() -> groups.getAdapter().getItemCount() == 5);
        assertEquals("成都市", address(group));
    }

    /**
     * Reads the address text shown at the top of either home tab.
     */
    private static String address(androidx.fragment.app.Fragment f) {
        return ((TextView) view(f, R.id.tv_address)).getText().toString();
    }
}
