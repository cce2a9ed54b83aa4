/*
 * Posts high-priority new-order notifications that open the app when tapped. Each call first
 * creates the channel on Android 8 and later if it is absent. It then builds the notice from the
 * four given texts and posts it under a fresh id from a shared counter, so earlier notices are not
 * replaced.
 */
package com.bralavio.sanwang.utils.notification;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bralavio.sanwang.R;

/**
 * 新工单通知
 */
public class NotificationTools {

    private static final String CHANNEL_ID = "sanwang_new_bill";
    private static final String CHANNEL_NAME = "新工单";
    /** Each notice gets its own id, so several new orders stay listed side by side. */
    private static int notificationId = 1000;

    private Context context;

    public NotificationTools(Context context) {
        // The application context is kept, so the helper does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * 发出新工单通知
     * @param ticker 状态栏提示
     * @param title 标题
     * @param content 内容
     * @param subText 附加说明
     */
    public void setNotification(String ticker, String title, String content, String subText) {
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // A channel's settings are fixed once it is created, so it is made only when absent and
        // later calls reuse it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_HIGH);
            // The app plays its own new-bill sound (Util.playSoundByMedia), so the channel stays silent.
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setSubText(subText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // A tap opens the app at its launcher screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE is added only from Android 6, where it exists; recent Android
            // versions reject pending intents that state no mutability.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // With request code 0 and FLAG_UPDATE_CURRENT, every notice shares one pending intent,
            // and each one opens the same launch screen.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        int id;
        // The lock makes calls from different threads draw distinct ids; the first notice gets
        // 1001.
        synchronized (NotificationTools.class) {
            id = ++notificationId;
        }
        manager.notify(id, builder.build());
    }
}
