/*
 * Keeps the login state and user details in the private "merchant" SharedPreferences, through a
 * single eagerly created instance. init must run before any other method, because until then
 * preferences is null and every getter throws.
 */
package com.gardelin.merchant.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSession {

	private static UserSession instance = new UserSession();
	private Context context;

	private SharedPreferences preferences;

	public static UserSession getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences(
				"merchant", Context.MODE_PRIVATE);
	}

	public Boolean isLoggedIn() {
		return this.preferences.getBoolean("islogin", false);
	}

	public String getMobile() {
		return this.preferences.getString("mobile", "");
	}

	/**
	 * Only the islogin flag is reset; mobile, login_name and img stay stored, and apply writes
	 * asynchronously.
	 */
	public void logout() {
		this.preferences.edit().putBoolean("islogin", false).apply();
	}

	public String getLoginName() {
		return this.preferences.getString("login_name", "");
	}

	public String getImageUrl() {
		return this.preferences.getString("img", "");
	}
}
