/*
 * Switches which fragment of a fixed list is visible. The list and the FragmentManager come in
 * through the constructor and are kept as given. Each call to setFragments shows the fragment at
 * the index and hides every other one.
 */
package com.flyco.tablayout.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * 对Tab下的Fragment进行管理
 */

public class FragmentChangeManager {
    private FragmentManager fragmentManager;
    private int currentTab;
    private ArrayList<Fragment> fragments;

    public FragmentChangeManager(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    /**
     * Commits a separate transaction for each fragment, not one for all. Show and hide only change
     * visibility, so the fragments must already be added to this manager. An index outside
     * 0..size-1 matches no position, so every fragment is hidden, and currentTab still takes that
     * index.
     */
    public void setFragments(int index){
        for (int i = 0; i < fragments.size(); i++) {
            // 2.获取事务的实例
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // 3.得到的是每一个Fragment的中的一个
            Fragment fragment= fragments.get(i);

            if (i == index) {
                 // 4.显示fragment
                transaction.show(fragment);
            }else{
                // 5.隐藏fragment
                transaction.hide(fragment);
            }

           // 6.提交事务
            transaction.commit();
    }
        // 7.当前的角标
        currentTab = index;
        }
}
