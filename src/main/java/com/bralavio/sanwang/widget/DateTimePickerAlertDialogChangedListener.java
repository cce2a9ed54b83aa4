package com.bralavio.sanwang.widget;

/**
 * 日期时间选择结果监听
 */
public interface DateTimePickerAlertDialogChangedListener {

    /**
     * 选定日期时间后回调
     * @param dateTime 选定的日期时间，格式 yyyy-MM-dd HH:mm:ss
     */
    void onDatePickerChanged(String dateTime);
}
