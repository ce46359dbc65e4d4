package com.gardelin.merchant.config;

import android.os.Environment;

/**
 * 应用全局配置
 */
public class AppConfig {
    /**
     * Server address every request URL starts with; the start and the tests set it to the local replacement.
     */
    public static String serverUrl = "https://api.shop.example";
    /**
     * Built once at class load; getShopDir() already ends with "/".
     */
    public static final String goodsImagesDir = getShopDir() + "goodsImages/";
    public static String orderBroadcastAction = "android.intent.action.ORDER_BROADCAST";
    public static String networkAction = "com.gardelin.merchant.network";
    public static String paramKey = "param";

    /**
     * Returns the path freshly on each call, with a trailing slash.
     */
    public static String getShopDir() {
        return android.os.Environment.getExternalStorageDirectory().toString() + "/heifankeji/shop/";
    }
}
