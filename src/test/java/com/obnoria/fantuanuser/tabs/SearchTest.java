/*
 * Robolectric tests of SearchActivity, opened from the group tab's search bar or from a menu
 * category. The test builds the activity from the intent MainActivity started and drives it
 * through its keyword field, its sort tabs and its refresh layout. It checks each resulting list
 * through the names helper. A result code handed back from a detail screen must close the search
 * as well.
 */
package com.obnoria.fantuanuser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.activity.index.SearchActivity;
import com.obnoria.fantuanuser.fragment.GroupFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A7 search the group buys by keyword or by category, with sorts and paging. */
public class SearchTest extends TabsBase {

    /** From the search bar: every group buy of the city; a typed keyword narrows it, pages of 10, sorts. */
    @Test
    public void searchByKeywordWithSortsAndPaging() {
        // Ten extra copies give city 1 fifteen group buys; with no keyword, page 1 shows the first
        // ten.
        addGoodsCopies("2004", "烤肉拼团", 10);
        MainActivity main = main("1", "成都市");
        view(tab(main, "main_life"), R.id.ll_search_btn).performClick();
        Intent bar = started(main);
        assertEquals("SearchActivity", screen(bar));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, bar).setup().get();
        RecyclerView list = rows(search.findViewById(R.id.recycler), 10);
        assertEquals(Arrays.asList("冒菜单人餐拼团", "亲子乐园双人票拼团", "川味双人套餐拼团"), names(list).subList(0, 3));

        search(search, "烤肉");
        // The keyword 烤肉 matches eleven group buys. Page 1 holds ten, and the retried page 2 adds
        // the eleventh, making the eleven rows awaited below.
        idleUntil(() -> names(list).size() == 10 && names(list).get(0).equals("城南烤肉四人拼团"));
        // a failed load-more keeps the list and is asked again for page 2
        SmartRefreshLayout refresh = search.findViewById(R.id.refresh_layout);
        assertEquals("2", retriedPage("userHomeApi/spuVoQuery", "pageNum", refresh::autoLoadMore));
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        assertTrue(list.isShown());

        ViewGroup tabs = search.findViewById(R.id.tabView);
        tabs.getChildAt(2).performClick();
        // Under the sales tab (index 2) the original four-person barbecue leads, followed by the
        // ninth copy.
        idleUntil(() -> names(list).get(0).equals("城南烤肉四人拼团") && names(list).get(1).equals("烤肉拼团9"));
        System.setProperty("amap.lat", "30.5745");
        System.setProperty("amap.lon", "104.0632");
        // An empty keyword drops the filter. Position and location permission are set before the
        // distance tab is tapped, so the nearest two of all city group buys come first.
        search(search, "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        tabs.getChildAt(1).performClick();
        idleUntil(() -> names(list).size() == 10 && names(list).subList(0, 2).containsAll(Arrays.asList("川味双人套餐拼团", "冒菜单人餐拼团")));

        search(search, "没有这种商品");
        // A keyword with no match empties the list and shows the empty-state text.
        idleUntil(() -> texts(search.getWindow().getDecorView()).contains("暂无数据"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** From a menu category: only its group buys; a detail page answering 189 (home) closes the search too. */
    @Test
    public void searchByCategoryThenOpenOne() {
        MainActivity main = main("1", "成都市");
        GroupFragment group = tab(main, "main_life");
        RecyclerView menu = rows(view(group, R.id.recycler_menu), 9);
        // The third menu entry opens the search with type id 3, and its one group buy, id 2002, is
        // the only row.
        row(menu, 2).performClick();
        Intent byType = started(main);
        assertEquals("3", byType.getStringExtra("typeId"));
        assertEquals("亲子乐园", byType.getStringExtra("title"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, byType).setup().get();
        RecyclerView list = rows(search.findViewById(R.id.recycler), 1);
        assertEquals(Arrays.asList("亲子乐园双人票拼团"), names(list));

        row(list, 0).performClick();
        Intent details = started(search);
        assertEquals("GroupGoodsDetailsActivity", screen(details));
        assertEquals("2002", details.getStringExtra("id"));
        // Result code 189 from the detail screen makes the search finish as well.
        shadowOf(search).receiveResult(details, 189, null);
        assertTrue(search.isFinishing());
    }

    /**
     * Sets the text and fires the keyboard's search action, the same path a user's search key
     * takes.
     */
    private static void search(SearchActivity search, String keyword) {
        EditText input = search.findViewById(R.id.et_input);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Collects the goods name of every row in adapter order.
     */
    private static List<String> names(RecyclerView r) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(r, i).findViewById(R.id.tv_goods_name)).getText().toString());
        }
        return out;
    }
}
