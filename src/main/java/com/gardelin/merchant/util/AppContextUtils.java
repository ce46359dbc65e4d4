/*
 * Reaches the application context through MyApplication and uses it to read resources and convert
 * dp to pixels.
 */
package com.gardelin.merchant.util;

import android.content.Context;

import com.gardelin.merchant.activity.MyApplication;

public class AppContextUtils {

	public static Context getAppContext() {
		return MyApplication.getAppContext();
	}

	public static String[] getStringArray(int id) {
		return getAppContext().getResources().getStringArray(id);
	}

	public static int dpToPx(float dpValue) {
		float scale = getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
