/*
 * Shows a shop's full-cut promotions split into three tabs on a swipeable pager, with a title-bar
 * button that opens ShopAddFullCutActivity. The pager's adapter supplies one page per title, each
 * page built by FragmentFactory from its position. SlidingTabLayout is bound to the pager, so
 * tapping a tab and swiping stay in step.
 */
package com.gardelin.merchant.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.util.ViewUtils;

/**
 * 满减活动
 * Own full-cut promotions by state, with the add button.
 */
public class ShopFullCutActivity extends BaseActivity implements View.OnClickListener {

    private SlidingTabLayout tabLayout;

    private ViewPager viewPager;

    private ImageView backButton;

    private TextView titleView;

    private TextView saveView;

    /**
     * The order sets the page positions: 0, 1 and 2 are both the tab order and the index passed to
     * FragmentFactory. Adding a title adds a page.
     */
    private String[] tabTitles = {"待生效", "生效中", "已结束"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shop_fullcut);
        initViews();
    }

    public void initViews() {
        View rootView = getWindow().getDecorView();

        titleView = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
        saveView = ViewUtils.findView(rootView, R.id.tv_save);

        titleView.setText(getString(R.string.str_add_fullcut));
        backButton.setVisibility(View.VISIBLE);
        saveView.setText("添加");
        saveView.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        saveView.setOnClickListener(this);

        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.slidetab);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The adapter is set before setViewPager because the tab layout builds its tabs from the
        // pager's adapter and its page titles.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(viewPager);
        // Opens on the first tab, position 0.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_back:
                finish();
                break;
            case R.id.tv_save:
                Intent intent = new Intent();
                intent.setClass(this, ShopAddFullCutActivity.class);
                // Starts the add screen with request code 200.
                startActivityForResult(intent, 200);
                break;
        }
    }

    /**
     * Because this is a FragmentPagerAdapter, fragments that have been created are kept in the
     * FragmentManager. getItem is called again for a position only when no fragment for it exists
     * there yet.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position runs from 0 to getCount() - 1, so it always indexes tabTitles within
            // bounds.
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentFactory.getFullCutTabFragment(position);
        }
    }

}
