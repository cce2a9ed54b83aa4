/*
 * Shows a dialog with a date picker above a 24-hour time picker, preset from a date text. The
 * constructor parses the initial text into a Calendar and fills both pickers. On confirm, the
 * chosen date, hour and minute are formatted with seconds set to zero and passed to the listener
 * registered through the setter. Cancel only dismisses the dialog.
 */
package com.bralavio.sanwang.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bralavio.sanwang.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：日期+时间，点“确定”时以 yyyy-MM-dd HH:mm:ss 回调监听者
 */
public class DateTimePickerAlertDialog extends AlertDialog {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private DateTimePickerAlertDialogChangedListener listener;

    /**
     * @param activity 所在界面
     * @param initialDate 初始日期时间（yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm 或 yyyy-MM-dd，只有日期时取当前时刻），无法识别时取当前时间
     */
    public DateTimePickerAlertDialog(Activity activity, String initialDate) {
        super(activity);
        Calendar calendar = parse(initialDate);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        // No change listener is attached; the pickers are read only when the positive button is
        // pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        // Android 6 added setHour and setMinute; older versions need setCurrentHour and
        // setCurrentMinute, which were later deprecated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        layout.addView(datePicker);
        layout.addView(timePicker);
        setView(layout);
        setTitle("选择日期时间");

        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener, the confirm button just closes the dialog and the choice is
                // dropped.
                if (listener != null) {
                    listener.onDatePickerChanged(getDateTime());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void setOnDateTimePickerAlertDialogChangedListener(DateTimePickerAlertDialogChangedListener listener) {
        this.listener = listener;
    }

    private String getDateTime() {
        int hour;
        int minute;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        } else {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }
        Calendar calendar = Calendar.getInstance();
        // Seconds are forced to zero, so hour 9 and minute 7 end in "09:07:00". The picker's month
        // is already zero-based, as Calendar expects.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hour, minute, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime());
    }

    private static Calendar parse(String text) {
        Calendar calendar = Calendar.getInstance();
        // convertTimeToLong returns 0 for null or unreadable text, and then the current moment is
        // kept. A nonzero result also proves that text is not null below.
        long time = DateUtil.convertTimeToLong(text);
        if (time != 0) {
            Calendar parsed = Calendar.getInstance();
            parsed.setTimeInMillis(time);
            // Text without a colon can only have matched the date-only pattern, whose time is
            // midnight, so only year, month and day are copied onto the current time.
            if (text.indexOf(':') < 0) {
                // A date alone keeps the current time of day.
                calendar.set(parsed.get(Calendar.YEAR), parsed.get(Calendar.MONTH), parsed.get(Calendar.DAY_OF_MONTH));
            } else {
                calendar = parsed;
            }
        }
        return calendar;
    }
}
