/*
 * Posts a status bar notification with the default notification sound. Tapping it sends a
 * NOTIFICATION_CLICKED broadcast with type 1 and the params as JSON. Dismissing it sends
 * NOTIFICATION_CANCELLED with type -1. Both broadcasts are limited to this app's package.
 */
package com.selvator.espushnotification.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.selvator.espushnotification.R;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 推送状态栏
 */
public class PushNotificationBar {


    public static void showNotification(Context context,String notifacationTitle,String notifacationText,Map<String,String> params) {
        Intent intent = new Intent("NOTIFICATION_CLICKED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("type",1);
        intent.putExtra("params",new Gson().toJson(params));
        // The request code is the current time in milliseconds cast to int, and FLAG_ONE_SHOT lets
        // each pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
        Intent cancelIntent = new Intent("NOTIFICATION_CANCELLED");
        cancelIntent.setPackage(context.getPackageName());
        cancelIntent.putExtra("type",-1);
        // Differs from the click intent by its action, so the two stay distinct even when they get
        // the same request code.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), cancelIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notifacationTitle)
                .setContentText(notifacationText)
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setDeleteIntent(cancelPendingIntent);
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each new notification replaces the one shown before.
        notificationManager.notify(1,builder.build());
    }

}
