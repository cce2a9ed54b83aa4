package com.bralavio.sanwang.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换
 */
public class DateUtil {

    /** Tried in order, so "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" and "yyyy-MM-dd" are all read. */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * 日期文本转为毫秒时间戳
     * @param time 日期文本
     * @return 毫秒数，无法识别时为0
     */
    public static Long convertTimeToLong(String time) {
        if (time != null) {
            String text = time.trim();
            for (String pattern : PATTERNS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                format.setLenient(false);
                try {
                    return format.parse(text).getTime();
                } catch (ParseException e) {
                    // try the next pattern
                }
            }
        }
        return 0L;
    }

    /**
     * 毫秒时间戳按格式转为日期文本
     * @param time 毫秒数
     * @param pattern 格式，如 "MM月dd日 HH时mm分ss秒"
     */
    public static String convertToDateString(Long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
