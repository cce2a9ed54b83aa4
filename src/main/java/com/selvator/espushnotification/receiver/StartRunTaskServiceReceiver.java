/*
 * Starts PushMessageService for each broadcast it receives, without reading the intent's contents.
 * If the system refuses the start, it logs the error instead of crashing.
 */
package com.selvator.espushnotification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvator.espushnotification.service.PushMessageService;

/**
 * 收到 selvator.net.conn.PUSH_MESSAGE 广播时启动推送服务
 */
public class StartRunTaskServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // If the service already runs, this delivers another onStartCommand, which rechecks
            // the signed-in operator.
            context.startService(new Intent(context, PushMessageService.class));
        } catch (Exception e) {
            // e.g. IllegalStateException when the app is in the background (Android 8+).
            Log.e("推送服务", "启动失败：" + e);
        }
    }
}
