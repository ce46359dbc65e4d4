// Stand-in for FlycoTabLayout's CustomTabEntity (no served artifact): the data of one
// CommonTabLayout tab, a title plus the icons shown when it is selected and unselected.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
