/*
 * Stand-in for the Banner 1.x library (com.youth.banner), which no registry serves.
 */
package com.youth.banner.listener;

public interface OnBannerClickListener {
    /** position starts at 1. */
    void OnBannerClick(int position);
}
