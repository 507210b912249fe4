/*
 * Fragment pager adapter that starts with no pages and shows whatever list the host later
 * supplies, page N being fragment N; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible
 * page resumed.
 */
package com.obnoria.fantuanuser.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments for the order, collection and shop tabs. It starts empty; the host hands over its
 * fragment list with setList once the fragments exist, and page N shows fragment N.
 */
public class OrderPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> list = new ArrayList<>();

    public OrderPageAdapter(@NonNull FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setList(List<Fragment> list) {
        // The list is held by reference, not copied, and notifyDataSetChanged makes the pager read
        // getCount again.
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
