/*
 * Backs a one-page pager whose page is a goods-detail fragment under a fixed title, and tracks the
 * view of the page being shown so the host can reach it through getCurrentView.
 */
package com.nortano.ysysshop.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.nortano.ysysshop.fragment.detail_fragment.GoodsDetailFragment;

public class SlideFragmentPagerAdapter extends FragmentPagerAdapter {
    private String tag = SlideFragmentPagerAdapter.class.getSimpleName();
    private View currentView;

    public SlideFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Log.i(tag, "getItem: 应该跑这句话" );
        // FragmentPagerAdapter calls getItem only when it holds no fragment for this position, so
        // a new instance is made only then.
        return new GoodsDetailFragment();
    }

    public View getCurrentView() {
        return currentView;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "商品详情";
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            currentView = (View) object;
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            currentView = fragment.getView();
        }
    }
}
