/*
 * Classifies the active network into a small int code and uses that code to check whether the
 * matching network is connected. getNetworkType returns -1 for no active network or an
 * unrecognised type, 1 for Wi-Fi, 2 or 3 for mobile, and 9 for Ethernet. isNetworkConnected maps
 * each code back to a ConnectivityManager type and queries that network's state.
 */
package com.gardelin.merchant.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.gardelin.merchant.R;

@SuppressLint("DefaultLocale")
public class NetworkUtils {
    @SuppressLint("DefaultLocale")
	public static int getNetworkType(Context context) {
		// Stays -1 when there is no active network or its type matches none of the branches below.
		int netType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			// This switch only logs; the result comes entirely from the if-chain that follows.
			switch (nType) {
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				LogUtils.info("net网络");
				break;
			case ConnectivityManager.TYPE_WIFI:
				LogUtils.info("WIFI网络");
				break;
			case ConnectivityManager.TYPE_MOBILE_MMS:
				LogUtils.info("wap网络");
				break;
			case ConnectivityManager.TYPE_ETHERNET:
				LogUtils.info("网线网络");
				break;
			default:
				break;
			}
			// Mobile gives 3 when the extra info lowercases to "cmnet" and 2 otherwise.
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				if (networkInfo.getExtraInfo() != null
						&& networkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
					netType = 3;
				} else {
					netType = 2;
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				// Wi-Fi maps to 1.
				netType = 1;
			} else if (nType == -1) {
				if (networkInfo.getExtraInfo() != null
						&& networkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
					netType = 3;
				} else {
					netType = 2;
				}
			} else if (nType == ConnectivityManager.TYPE_ETHERNET) {
				// Ethernet maps to 9.
				netType = 9;
			}
		}
		return netType;
	}

	public static boolean isNetworkConnected(Context context) {
		switch (NetworkUtils.getNetworkType(context)) {
			// No usable network: the user sees a toast and the result is false.
			case -1:
				showToast(context, context.getString(R.string.str_no_connection));
				return false;
			// Codes 3 and 2 both come from mobile, so both check the mobile network's state.
			case 0x3:
			case 0x2:
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState();
				if (NetworkInfo.State.CONNECTED == state) {
					return true;
				}
				break;
			case 0x1:
				cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState();
				if (NetworkInfo.State.CONNECTED == state) {
					return true;
				}
				break;
			case 0x9:
				cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				state = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)
						.getState();
				if (NetworkInfo.State.CONNECTED == state) {
					return true;
				}
				break;
		}
		// Reached when the matching network is not CONNECTED or the code has no case.
		return false;
	}

	/**
	 * show toast
	 */
	public static void showToast(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
}
