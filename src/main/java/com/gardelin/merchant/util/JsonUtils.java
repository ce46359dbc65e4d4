/*
 * Converts objects to and from JSON with a Gson built anew on every call, writing and reading Date
 * values as epoch milliseconds through DateSerializer and DateDeserializer.
 */
package com.gardelin.merchant.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class JsonUtils {

	/**
	 * 将给定的目标对象转换成JSON字符串.
	 * 
	 * @return json String
	 */
	public static String toJson(final Object object) {
		return createGson().toJson(object);
	}

	private static Gson createGson() {
		final GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Date.class, new DateSerializer()).setDateFormat(java.text.DateFormat.LONG);
		builder.registerTypeAdapter(Date.class, new DateDeserializer())
				.setDateFormat(java.text.DateFormat.LONG);
		return builder.create();
	}

	public static <T> T fromJson(String json, Class<T> classOfT) {
		final Gson gson = createGson();
		T result = null;
		try {
			result = gson.fromJson(json, classOfT);
		} catch (Exception e) {
			// Any failure, from malformed JSON to a bad date value, is logged under the tag "json"
			// and yields null instead of throwing.
			Log.e("json", String.valueOf(e), e);
		}
		return result;
	}
}
