/*
 * Immutable tab entry passed to FlycoTabLayout through CustomTabEntity. The constructor fixes the
 * title and both icons, and the getters return them unchanged. The two ints are drawable resource
 * ids.
 */
package com.gardelin.merchant.model;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * 底部标签：标题和选中、未选中图标
 */
public class TabEntity implements CustomTabEntity {
    private String title;
    private int selectedIcon;
    private int unselectedIcon;

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
