/*
 * Shows delivery orders as four swipeable pages under a tab bar, each page a
 * DistributionListFragment built with its own status code, with -1 for the first page. initView
 * attaches an OrderPageAdapter to the pager. initData fills the tab labels and the matching page
 * list. addListener keeps the two in step both ways: a tab click moves the pager, and a page
 * change moves the tab highlight. The labels, the fragment list and the switch indices must stay
 * in the same order, because labels are mapped to pages by fixed position.
 */
package com.obnoria.fantuanuser.fragment.order;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ccys.qyuilib.base.QyBaseFragment;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.adapter.OrderPageAdapter;
import com.obnoria.fantuanuser.view.MyTabView;

import java.util.ArrayList;
import java.util.List;

public class DistributionOrderFragment extends QyBaseFragment {

    private MyTabView tabView;
    private ViewPager view_pager;
    private List<String> tabList = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private OrderPageAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        tabView = rootView.findViewById(R.id.tabView);
        view_pager = rootView.findViewById(R.id.view_pager);
        adapter = new OrderPageAdapter(getChildFragmentManager());
        view_pager.setAdapter(adapter);
        // With four pages, a limit of 4 puts every other page inside the retained range, so no
        // page is dropped when another is selected.
        view_pager.setOffscreenPageLimit(4);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        tabList.add("全部");
        tabList.add("待支付");
        tabList.add("配送中");
        tabList.add("已送达");
        tabView.setData(tabList);

        // Positions 0 to 3 get codes -1, 0, 1, 2, so each page's code is its position minus one;
        // the tab switch below works with positions, not codes.
        fragmentList.add(DistributionListFragment.getInstantiate(-1));
        fragmentList.add(DistributionListFragment.getInstantiate(0));
        fragmentList.add(DistributionListFragment.getInstantiate(1));
        fragmentList.add(DistributionListFragment.getInstantiate(2));
        
        adapter.setList(fragmentList);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(String tabStr) {
                // Matching is on the label text, so renaming a label in initData needs the same
                // change here; a label with no case leaves the pager where it is.
                switch (tabStr){
                    case "全部":
                        view_pager.setCurrentItem(0);
                        break;
                    case "待支付":
                        view_pager.setCurrentItem(1);
                        break;
                    case "配送中":
                        view_pager.setCurrentItem(2);
                        break;
                    case "已送达":
                        view_pager.setCurrentItem(3);
                        break;
                }
            }
        });

        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index equals the tab index only because tabList and fragmentList were
                // filled in the same order.
                tabView.updataMenuStauts(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_goods_order_layout;
    }

}
