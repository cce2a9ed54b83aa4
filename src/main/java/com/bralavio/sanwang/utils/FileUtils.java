/*
 * Builds a photo file name stamped with the current local time, down to the millisecond.
 */
package com.bralavio.sanwang.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 拍照文件名，按当前时间生成，如 IMG_20240101_120000_123.jpg
     */
    public static String getFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date()) + ".jpg";
    }
}
