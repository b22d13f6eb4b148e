/*
 * Pages a fixed list of fragments in a tabbed pager, with each page's tab title taken from the
 * string at the same index in titles.
 */
package com.nortano.ysysshop.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nortano.ysysshop.base.BaseFragment;

import java.util.List;

public class CouponPagerAdapter extends FragmentPagerAdapter {
    private List<String>titles;
    private List<BaseFragment>fragments;
    public CouponPagerAdapter(FragmentManager fm, List<String>titles, List<BaseFragment>fragments) {
        super(fm);
        this.titles=titles;
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows fragments alone, so titles needs at least as many entries or
        // getPageTitle fails.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
