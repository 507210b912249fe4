/*
 * Shows the user's saved items as three pages in a pager, chosen from a tab strip. initView
 * attaches an empty adapter and creates the empty tab and fragment lists, and initData fills both
 * lists. addListener turns a tapped tab label into a pager index, so the tab labels, the order of
 * the fragments and the switch cases must stay aligned.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.adapter.OrderPageAdapter;
import com.obnoria.fantuanuser.fragment.collection.CollectionGroupFragment;
import com.obnoria.fantuanuser.fragment.collection.CollectionSetmealFragment;
import com.obnoria.fantuanuser.fragment.collection.CollectionShopFragment;
import com.obnoria.fantuanuser.view.MyTabView;
import com.obnoria.fantuanuser.view.NotScrollViewPage;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends QyBaseActivity implements View.OnClickListener {
    private ImageView im_back;
    private TextView tv_title;
    private MyTabView tabView;
    private NotScrollViewPage view_pager;

    private List<String> tabList;
    private List<Fragment> fragmentList;

    private OrderPageAdapter adapter;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle(R.color.colorAppTheme,true);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        tabView = findViewById(R.id.tabView);
        view_pager = findViewById(R.id.view_pager);
        // The adapter is attached while it is still empty; its fragments arrive later through
        // setList in initData, which relies on this adapter and both lists already existing.
        adapter = new OrderPageAdapter(getSupportFragmentManager());
        view_pager.setAdapter(adapter);
        fragmentList = new ArrayList<>();
        tabList = new ArrayList<>();
        tv_title.setText("我的收藏");

    }

    @Override
    protected void addListener(@Nullable Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);

        // The tab strip reports the label text rather than an index, so each case string must
        // equal a label added to tabList exactly; a label matched by no case leaves the current
        // page unchanged.
        tabView.setOnItemClickListener(new MyTabView.OnItemClickListener() {
            @Override
            public void onClick(String name) {
                switch (name) {
                    case "饭团拼":
                        view_pager.setCurrentItem(0);
                        break;
                    case "套餐":
                        view_pager.setCurrentItem(1);
                        break;
                    case "商铺":
                        view_pager.setCurrentItem(2);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Tab i and fragment i must correspond: tapping the second label, for example, selects
        // pager index 1, which holds the second fragment added below.
        tabList.add("饭团拼");
        tabList.add("套餐");
        tabList.add("商铺");
        tabView.setData(tabList);
        fragmentList.add(new CollectionGroupFragment());
        fragmentList.add(new CollectionSetmealFragment());
        fragmentList.add(new CollectionShopFragment());
        adapter.setList(fragmentList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Left empty; the activity itself sends no request that could be repeated.
     */
    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_collection;
    }
}
