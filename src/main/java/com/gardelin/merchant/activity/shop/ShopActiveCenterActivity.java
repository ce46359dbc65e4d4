/*
 * Hosts a two-tab pager for open marketing activities and those already signed up for, with each
 * page's fragment supplied by FragmentFactory. Swiping a page moves the sliding tab and sets the
 * title bar to that tab's label, while setViewPager lets tab taps move the pager. busiTypeCallback
 * parses a response on a background thread and messages the UI-thread handler, which runs
 * refreshActiveList to collect entries with state 1 into activeList for BusiTypeAdapter. The save
 * button is hidden, yet its click opens ShopAddFullCutActivity for a result with request code 200.
 */
package com.gardelin.merchant.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.adapter.BusiTypeAdapter;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.dto.BusiTypeDto;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.model.BusiType;
import com.gardelin.merchant.request.BusiTypeRequest;
import com.gardelin.merchant.util.LogUtils;
import com.gardelin.merchant.util.ViewUtils;

import java.util.ArrayList;

/**
 * 参加营销活动
 * 已报名活动
 */
public class ShopActiveCenterActivity extends BaseActivity implements View.OnClickListener{

    private SlidingTabLayout tabLayout;

    private ViewPager viewPager;

    private ImageView backButton;

    // 标题
    private TextView titleView;

    private TextView saveView;

    /**
     * The adapter is built over this same list instance, so entries appended later reach it
     * through notifyDataSetChanged.
     */
    private ArrayList<BusiType> activeList = new ArrayList<BusiType>();

    private BusiTypeDto busiTypeDto;

    private BusiTypeRequest busiTypeRequest;

    private BusiTypeAdapter activeAdapter;

    private StringCallback busiTypeCallback;


    /**
     * Bound to the UI thread's looper; any message, whatever its what value, triggers
     * refreshActiveList.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshActiveList();
        }
    };

    /**
     * The pager's page count is this length, 2, and onPageSelected indexes it by page, so
     * positions stay in 0..1.
     */
    private String[] tabTitles = {"营销活动","已报名活动"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen uses the full-cut layout, which supplies the slidetab, viewpager and tv_save
        // views looked up below.
        setContentView(R.layout.layout_shop_fullcut);

        busiTypeCallback = new StringCallback() {
            @Override
            public void onResult(final String result) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        busiTypeDto = busiTypeRequest.parseBusiType(result);
                        if (busiTypeDto != null && busiTypeDto.data != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }
        };
        initViews();
    }

    public void initViews() {
        View rootView = getWindow().getDecorView();

        titleView = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
        saveView = ViewUtils.findView(rootView, R.id.tv_save);

        // Initial title; onPageSelected replaces it with the selected tab's label.
        titleView.setText(getString(R.string.str_active_center));
        backButton.setVisibility(View.VISIBLE);
        // Save stays hidden here, though its listener is still set.
        saveView.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        saveView.setOnClickListener(this);

        initViewPagerAndSlideTab(rootView);
    }

    public void initViewPagerAndSlideTab(View rootView) {
        titleView = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.slidetab);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // Fragments are kept by the support fragment manager; getItem is only asked for a position
        // that has no fragment yet.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(viewPager);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LogUtils.debug("refresh" + position);
                tabLayout.setCurrentTab(position);
                // Page changes drive the title, so the title names whichever tab is showing.
                titleView.setText(tabTitles[position]);
                onPageChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager already sits on item 0, so this call does not fire onPageSelected, and the
        // title keeps the string from initViews until the page changes.
        viewPager.setCurrentItem(0);
    }

    public void onPageChanged(int position) {
    }

    /**
     * Precondition: busiTypeDto.data is non-null, which holds because busiTypeCallback only
     * messages the handler after that check. The first call creates the adapter over activeList;
     * later calls only notify it.
     */
    public void refreshActiveList() {
        if (busiTypeDto.data.size() > 0) {
            for (int i = 0; i < busiTypeDto.data.size(); i++) {
                if (busiTypeDto.data.get(i).state == 1) {
                    activeList.add(busiTypeDto.data.get(i));
                }
            }
        }

        if (activeAdapter == null) {
            activeAdapter = new BusiTypeAdapter(activeList);
        } else {
            activeAdapter.notifyDataSetChanged();
        }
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
                startActivityForResult(intent, 200);
                break;
        }
    }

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
            return tabTitles[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // The default returns POSITION_UNCHANGED, so existing page fragments are kept when the
            // adapter changes.
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentFactory.getActiveCenterTabFragment(position);
        }
    }

}
