/*
 * Looks up a child view and casts it to the caller's expected type.
 */
package com.gardelin.merchant.util;

import android.view.View;

public class ViewUtils {

	@SuppressWarnings({"unchecked", "SameParameterValue"})
	public static <T extends View> T findView(View v, int id) {
		return (T) v.findViewById(id);
	}
}
