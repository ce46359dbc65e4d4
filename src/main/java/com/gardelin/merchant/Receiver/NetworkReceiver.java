/*
 * Reacts to connectivity broadcasts. When NetworkUtils reports no connection it shows a toast.
 * Otherwise it relays the change as an in-process broadcast with AppConfig.networkAction, so
 * in-app listeners can react.
 */
package com.gardelin.merchant.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.gardelin.merchant.R;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ToastUtils;

/**
 * 网络变化广播处理
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, context.getString(R.string.str_no_connection));
        } else {
            notifyConnected(context);
        }
    }

    private void notifyConnected(Context context) {
        // Only receivers registered with LocalBroadcastManager for networkAction receive this, and
        // the broadcast never leaves the app process.
        Intent intent = new Intent(AppConfig.networkAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent); // 发送广播
    }

}
