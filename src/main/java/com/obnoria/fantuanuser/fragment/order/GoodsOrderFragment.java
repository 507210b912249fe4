/*
 * Shows goods orders as three pages under a tab bar, each an OrderListFragment for one status
 * code, wired the same way as the other order screens. initView attaches an OrderPageAdapter to
 * the pager. initData adds labels and pages in matching order. addListener turns tab clicks into
 * page changes and page changes into the tab highlight.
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

/**
 * Three-tab order list. Every page gets the same type string "secKill,member" (seckill and cart
 * orders) and differs only in its status code.
 */
public class GoodsOrderFragment extends QyBaseFragment {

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
        // A limit of 4 is more than the two neighbours any of the three pages can have, so all
        // pages stay retained.
        view_pager.setOffscreenPageLimit(4);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        tabList.add("全部");
        tabList.add("待使用");
        tabList.add("已完成");
        tabView.setData(tabList);

        // Page 0 uses -1 while pages 1 and 2 use codes 1 and 2, so only the first page's code
        // differs from its position.
        fragmentList.add(OrderListFragment.getInstantiate(-1, "secKill,member"));
        fragmentList.add(OrderListFragment.getInstantiate(1, "secKill,member"));
        fragmentList.add(OrderListFragment.getInstantiate(2, "secKill,member"));
        
        adapter.setList(fragmentList);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(String tabStr) {
                // Labels are mapped to pager positions by text; an unlisted label falls through
                // with no page change, and each case must match a label added in initData.
                switch (tabStr){
                    case "全部":
                        view_pager.setCurrentItem(0);
                        break;
                    case "待使用":
                        view_pager.setCurrentItem(1);
                        break;
                    case "已完成":
                        view_pager.setCurrentItem(2);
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
                // Moves the tab highlight to the selected page, which relies on the tab order and
                // the page order being the same.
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
        // This layout is shared with the other order screens; it must provide the tabView and
        // view_pager ids looked up in initView.
        return R.layout.fragment_goods_order_layout;
    }

}
