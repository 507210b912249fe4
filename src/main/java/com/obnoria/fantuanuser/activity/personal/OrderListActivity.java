/*
 * Hosts three order lists in one container, re_content, and switches between them with hide/show
 * fragment transactions driven by a radio group. The launching intent's "position" extra picks the
 * starting radio button and page; after that, each radio change calls showPositionFragment.
 * Fragments are looked up by tag before any is created, so a page added once is reused and keeps
 * its state instead of being rebuilt.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.fragment.order.GoodsOrderFragment;
import com.obnoria.fantuanuser.fragment.order.GroupOrderFragment;
import com.obnoria.fantuanuser.fragment.order.UnLineOrderFragment;

public class OrderListActivity extends QyBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageView im_back;
    private RadioGroup rg_menu;
    private FragmentManager fm;
    private GroupOrderFragment mGroupOrderFragment;
    private GoodsOrderFragment mGoodsOrderFragment;
    private UnLineOrderFragment mUnLineOrderFragment;
    /**
     * Intent position and fragment index differ: position 0 shows index 1 (rb_peisong), position 1
     * shows index 0 (rb_goods), and position 2 shows index 2 (rb_unline).
     */
    private int position = 0;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle(R.color.colorAppTheme, true);
        im_back = findViewById(R.id.im_back);
        rg_menu = findViewById(R.id.rg_menu);
        fm = getSupportFragmentManager();
        position = getIntent().getIntExtra("position", 0);
        // The page is shown directly here as well as the button being checked, rather than relying
        // on the radio group's change callback. A position other than 0, 1 or 2 checks no button
        // and shows no page.
        if (position == 0) {
            rg_menu.check(R.id.rb_peisong);
            showPositionFragment(1);
        } else if (position == 1) {
            rg_menu.check(R.id.rb_goods);
            showPositionFragment(0);
        }else if (position == 2){
            rg_menu.check(R.id.rb_unline);
            showPositionFragment(2);
        }
        Log.v("map","跳转过来的position="+position);
    }

    @Override
    protected void addListener(@Nullable Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        rg_menu.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rb_goods:
                showPositionFragment(0);
                break;
            case R.id.rb_peisong:
                showPositionFragment(1);
                break;
            case R.id.rb_unline://to线下
                showPositionFragment(2);
                break;
        }
    }

    /**
     * Only pages already created are hidden; a null field means that page has not been opened yet.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (mGroupOrderFragment != null) {
            fragmentTransaction.hide(mGroupOrderFragment);
        }
        if (mGoodsOrderFragment != null) {
            fragmentTransaction.hide(mGoodsOrderFragment);
        }
        if (mUnLineOrderFragment != null) {
            fragmentTransaction.hide(mUnLineOrderFragment);
        }
    }

    /**
     * Builds one transaction that first hides every existing page, then either shows the requested
     * page or adds it under its tag, and commits. Example: the first switch to index 2 finds no
     * "UnLineOrderFragment" tag and adds a new instance; a later switch back to 2 finds it by tag
     * and only shows it.
     */
    private void showPositionFragment(int position){
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hideAllFragment(fragmentTransaction);
        switch (position){
            case 0://to商品
                // The field is reloaded from the manager by tag, so it points at the instance the
                // manager actually holds rather than one remembered from an earlier call.
                mGoodsOrderFragment = (GoodsOrderFragment) fm.findFragmentByTag("GoodsOrderFragment");
                if (mGoodsOrderFragment == null) {
                    mGoodsOrderFragment = new GoodsOrderFragment();
                    fragmentTransaction.add(R.id.re_content, mGoodsOrderFragment, "GoodsOrderFragment");
                } else {
                    fragmentTransaction.show(mGoodsOrderFragment);
                }
                break;
            case 1://to外送
                // This page is stored under the tag "DistributionOrderFragment"; the lookup and
                // the add must use the same string, or each switch to this page would add a new
                // copy.
                mGroupOrderFragment = (GroupOrderFragment) fm.findFragmentByTag("DistributionOrderFragment");
                if (mGroupOrderFragment == null) {
                    mGroupOrderFragment = new GroupOrderFragment();
                    fragmentTransaction.add(R.id.re_content, mGroupOrderFragment, "DistributionOrderFragment");
                } else {
                    fragmentTransaction.show(mGroupOrderFragment);
                }
                break;
            case 2://to线下，显示线下fragment
                mUnLineOrderFragment = (UnLineOrderFragment) fm.findFragmentByTag("UnLineOrderFragment");
                if (mUnLineOrderFragment == null) {
                    mUnLineOrderFragment = new UnLineOrderFragment();
                    fragmentTransaction.add(R.id.re_content, mUnLineOrderFragment, "UnLineOrderFragment");
                } else {
                    fragmentTransaction.show(mUnLineOrderFragment);
                }
                break;
        }
        fragmentTransaction.commit();
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    public void onRetry() {

    }

}
