/*
 * Reads the installed package's versionCode from PackageManager, logging and keeping the starting
 * value of 0 when the package lookup fails.
 */
package com.gardelin.merchant.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppUtils {

	/**
	 * 当前安装的 versionCode，获取失败时返回 0
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppUtils", "get version code fail");
		}
		return versionCode;
	}
}
