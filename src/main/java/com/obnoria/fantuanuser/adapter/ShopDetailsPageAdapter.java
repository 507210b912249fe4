/*
 * Pager for the shop details screen that inherits all paging from OrderPageAdapter; setData only
 * forwards to setList, which swaps the page list and refreshes the pager.
 */
package com.obnoria.fantuanuser.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pages of the shop details screen (set meals, comments): an OrderPageAdapter whose host hands over
 * its fragments with setData.
 */
public class ShopDetailsPageAdapter extends OrderPageAdapter {

    public ShopDetailsPageAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public void setData(List<Fragment> list) {
        setList(list);
    }
}
