package com.youth.banner.listener;

/**
 * Stand-in for Banner 1.x's OnBannerClickListener: the position is counted from 1.
 */
public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
