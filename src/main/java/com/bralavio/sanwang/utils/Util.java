/*
 * Gathers small stateless helpers: the app's access credentials, toasts, one-shot sound playback,
 * phone-number cleanup and timestamp formatting. Each method stands alone and keeps nothing
 * between calls.
 */
package com.bralavio.sanwang.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 通用工具
 */
public class Util {

    /** 应用接入标识，登录时随参数 accessid 发给服务端 */
    private static final String ACCESS_ID = "com.bralavio.sanwang";
    /** 应用接入密钥，登录时随参数 secretkey 发给服务端 */
    private static final String SECRET_KEY = "sanwang294";

    public static String getAccessID() {
        return ACCESS_ID;
    }

    public static String getSecretKey() {
        return SECRET_KEY;
    }

    public static void toastShow(Context context, String message) {
        ToastHelper.toastShow(context, message);
    }

    /**
     * 播放raw下的提示音，播放完毕释放
     * @param context 上下文
     * @param rawResId R.raw 资源
     */
    public static void playSoundByMedia(Context context, int rawResId) {
        // Any exception while creating or starting the player is logged and swallowed, so a sound
        // that fails never interrupts the caller.
        try {
            // create returns null when the sound cannot be opened; then nothing is played.
            MediaPlayer player = MediaPlayer.create(context, rawResId);
            if (player == null) {
                return;
            }
            // Releasing in the completion callback frees the player's resources once the sound
            // ends; without it each call would leave a player open.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (Exception e) {
            Log.e("Util", "播放提示音失败：" + e);
        }
    }

    /**
     * 电话号码列表：各项值去掉首尾空白后的非空值，去重，保持原顺序
     * @param collection 号码集合
     * @return 号码数组
     */
    public static String[] getPhoneList(DataCollection collection) {
        // A LinkedHashSet drops repeats while keeping first-seen order. For example, values "
        // 123", "456", "123 " and "" give ["123", "456"].
        Set<String> phones = new LinkedHashSet<String>();
        if (collection != null) {
            for (Data data : collection) {
                if (data == null) {
                    continue;
                }
                String phone = data.getStringValue().trim();
                if (!"".equals(phone)) {
                    phones.add(phone);
                }
            }
        }
        return phones.toArray(new String[phones.size()]);
    }

    /**
     * 毫秒时间戳转为 yyyy-MM-dd HH:mm:ss
     * @param stamp 毫秒时间戳
     * @return 日期文本，时间戳无法识别时为""
     */
    public static String stampToDate(String stamp) {
        try {
            // Null, blank or non-numeric input throws here and is caught, turning into an empty
            // string; for example, "abc" gives "".
            long millis = Long.parseLong(stamp.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
        } catch (Exception e) {
            return "";
        }
    }
}
