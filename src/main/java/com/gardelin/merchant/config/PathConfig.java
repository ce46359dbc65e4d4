/*
 * Static storage paths, fixed once when the class loads, all rooted at the external storage
 * directory, plus a mutable authorization string that starts empty.
 */
package com.gardelin.merchant.config;

import android.os.Environment;

import java.io.File;

public class PathConfig {

    public static String authorization = "";
    public static final String baseDir = Environment.getExternalStorageDirectory() + "/heifankeji/shop/";
    public static final String goodsImageDir = baseDir + "goods/goodsImg";

    public static final String picturesPathSuffix = File.separator + Environment.DIRECTORY_PICTURES + File.separator;
    public static final String downloadsPathSuffix = File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;

    /**
     * BaseRequest uses this as its cache folder for reply files. Unlike baseDir it has no trailing
     * separator, so it is joined with File(parent, child).
     */
    public static final String shopDataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "heifankeji" + File.separator + "shop";

    public static final String downloadsDirPath = File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
}
