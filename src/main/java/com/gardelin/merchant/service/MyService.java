/*
 * Plays an alert sound on each start and keeps restarting itself with a repeating alarm. onCreate
 * schedules the alarm once per service instance. Every firing sends ACTION_ALERT to this class,
 * which reaches onStartCommand and plays the sound again. onDestroy cancels the same alarm.
 */
package com.gardelin.merchant.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.gardelin.merchant.R;
import com.gardelin.merchant.util.AlarmUtils;
import com.gardelin.merchant.util.SoundPlayer;

/**
 * 新订单提醒：有待处理订单时播放提示音，并用闹钟定时重新启动本服务再次提醒，停止服务时取消闹钟
 */
public class MyService extends Service {
    public static final String ACTION_ALERT = "com.gardelin.merchant.action.NEW_ORDER_ALERT";
    /**
     * 提醒间隔
     */
    private static final long ALERT_INTERVAL = 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, MyService.class);
        i.setAction(ACTION_ALERT);
        // 与 AlarmUtils.cancelServiceAlarm 使用相同的 request code 0、类和 action
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device
        // when it fires.
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ALERT_INTERVAL, ALERT_INTERVAL, pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the first start and again on every alarm firing.
        SoundPlayer.play(this, R.raw.alert, 1);
        // START_NOT_STICKY means a killed service is not recreated by the system. The next alarm
        // firing starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this cancel, the repeating alarm would keep starting the service after it has
        // been stopped.
        AlarmUtils.cancelServiceAlarm(this, MyService.class, ACTION_ALERT);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
