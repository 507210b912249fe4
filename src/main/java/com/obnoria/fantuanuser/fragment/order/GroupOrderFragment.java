/*
 * Shows group and set-meal orders as five swipeable pages under a tab bar, each an
 * OrderListFragment for one status code. initView attaches an OrderPageAdapter to the pager.
 * initData fills the labels and the matching pages. addListener syncs tab clicks to the pager and
 * page changes back to the tab highlight. Adding a tab means adding a label, a page and a switch
 * case at the same position.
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

public class GroupOrderFragment extends QyBaseFragment {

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
        // With five pages, a limit of 5 keeps every other page retained while one is shown.
        view_pager.setOffscreenPageLimit(5);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        tabList.add("全部");
        tabList.add("待拼团");
        tabList.add("待使用");
        tabList.add("待评价");
        tabList.add("已完成");
        tabView.setData(tabList);

        fragmentList.add(OrderListFragment.getInstantiate(-1, "twoGroup,setMeal"));
        // Status codes do not follow tab order: positions 0 to 4 get -1, 5, 1, 3, 2, so the second
        // tab carries code 5 and the last tab carries 2.
        fragmentList.add(OrderListFragment.getInstantiate(5, "twoGroup,setMeal"));
        fragmentList.add(OrderListFragment.getInstantiate(1, "twoGroup,setMeal"));
        fragmentList.add(OrderListFragment.getInstantiate(3, "twoGroup,setMeal"));
        fragmentList.add(OrderListFragment.getInstantiate(2, "twoGroup,setMeal"));
        
        adapter.setList(fragmentList);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(String tabStr) {
                // The switch maps each label to its position in tabList, from 0 to 4; a label
                // without a case leaves the current page unchanged.
                switch (tabStr){
                    case "全部":
                        view_pager.setCurrentItem(0);
                        break;
                    case "待拼团":
                        view_pager.setCurrentItem(1);
                        break;
                    case "待使用":
                        view_pager.setCurrentItem(2);
                        break;
                    case "待评价":
                        view_pager.setCurrentItem(3);
                        break;
                    case "已完成":
                        view_pager.setCurrentItem(4);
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
                // Tab and page positions coincide because both lists were filled in the same order
                // in initData.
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
        // Loads the same layout as the goods and delivery screens, so the tabView and view_pager
        // ids must exist in it.
        return R.layout.fragment_goods_order_layout;
    }

}
