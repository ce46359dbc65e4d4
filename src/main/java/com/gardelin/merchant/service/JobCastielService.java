/*
 * Does nothing when started but returns START_STICKY, which asks the system to recreate it after
 * killing it. onBind returns null, so it cannot be bound.
 */
package com.gardelin.merchant.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 守护进程：被系统回收后自动重启
 */
public class JobCastielService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
