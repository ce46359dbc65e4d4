/*
 * Handles broadcasts from the push SDK by their action. The registration-ID and custom-message
 * actions are ignored. A received notification starts MyService and sends an in-process order
 * broadcast. A tapped notification opens MainActivity when the user session reports a login, or
 * LoginActivity otherwise.
 */
package com.gardelin.merchant.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.gardelin.merchant.activity.LoginActivity;
import com.gardelin.merchant.activity.MainActivity;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.service.MyService;
import com.gardelin.merchant.util.UserSession;

/**
 * 推送回调接收器
 */

public class PushReceiver extends BroadcastReceiver {
    private UserSession userManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The session is initialised with this receiver's context on every broadcast, before
        // isLoggedIn is consulted below.
        userManager = UserSession.getInstance();
        userManager.init(context);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {   // 获取注册ID
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) { // B：接收到自定义消息

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) { // C：接收到消息通知
            bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            context.startService(new Intent(context, MyService.class));

            // Listeners registered with LocalBroadcastManager for AppConfig.orderBroadcastAction
            // get this signal each time a notification arrives.
            sendRefreshBroadcast(context);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) { // D：通知被点击
            if (userManager.isLoggedIn()) {
                Intent launchIntent = new Intent(context, MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity, and starting an activity from it without this flag throws.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {
                Intent launchIntent = new Intent(context, LoginActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }
    }

    private void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(AppConfig.orderBroadcastAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent); // 发送广播
    }

}
