// Stand-in for FlycoTabLayout's OnTabSelectListener (no served artifact): told when a tab is
// tapped, onTabSelect for a newly selected tab and onTabReselect for the current one.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
