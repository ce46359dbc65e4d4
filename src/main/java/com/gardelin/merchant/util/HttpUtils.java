package com.gardelin.merchant.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.gardelin.merchant.config.PathConfig;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.a_2;
import com.loopj.android.http.c;
import com.loopj.android.http.p;
import com.loopj.android.http.s;

import cz.msebera.android.httpclient.entity.f;
import cz.msebera.android.httpclient.message.BasicHeader;

public class HttpUtils {

	/**
	 * One client is shared by all requests, so values set on it carry over to every later call.
	 */
	private static a_2 httpClient = new a_2();
	static {
		httpClient.a(30000);
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * For example, version name "1.0" on brand "google" with release "9" gives
	 * "Android_merchant/1.0 (google; 9; " followed by Build.DISPLAY and ")".
	 */
	public static void setUserAgent(Context context) {
		httpClient.a("User-Agent", "Android_merchant" + "/" + getAppVersionName(context) + " (" + Build.BRAND + "; "
				+ Build.VERSION.RELEASE + "; " + Build.DISPLAY + ")");
	}

	private static String cachedVersion = null;

	public static void get(String url, s responseHandler) {
		// PathConfig.cachedDir is read on every call, so a change there reaches the next request.
		httpClient.a("Authorization", PathConfig.cachedDir);
		httpClient.a(url, responseHandler);
	}

	public static void getWithParams(String url, RequestParams params, c responseHandler) {
		httpClient.a("Authorization", PathConfig.cachedDir);
		httpClient.a(url, params, responseHandler);
	}

	public static void putForm(String url, RequestParams params, p json) {
		httpClient.a("Authorization", PathConfig.cachedDir);
		httpClient.c(url, params, json);
	}

	public static void postForm(String url, RequestParams params, p json) {
		httpClient.a("Authorization", PathConfig.cachedDir);
		httpClient.a(url, params, json);
	}

	public static void putWithLog(String url, RequestParams params, p json) {
		System.err.println("请求参数：" + url + "  " + params);
		httpClient.a("Authorization", PathConfig.cachedDir);
		httpClient.b(url, params, json);
	}

	/**
	 * Any exception is only printed, and the handler is then never called.
	 */
	public static void postJson(Context context, String url, String jsonParams, p json) {
		try {
			httpClient.a("Authorization", PathConfig.cachedDir);
			System.err.println("请求参数：" + url + "  " + jsonParams);
			f myEntity = new f(jsonParams, "UTF-8");
			myEntity.a(new BasicHeader("Content-Type", "application/json"));
			httpClient.a(context, url, myEntity, "application/json;charset=UTF-8", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putJson(Context context, String url, String jsonParams, p json) {
		try {
			httpClient.a("Authorization", PathConfig.cachedDir);
			System.err.println("请求参数：" + url + "  " + jsonParams);
			f myEntity = new f(jsonParams, "UTF-8");
			myEntity.a(new BasicHeader("Content-Type", "application/json"));
			httpClient.b(context, url, myEntity, "application/json;charset=UTF-8", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
