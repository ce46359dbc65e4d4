/*
 * Static helpers for common app tasks: reading the version name, opening the dialer, reacting to
 * failed HTTP responses and fetching a bitmap over HTTP. The HTTP error handlers show toasts, log
 * through LogUtils, and on 401 clear the cache and restart through MyApplication.
 */
package com.gardelin.merchant.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.MyApplication;
import com.gardelin.merchant.dto.BaseDto;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonUtils {
	public static String getVersionName(Context context) {
		// Stays null if the package lookup fails, so callers must handle a null version.
		String version = null;
		String packageName = context.getPackageName();
		try {
			version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("PublicUtils", "get version fail");
		}
		return version;
	}

	public static void callPhone(String phone, Context context) {
		if (!StringUtils.isEmpty(phone)) {
			// The prefix check is case-sensitive: "12345" becomes "tel:12345", while a string
			// already starting with "tel" is parsed as it is.
			if (!phone.startsWith("tel")) {
				phone = "tel:" + phone;
			}
			Uri uri = Uri.parse(phone);
			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			context.startActivity(intent);
		}
	}

	public static void handleHttpError(String tag, Context context, int statusCode, String responseString, Throwable throwable) {
		// 500 shows a generic error toast and logs the body; no JSON is parsed.
		if (500 == statusCode) {
			ToastUtils.showToast(context, context.getString(R.string.error));
			LogUtils.errorWithThrowable(tag, responseString, throwable);
		} else if (401 == statusCode) {
			// A 401 also clears the cache and restarts the app, which needs the application
			// context to be a MyApplication or the cast throws.
			ToastUtils.showToast(context, context.getString(R.string.str_login_timeout));
			LogUtils.errorWithThrowable(tag, responseString, throwable);
			((MyApplication) context.getApplicationContext()).clearCacheAndRestart();
		} else {
			// For any other status the body is parsed as a BaseDto; nothing is shown if parsing
			// yields null or the message is null.
			BaseDto resp = JsonUtils.fromJson(responseString, BaseDto.class);
			if (null != resp && null != resp.message) {
				ToastUtils.showToast(context, resp.message);
			}
		}
	}

	/**
	 * Same 500 and 401 handling as handleHttpError, but any other status is ignored silently.
	 */
	public static void handleHttpErrorOnly(String tag, Context context, int statusCode, String responseString, Throwable throwable) {
		if (500 == statusCode) {
			ToastUtils.showToast(context, context.getString(R.string.error));
			LogUtils.errorWithThrowable(tag, responseString, throwable);
		} else if (401 == statusCode) {
			ToastUtils.showToast(context, context.getString(R.string.str_login_timeout));
			LogUtils.errorWithThrowable(tag, responseString, throwable);
			((MyApplication) context.getApplicationContext()).clearCacheAndRestart();
		}
	}

	public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			// Only the connect timeout is set, at 6000 ms.
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			// decodeStream returns null when the bytes are not a decodable image.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
        } catch (Exception e) {
			e.printStackTrace();
        }
        // Null means the download or the decode failed; the exception is only printed.
        return bitmap;
    }
}
