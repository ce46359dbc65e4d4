/*
 * Cancels a scheduled alarm that starts a service. It rebuilds a PendingIntent with the same
 * component, action and request code 0; the cancel only matches an alarm scheduled with that same
 * combination.
 */
package com.gardelin.merchant.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmUtils {
	public static void cancelServiceAlarm(Context context, Class<?> cls, String action) {
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, cls);
		i.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(
				context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(pendingIntent);
	}
}
