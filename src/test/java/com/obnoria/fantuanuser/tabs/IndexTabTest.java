/*
 * Robolectric test of the seckill tab, IndexFragment, opened from MainActivity's radio button.
 * Once the list has its four rows, it checks the sale and sold-out rows, the single-page category
 * menu and the rotating notice bar. Clicks on a category and on a list row must start the search
 * and detail screens with the right extras.
 */
package com.obnoria.fantuanuser.tabs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.fragment.IndexFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A4 the seckill tab (亲子·周边游). */
public class IndexTabTest extends TabsBase {

    @Test
    public void seckillTabShowsMenuTickerAndList() {
        MainActivity main = main("1", "成都市");
        main.findViewById(R.id.rb_index).performClick();
        IndexFragment index = tab(main, "main_index");
        // Row 0 is on sale: the title comes first and the buy button last. Row 2 is sold out: its
        // badge precedes the title and the button reads 售罄.
        RecyclerView list = rows(seckillList(index), 4);
        List<String> onSale = texts(row(list, 0));
        assertEquals("招牌回锅肉限时秒杀", onSale.get(0));
        assertEquals("购买", onSale.get(onSale.size() - 1));
        List<String> soldOut = texts(row(list, 2));
        assertEquals(Arrays.asList("已售罄", "水煮鱼秒杀（已抢光）"), soldOut.subList(0, 2));
        assertEquals("售罄", soldOut.get(soldOut.size() - 1));

        // one page of the five home categories, one dot
        ViewPager menu = view(index, R.id.vp_menu);
        // Five categories fit on one menu page, so the pager has one page and the pointer row one
        // dot.
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals(1, ((ViewGroup) view(index, R.id.ll_menu_pointer)).getChildCount());
        RecyclerView page = ((View) menu.getChildAt(0)).findViewById(R.id.recycler);
        // The nested list inside the pager page is laid out first, so that its rows exist before
        // their texts are read.
        layout(page);
        assertEquals(Arrays.asList("美食", "休闲娱乐", "亲子乐园", "周边游", "饮品甜点"), texts(page));

        // the notice bar shows the city's group-buy news, one line at a time
        View notice = view(index, R.id.ll_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        String first = texts(notice).get(0);
        assertTrue(first, first.endsWith("拼团成功") || first.endsWith("等你参团"));
        // Advancing the main looper three seconds lets the notice rotate, so the first visible
        // line must change.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(first, texts(notice).get(0));

        // The first category, 美食, opens the search with type id 1 and its name as the title.
        row(page, 0).performClick();
        Intent search = started(main);
        assertEquals("SearchActivity", screen(search));
        assertEquals("1", search.getStringExtra("typeId"));
        assertEquals("美食", search.getStringExtra("title"));
        row(list, 0).performClick();
        Intent details = started(main);
        assertEquals("IndexGoodsDetailsActivity", screen(details));
        assertEquals("1001", details.getStringExtra("id"));
    }
}
