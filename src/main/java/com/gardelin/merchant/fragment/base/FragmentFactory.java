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
 * Static per-group caches. The same index returns the same fragment instance until clearCache.
 * Each getter's switch covers only its listed indexes; any other index yields null.
 */
public class FragmentFactory {
    private  static HashMap<Integer,BaseFragment> cacheGroupA = new HashMap<Integer, BaseFragment>();
    private  static HashMap<Integer,BaseFragment> cacheGroupB = new HashMap<Integer, BaseFragment>();
    private  static HashMap<Integer,BaseFragment> cacheGroupC = new HashMap<Integer, BaseFragment>();
    private  static HashMap<Integer,BaseFragment> cacheGroupD = new HashMap<Integer, BaseFragment>();

    public static BaseFragment getFirstFragment(int index){
        BaseFragment fragment = cacheGroupA.get(index);
        if (fragment==null){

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
            // A null from an unknown index is stored too. The next get finds null and retries, so
            // it keeps returning null.
            cacheGroupA.put(index,fragment);
        }
        return fragment;
    }

    public static BaseFragment getSecondFragment(int index){
        BaseFragment fragment = cacheGroupB.get(index);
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
            cacheGroupB.put(index,fragment);
        }
        return fragment;
    }

    public static BaseFragment getThirdFragment(int index){
        BaseFragment fragment = cacheGroupC.get(index);
        if (fragment==null){
            switch (index){
                case 0:
                    fragment = new LadderActionFragment();
                    break;
                case 1:
                    fragment = new PendingLaddersFragment();
                    break;

            }
            cacheGroupC.put(index,fragment);
        }
        return fragment;
    }

    public static BaseFragment getFourthFragment(int index){
        BaseFragment fragment = cacheGroupD.get(index);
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
            cacheGroupD.put(index,fragment);
        }
        return fragment;
    }

    /**
     * This and the other default/selected getters return null until the matching getter has
     * created that index.
     */
    public static BaseFragment getSecondDefault(){
        return cacheGroupB.get(0);
    }

    public static BaseFragment getFirstDefault(){
        return cacheGroupA.get(0);
    }

    /**
     * Index 1 of group C is PendingLaddersFragment.
     */
    public static BaseFragment getThirdSelected(){
        return cacheGroupC.get(1);
    }

    /**
     * Index 1 of group D is ProcessedOrderFragment.
     */
    public static BaseFragment getFourthSelected(){
        return cacheGroupD.get(1);
    }

    public static BaseFragment getFourthDefault(){
        return cacheGroupD.get(0);
    }

    /**
     * After this, every getter builds new instances, and the default/selected getters return null
     * until then.
     */
    public static void clearCache(){
        cacheGroupA.clear();
        cacheGroupB.clear();
        cacheGroupC.clear();
        cacheGroupD.clear();
    }

}
