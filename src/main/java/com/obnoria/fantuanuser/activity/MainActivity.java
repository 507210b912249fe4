/*
 * Hosts three tab fragments in one container. It switches between them from a radio group, from
 * actions carried by new intents and from the results of started activities. Every route ends in
 * showTabFragment, which hides each fragment already created and then shows or adds the one whose
 * title matches, under the tags main_index, main_life and main_my. The life tab (rb_life,
 * GroupFragment) is the one selected at start.
 */
package com.obnoria.fantuanuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.util.AppUtil;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.fragment.GroupFragment;
import com.obnoria.fantuanuser.fragment.IndexFragment;
import com.obnoria.fantuanuser.fragment.MineFragment;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends QyBaseActivity implements RadioGroup.OnCheckedChangeListener {

    private FragmentManager fm;
    /**
     * Each tab fragment is created once and after that only hidden or shown. showTabFragment
     * reloads these fields from the fragment manager by tag.
     */
    private IndexFragment mIndexFragment;
    private GroupFragment mGroupFragment;
    private MineFragment mMineFragment;

    private RadioGroup rg_menu;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        fm = getSupportFragmentManager();
        rg_menu = findViewById(R.id.rg_menu);
        // Selecting rb_life and then showing the life tab keeps the radio group and the visible
        // fragment in step on first start.
        rg_menu.check(R.id.rb_life);
        //显示Fragment
        showTabFragment(getString(R.string.main_menu_txt_2));
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        rg_menu.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only the three listed action values switch tabs. An empty or unknown value leaves
            // the current tab in place.
            String jumpAction = intent.getStringExtra("action");
            if (!TextUtils.isEmpty(jumpAction)) {
                switch (jumpAction) {
                    case "亲子·周边游":
                        rg_menu.check(R.id.rb_index);
                        showTabFragment(getString(R.string.main_menu_txt_1));
                        break;
                    case "首页":
                        rg_menu.check(R.id.rb_life);
                        showTabFragment(getString(R.string.main_menu_txt_2));
                        break;

                    case "个人中心":
                        rg_menu.check(R.id.rb_my);
                        showTabFragment(getString(R.string.main_menu_txt_3));
                        break;
                    default:
                        break;
                }
            }
        }
        // These three refresh events are posted for every new intent, even a null one or one
        // without a known action.
        EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
        EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_LIFE));
        EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each button to its menu title, because showTabFragment chooses the fragment by
        // comparing titles.
        switch (checkedId) {
                case R.id.rb_index:
                    showTabFragment(getString(R.string.main_menu_txt_1));
                    break;
                case R.id.rb_life:
                    showTabFragment(getString(R.string.main_menu_txt_2));
                    break;
                case R.id.rb_my:
                    showTabFragment(getString(R.string.main_menu_txt_3));
                    break;
                default:
                    break;
            }
    }

    /**
     * Only fragments that have already been created are hidden, so tabs never opened are skipped.
     */
    private void hideAllFragment(FragmentTransaction ft) {
        if (mIndexFragment != null) {
            ft.hide(mIndexFragment);
        }
        if (mGroupFragment != null) {
            ft.hide(mGroupFragment);
        }
        if (mMineFragment != null) {
            ft.hide(mMineFragment);
        }
    }

    /**
     * Looks the chosen fragment up by tag first, so a fragment the manager still holds, for
     * example after the activity is recreated, is reused rather than added twice. A title that
     * matches none of the three strings hides every tab and shows nothing.
     */
    private void showTabFragment(String title) {
        FragmentTransaction ft = fm.beginTransaction();
        hideAllFragment(ft);
        if (title.equals(getString(R.string.main_menu_txt_1))) {
            mIndexFragment = (IndexFragment) fm.findFragmentByTag("main_index");
            if (mIndexFragment == null) {
                mIndexFragment = new IndexFragment();
                ft.add(R.id.rl_content, mIndexFragment, "main_index");
            } else {
                ft.show(mIndexFragment);
            }
        } else if (title.equals(getString(R.string.main_menu_txt_2))) {
            mGroupFragment = (GroupFragment) fm.findFragmentByTag("main_life");
            if (mGroupFragment == null) {
                mGroupFragment = new GroupFragment();
                ft.add(R.id.rl_content, mGroupFragment, "main_life");
            } else {
                ft.show(mGroupFragment);
            }
        } else if (title.equals(getString(R.string.main_menu_txt_3))) {
            mMineFragment = (MineFragment) fm.findFragmentByTag("main_my");
            if (mMineFragment == null) {
                mMineFragment = new MineFragment();
                ft.add(R.id.rl_content, mMineFragment, "main_my");
            } else {
                ft.show(mMineFragment);
            }
        }
        // Applied at once, so that a second call right after rg_menu.check() (whose listener has
        // already shown the tab) finds the fragment by its tag instead of adding another.
        ft.commitNow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true skips the default back handling, so the back key calls
        // AppUtil.BackHomeApp instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtil.BackHomeApp(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 188 selects the personal tab and 189 the life tab. Any other result code
        // leaves the current tab.
        if (resultCode == 188){
            rg_menu.check(R.id.rb_my);
            showTabFragment(getString(R.string.main_menu_txt_3));
        }else if (resultCode == 189){
            rg_menu.check(R.id.rb_life);
            showTabFragment(getString(R.string.main_menu_txt_2));
        }
    }
}
