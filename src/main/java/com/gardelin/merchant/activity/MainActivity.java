/*
 * Hosts the bottom-tab main screen and keeps the session token current. A ViewPager fed by
 * FragmentFactory and a CommonTabLayout drive each other: selecting a tab moves the pager, and a
 * page change updates the tab, the title text and the settings icon. A permission-guarded
 * TokenReceiver, registered in onCreate and unregistered in onDestroy, replaces the stored Bearer
 * token when a new one arrives. Each resume re-checks the version and re-uploads the push
 * registration ID. Back must be pressed twice within three seconds to send the task to the
 * background.
 */
package com.gardelin.merchant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.flyco.tablayout.CommonTabLayout;
import com.gardelin.merchant.R;
import com.gardelin.merchant.config.PathConfig;
import com.gardelin.merchant.dto.TokenDto;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.model.TabEntity;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.VersionChecker;
import com.gardelin.merchant.util.ViewUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles; // 标题
    private View decorView;
    TextView titleView;
    ImageView settingButton;
    /**
     * This field is static, so the double-back state is shared by every MainActivity instance and
     * is reset from a Timer thread.
     */
    private static Boolean backPressed = false;
    TokenReceiver tokenReceiver;

    // 存放未选中时的ICON图片资源id
    private int[] unselectedIcons = { R.drawable.tab_home_unselect,
            R.drawable.tab_speech_unselect, R.drawable.tab_contact_unselect };
    // 存放选中时的ICON图片资源id
    private int[] selectedIcons = { R.drawable.tab_home_select, R.drawable.tab_speech_select, R.drawable.tab_contact_select };

    /**
     * Filled once in initTabs. The icon arrays are indexed by the same position as the tab titles,
     * so tab_names may hold at most as many entries as the three icons given above.
     */
    private ArrayList<com.flyco.tablayout.listener.CustomTabEntity> tabEntities = new ArrayList<>();  // 底部标签数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // Must follow initViews because it uses viewPager and tabLayout. Within it, the pager
        // adapter loads tabTitles, which initTabs then reads.
        initContent();
        preferences.edit().putString("pwd","").apply();
        //获取token
        tokenReceiver=new TokenReceiver();
        final IntentFilter filter=new IntentFilter();
        filter.addAction("com.heiwan.gettoken");
        // Only senders holding the permission named here can deliver the token broadcast.
        registerReceiver(tokenReceiver,filter,"com.gardelin.merchant.permission.TOKEN",null);
        // Restores the saved Bearer token into PathConfig.authorization. If none was stored, the
        // value is an empty string.
        PathConfig.authorization = preferences.getString("token", "");
    }

    public void initViews(){
        decorView = getWindow().getDecorView();
        titleView = ViewUtils.findView(decorView, R.id.tv_titleBar_name); // 标题
        tabLayout = ViewUtils.findView(decorView, R.id.bottom_tab); // 底部标签
        settingButton = ViewUtils.findView(decorView, R.id.iv_setting); //设置按钮
        viewPager = ViewUtils.findView(decorView, R.id.viewpager);// ViewPager
        settingButton.setOnClickListener(this);
        titleView.setText("订单"); // 初始标题为订单页
    }

    /**
     * 初始化内容页面viewpager
     */
    public void initContent() {
        initViewPager();
        initTabs();
    }

    /**
     * 初始化ViewPager
     */
    public void initViewPager() {
        // Creating the adapter also loads tabTitles from R.array.tab_names, which the page
        // listener and initTabs depend on.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 动态获取标题
                tabLayout.setCurrentTab(position);
                titleView.setText(tabTitles[position]);
                updateSettingVisibility(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Keeps up to three pages on either side of the current one alive, so switching tabs does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(3); // 一次性实例化3个Fragment
        viewPager.setCurrentItem(0);
    }

    /**
     * Only index 2 shows the settings button. Indices 0 and 1 hide it, and any other index leaves
     * it unchanged.
     */
    public void updateSettingVisibility(int position) {
        switch (position) {
            case 0:
                settingButton.setVisibility(View.GONE);
                break;
            case 1:
                settingButton.setVisibility(View.GONE);
                break;
            case 2:
                settingButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化标签
     */
    public void initTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], selectedIcons[i], unselectedIcons[i]));
        }
        setupTabListener();
        tabLayout.setMsgMargin(0, -5.0f, 5.0f); // 未读消息小红点
        tabLayout.setMsgMargin(1, -5.0f, 5.0f); // 未读消息小红点
        tabLayout.setCurrentTab(0);
    }

    /**
     * 设置tab的切换及监听
     */
    private void setupTabListener(){
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // settingButton is the only view registered with this listener, so its id is the case
        // handled here.
        switch (v.getId()) {
            case R.id.iv_setting: // 设置
                intent = new Intent(this, SettingActivity.class);
                break;
        }
        startActivity(intent);
    }

    /**
     * 显示内容界面
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * The constructor writes the activity's tabTitles field, so getCount, getPageTitle and the
         * title bar all read what it loaded.
         */
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = AppContextUtils.getStringArray(R.array.tab_names);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Fragments come from FragmentFactory by position. FragmentPagerAdapter calls this only
         * when its FragmentManager holds no fragment for that position yet.
         */
        @Override
        public Fragment getItem(int position) {
            // 根据position获取fragment
            return FragmentFactory.getMainTabFragment(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    public class TokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data extra is read as TokenDto JSON. A non-empty token is saved with commit,
            // which writes synchronously, and is copied into PathConfig.authorization with the
            // same Bearer prefix used at login.
            final String tokenJson = intent.getStringExtra("data");
            TokenDto tokenDto = JsonUtils.fromJson(tokenJson, TokenDto.class);
            if (tokenDto != null) {
                if (tokenDto.data != null && !TextUtils.isEmpty(tokenDto.data.getToken())) {
                    preferences.edit().putString("token", "Bearer " + tokenDto.data.getToken()).commit();
                    PathConfig.authorization="Bearer " + tokenDto.data.getToken();
                }else {
                    showToast("获取token失败");
                }
            }

            // The raw extra is shown as a toast whatever the outcome, including when parsing
            // returned null.
            showToast(tokenJson);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both steps repeat on every resume, not only on first start. The registration ID comes
        // from JPushInterface and is passed to uploadPushId from BaseActivity.
        checkUpdate();
        //上传推送ID绑定
        uploadPushId(null, JPushInterface.getRegistrationID(getApplicationContext()));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Skipped entirely when offline. With a connection, a pending update only produces a toast.
     */
    public void checkUpdate() {
        if (NetworkUtils.isNetworkConnected(this)) {
            //check for version
            VersionChecker versionChecker = new VersionChecker(this, new VersionChecker.VersionListener() {
                @Override
                public void onResult(Boolean hasUpdate) {
                    if (hasUpdate) {
                        showToast("有新的版本需要升级");
                    }
                }
            });
            versionChecker.checkVersion();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Example: a press at 0 s sets backPressed and shows a hint. A second press before the
        // 3000 ms timer fires moves the task to the back, while a press after it starts over.
        // Returning true consumes Back, so it never finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) {
                backPressed = true;
                Toast.makeText(this, "再按一次回到桌面", Toast.LENGTH_SHORT).show();
                new Timer().schedule(new TimerTask() {                    //3秒后重置返回键状态
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 3000);
            } else {
                moveTaskToBack(true);
            }
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(tokenReceiver);
    }
}
