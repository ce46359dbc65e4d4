/*
 * Wraps one static AsyncHttpClient, with a 30-second timeout, for GET, POST, PUT and DELETE calls
 * from the whole app. Each request method first sets the Authorization header from
 * PathConfig.authorization on that shared client, then sends. The JSON variants wrap a string body
 * in a UTF-8 entity. Headers live on the shared client, so one set by setUserAgent or by any
 * request stays in effect for later requests from every caller.
 */
package com.gardelin.merchant.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.gardelin.merchant.config.PathConfig;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

public class HttpUtils {

	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	static {
		// setTimeout takes milliseconds, so 30000 is 30 seconds.
		httpClient.setTimeout(30000);
	}

	public static String getAppVersionName(Context context) {
		// Stays an empty string if the package lookup fails, so the User-Agent then carries an
		// empty version.
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static void setUserAgent(Context context) {
		// The header has the form "Android_merchant/<versionName> (<brand>; <release>;
		// <display>)"; it is stored on the shared client, so one call covers every later request.
		httpClient.addHeader("User-Agent", "Android_merchant" + "/" + getAppVersionName(context) + " (" + Build.BRAND + "; "
				+ Build.VERSION.RELEASE + "; " + Build.DISPLAY + ")");
	}

	private static String cachedVersion = null;

	public static void get(String url, TextHttpResponseHandler responseHandler) {
		// PathConfig.authorization is read on every call, so a change there reaches the next request.
		httpClient.addHeader("Authorization", PathConfig.authorization);
		httpClient.get(url, responseHandler);
	}

	public static void getWithParams(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		httpClient.addHeader("Authorization", PathConfig.authorization);
		httpClient.get(url, params, responseHandler);
	}

	public static void putForm(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		httpClient.addHeader("Authorization", PathConfig.authorization);
		httpClient.put(url, params, responseHandler);
	}

	public static void delete(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		httpClient.addHeader("Authorization", PathConfig.authorization);
		httpClient.delete(url, params, responseHandler);
	}

	public static void postForm(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		httpClient.addHeader("Authorization", PathConfig.authorization);
		httpClient.post(url, params, responseHandler);
	}

	public static void putWithLog(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		// Prints the url and parameters to standard error before sending; otherwise it works like
		// putForm.
		System.err.println("请求参数：" + url + "  " + params);
		httpClient.addHeader("Authorization", PathConfig.authorization);
		httpClient.put(url, params, responseHandler);
	}

	public static void postJson(Context context, String url, String jsonParams, ResponseHandlerInterface responseHandler) {
		try {
			httpClient.addHeader("Authorization", PathConfig.authorization);
			System.err.println("请求参数：" + url + "  " + jsonParams);
			// The body is encoded as UTF-8 and labeled application/json, and the same content type
			// with a charset is passed to post.
			StringEntity entity = new StringEntity(jsonParams, "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpClient.post(context, url, entity, "application/json;charset=UTF-8", responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putJson(Context context, String url, String jsonParams, ResponseHandlerInterface responseHandler) {
		try {
			httpClient.addHeader("Authorization", PathConfig.authorization);
			System.err.println("请求参数：" + url + "  " + jsonParams);
			StringEntity entity = new StringEntity(jsonParams, "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpClient.put(context, url, entity, "application/json;charset=UTF-8", responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
