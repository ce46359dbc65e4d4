/*
 * Runs process-wide setup and holds app-wide state. onCreate initialises the user session, the
 * push SDK with a fixed alias, background services, crash reporting tagged with the login name,
 * xUtils, the image loader, the HTTP user agent and two analytics libraries. Activities passed to
 * addActivity sit in a static list that finishAllActivities walks. clearCacheAndRestart logs out:
 * it clears the session and cache files, finishes every listed activity, pauses push, clears
 * cached fragments and starts LoginActivity.
 */
package com.gardelin.merchant.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.service.DaemonService;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.gardelin.merchant.config.PathConfig;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.service.JobCastielService;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.LinkedList;
import java.util.Set;

import org.xutils.x;

/**
 * 自定义Application，管理Activity，保存全局数据
 */
public class MyApplication<T> extends Application {
    private static Context appContext; // 获取程序上下文
    protected UserSession userManager;
    public boolean enabled = true;
    private T userData;
    /**
     * Entries are only ever added here. finishAllActivities finishes them but does not remove them
     * from the list.
     */
    public static final LinkedList<Activity> activityStack = new LinkedList<>();

    @Override
    public void onCreate() {
        // The session is initialised before super.onCreate and before anything below reads it,
        // such as the login name given to CrashReport.
        userManager = UserSession.getInstance();
        userManager.init(this);

        super.onCreate();
        // appContext is the static handle that getAppContext returns and that clearCacheAndRestart
        // uses.
        appContext = getApplicationContext();

        //推送service
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        JPushInterface.setAlias(this, "gardelin", new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                Log.i("JPUSH", tags + "------");
            }
        });
        //守护进程
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // JobCastielService is started only on Lollipop (API 21) and later, while
            // DaemonService is started on every version.
            this.startService(new Intent(this, JobCastielService.class));
        }
        startService(new Intent(MyApplication.this.getAppContext(), DaemonService.class));

        // 腾讯bugly
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false);
        // The crash reporter is tagged with whichever login name the session holds when the
        // process starts.
        CrashReport.setUserId(userManager.getLoginName());
        // 初始化xUtils
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // 设置默认USER AGENT
        HttpUtils.setUserAgent(this);

        //友盟分析
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        initAnalytics();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    // 遍历所有Activity并finish
    public void finishAllActivities() {
        for (Activity activity : activityStack) {
            if (activity != null)
                activity.finish();
        }
    }

    // 获取程序上下文
    public static Context getAppContext() {
        return appContext;
    }

    public void setUserData(T userData) {
        this.userData = userData;
    }

    public T getUserData() {
        return userData;
    }

    /**
     * 商户数据缺失，重新登录
     */
    public void onShopDataMissing() {
        // Handled exactly like a logout: clearCacheAndRestart runs in full.
        clearCacheAndRestart();
    }

    /**
     * 退出登录，清除缓存
     */

    public void clearCacheAndRestart() {
        //清除用户本地存储数据
        userManager.logout();

        // 判断是否有SD卡，并清除缓存文件夹
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 获取根目录
            File file = new File(getExternalCacheDir().getPath());
            // Only the direct children of the external cache directory are deleted, and only when
            // external storage is mounted.
            if (file.exists()) {
                // 清除缓存文件夹
                File[] files = file.listFiles();
                for (File f : files) {
                    f.delete();
                }
            }

            // Files directly under PathConfig.shopDataDir are deleted the same way.
            File shopDataFile = new File(PathConfig.shopDataDir);
            if (shopDataFile.exists()) {
                // 清除订单数据缓存
                File[] files = shopDataFile.listFiles();
                for (File f : files) {
                    f.delete();
                }
            }
        }

        // 退出之前关闭所有的Activity
        MyApplication myApplication = (MyApplication) appContext;
        // Finishing the listed activities before launching LoginActivity leaves the login screen
        // as the one the user sees.
        myApplication.finishAllActivities();

        //关闭推送
        JPushInterface.onPause(appContext);
        FragmentFactory.clearCache();

        // 跳到LoginActivity
        Intent intent = new Intent(appContext, LoginActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    //阿里百川mobileAnalytics
    public void initAnalytics() {
        MANService manService= MANServiceProvider.getService();
        manService.getMANAnalytics().init(this,getApplicationContext());
        // App的版本号
        manService.getMANAnalytics().setAppVersion(CommonUtils.getVersionName(this));
    }
}
