/*
 * Builds a tabbed pager in which a SlidingTabLayout is bound to a ViewPager. Titles come from
 * tabTitles and page fragments come from FragmentFactory.getOrderTabFragment by position.
 * onCreateView inflates the layout and initViews wires the adapter, listeners and first page, so
 * selectPage can only be called after the view exists. refreshData does nothing here.
 */
package com.gardelin.merchant.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gardelin.merchant.R;
import com.gardelin.merchant.fragment.base.BaseFragment;
import com.gardelin.merchant.fragment.base.FragmentFactory;

public class HomeFragment extends BaseFragment {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root view's layout_ attributes are not applied; the fragment
        // manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_home, null, false);
        initViews();
        return rootView;
    }

    public void initViews() {
        tabLayout = (SlidingTabLayout)rootView.findViewById(R.id.slidetab);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // The child fragment manager makes the page fragments nested in this fragment, so they
        // follow its lifecycle.
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        // A limit equal to the page count (4) keeps up to four pages on each side alive, so no
        // page is destroyed while swiping between the four tabs.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        // The tab layout builds its tabs from the pager's adapter, so the adapter must be set
        // before this call.
        tabLayout.setViewPager(viewPager);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabSelect(int position) {
            }
        });
        // All three callbacks are empty, so page changes trigger nothing extra here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Requires initViews to have run, or viewPager is null; ViewPager clamps the index, so -1
     * selects page 0 and 9 selects page 3.
     */
    public void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void refreshData() {

    }

    /**
     * The array order fixes the page order. Position n shows title n and the fragment returned by
     * FragmentFactory.getOrderTabFragment(n).
     */
    private String[] tabTitles = {"待处理", "已处理", "完成", "失败"};
    /**
     * FragmentPagerAdapter keeps each created page in the fragment manager and calls getItem only
     * when a position has no fragment yet.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentFactory.getOrderTabFragment(position);
        }

        /**
         * Returns the default POSITION_UNCHANGED, so notifyDataSetChanged keeps the existing page
         * fragments instead of recreating them.
         */
        @Override
        public int getItemPosition(Object obj) {
            return super.getItemPosition(obj);
        }
    }
}
