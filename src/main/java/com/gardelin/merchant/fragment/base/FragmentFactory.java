/*
 * Hands out the fragment for a tab index in four tab pagers, creating it on first request and
 * returning the same instance after that from static maps. Because the maps are static, instances
 * outlive the activities that show them until clearCache empties all four maps. The getCached
 * getters read fixed indexes without creating anything, so other code can reach a live tab such as
 * home or pending orders.
 */
package com.gardelin.merchant.fragment.base;

import com.gardelin.merchant.ladders.AllLaddersFragment;
import com.gardelin.merchant.ladders.LadderActionFragment;
import com.gardelin.merchant.ladders.LaddersListFragment;
import com.gardelin.merchant.ladders.LaddersSecondListFragment;
import com.gardelin.merchant.ladders.PendingLaddersFragment;
import com.gardelin.merchant.fragment.HomeFragment;
import com.gardelin.merchant.fragment.ProfileFragment;
import com.gardelin.merchant.fragment.ShopFragment;
import com.gardelin.merchant.order.tabs.FailedOrderFragment;
import com.gardelin.merchant.order.tabs.PendingOrderFragment;
import com.gardelin.merchant.order.tabs.ProcessedOrderFragment;
import com.gardelin.merchant.order.tabs.SucceededOrderFragment;

import java.util.HashMap;

/**
 * Static caches, one per tab pager. The same index returns the same fragment instance until clearCache.
 * Each getter's switch covers only its listed indexes; any other index yields null.
 */
public class FragmentFactory {
    private  static HashMap<Integer,BaseFragment> mainTabs = new HashMap<Integer, BaseFragment>();
    private  static HashMap<Integer,BaseFragment> fullCutTabs = new HashMap<Integer, BaseFragment>();
    private  static HashMap<Integer,BaseFragment> activeCenterTabs = new HashMap<Integer, BaseFragment>();
    private  static HashMap<Integer,BaseFragment> orderTabs = new HashMap<Integer, BaseFragment>();

    public static BaseFragment getMainTabFragment(int index){
        BaseFragment fragment = mainTabs.get(index);
        if (fragment==null){

            // Main tabs: 0 home, 1 shop, 2 profile.
            switch (index){
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new ShopFragment();
                    break;
                case 2:
                    fragment = new ProfileFragment();
                    break;
            }
            // The result is stored even when null, so an unknown index such as 3 maps to null and
            // the switch runs again on every call.
            mainTabs.put(index,fragment);
        }
        return fragment;
    }

    /**
     * Full-cut tabs: 0 all ladders, 1 second ladder list, 2 ladder list.
     */
    public static BaseFragment getFullCutTabFragment(int index){
        BaseFragment fragment = fullCutTabs.get(index);
        if (fragment==null){
            switch (index){
                case 0:
                    fragment = new AllLaddersFragment();
                    break;
                case 1:
                    fragment = new LaddersSecondListFragment();
                    break;
                case 2:
                    fragment = new LaddersListFragment();
                    break;

            }
            fullCutTabs.put(index,fragment);
        }
        return fragment;
    }

    /**
     * Active-center tabs: 0 ladder action, 1 pending ladders.
     */
    public static BaseFragment getActiveCenterTabFragment(int index){
        BaseFragment fragment = activeCenterTabs.get(index);
        if (fragment==null){
            switch (index){
                case 0:
                    fragment = new LadderActionFragment();
                    break;
                case 1:
                    fragment = new PendingLaddersFragment();
                    break;

            }
            activeCenterTabs.put(index,fragment);
        }
        return fragment;
    }

    /**
     * Order tabs: 0 pending, 1 processed, 2 succeeded, 3 failed.
     */
    public static BaseFragment getOrderTabFragment(int index){
        BaseFragment fragment = orderTabs.get(index);
        if (fragment==null){
            switch (index){
                case 0:
                    fragment = new PendingOrderFragment();
                    break;
                case 1:
                    fragment = new ProcessedOrderFragment();
                    break;
                case 2:
                    fragment = new SucceededOrderFragment();
                    break;
                case 3:
                    fragment = new FailedOrderFragment();
                    break;

            }
            orderTabs.put(index,fragment);
        }
        return fragment;
    }

    /**
     * This and the other getCached getters return null until the matching getter has
     * created that index.
     */
    public static BaseFragment getCachedAllLaddersFragment(){
        // Index 0 of the full-cut tabs is the AllLaddersFragment slot. The result stays typed as
        // BaseFragment, so callers cast it.
        return fullCutTabs.get(0);
    }

    public static BaseFragment getCachedHomeFragment(){
        return mainTabs.get(0);
    }

    public static BaseFragment getCachedPendingLaddersFragment(){
        // Index 1 of the active-center tabs holds PendingLaddersFragment.
        return activeCenterTabs.get(1);
    }

    public static BaseFragment getCachedProcessedOrderFragment(){
        // Index 1 of the order tabs holds ProcessedOrderFragment, and index 0 holds
        // PendingOrderFragment.
        return orderTabs.get(1);
    }

    public static BaseFragment getCachedPendingOrderFragment(){
        return orderTabs.get(0);
    }

    /**
     * After this, every getter builds new instances, and the getCached getters return null
     * until then.
     */
    public static void clearCache(){
        // Old instances are only dropped from the maps; nothing here detaches them from a fragment
        // manager.
        mainTabs.clear();
        fullCutTabs.clear();
        activeCenterTabs.clear();
        orderTabs.clear();
    }

}
