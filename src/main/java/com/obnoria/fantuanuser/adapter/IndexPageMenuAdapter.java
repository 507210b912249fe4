/*
 * Pages the home menu in a ViewPager: setData takes a list of pages and inflates one page view and
 * one indicator dot per page, and instantiateItem attaches that page's view with a new
 * IndexMenuAdapter holding the page's entries. The adapter also registers as a listener on the
 * pager it is given, so selecting a page enables only the matching dot in the pointer layout. The
 * click listener is handed down to every page's menu adapter.
 */
package com.obnoria.fantuanuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ccys.qyuilib.util.QyDisplayUtil;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.IndexMenuEntity;

import java.util.ArrayList;
import java.util.List;

public class IndexPageMenuAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    /**
     * Each inner list holds the menu entries for one page; its index matches viewList and the dot
     * order.
     */
    private List<List<IndexMenuEntity>> pageList;
    private List<View> viewList;
    private LayoutInflater inflater;
    private LinearLayout mPointerLayout;
    private IndexMenuAdapter.OnMenuClickListener onMenuClickListener;

    public IndexPageMenuAdapter(Context context, LinearLayout layout, ViewPager viewPager, IndexMenuAdapter.OnMenuClickListener onMenuClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        mPointerLayout = layout;
        this.onMenuClickListener = onMenuClickListener;
        viewPager.addOnPageChangeListener(this);
        // 列表
        pageList = new ArrayList<>();
        viewList = new ArrayList<>();
    }


    /**
     * A null argument leaves the current pages and dots untouched, while an empty list clears them
     * all.
     */
    public void setData(List<List<IndexMenuEntity>> pages) {
        if (pages == null){
            return;
        }
        pageList.clear();
        viewList.clear();
        pageList.addAll(pages);
        //清空圆点
        mPointerLayout.removeAllViews();

        for (int i = 0; i < pageList.size(); i++) {
            View view = inflater.inflate(R.layout.index_pager_item_layout, null, false);
            viewList.add(view);

            // 创建小圆点
            View dotView = new View(context);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(QyDisplayUtil.dp2px(context,10), QyDisplayUtil.dp2px(context,10));
            layoutParams.leftMargin = QyDisplayUtil.dp2px(context,10);
            dotView.setLayoutParams(layoutParams);
            dotView.setBackgroundResource(R.drawable.menu_pointer_bg);

            // Only the first dot starts enabled; later selections go through changePointStatus.
            if (i == 0){
                dotView.setEnabled(true);
            }else {
                dotView.setEnabled(false);
            }
            mPointerLayout.addView(dotView);
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
        // every page instead of keeping old ones.
        notifyDataSetChanged();
    }

    /**
     * 改变指示点状态
     *
     * @param selectedPosition 高亮位置
     */
    private void changePointStatus(int selectedPosition) {
        // Walks every dot and enables only the one at selectedPosition; e.g. position 2 with four
        // dots leaves dots 0, 1 and 3 disabled.
        int count = mPointerLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = mPointerLayout.getChildAt(i);
            if(i == selectedPosition){
                childAt.setEnabled(true);
            }else {
                childAt.setEnabled(false);
            }
        }
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = viewList.get(position);
        // The cached view may still be attached to an earlier container, and a view can have only
        // one parent, so it is detached first or addView would throw.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
        QyRecyclerView recyclerView = view.findViewById(R.id.recycler);
        // A new menu adapter is built each time a page is instantiated, so the page shows the
        // current pageList contents.
        IndexMenuAdapter menuAdapter = new IndexMenuAdapter(context, onMenuClickListener);
        recyclerView.setAdapter(menuAdapter);
        menuAdapter.setData(pageList.get(position));
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        changePointStatus(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
