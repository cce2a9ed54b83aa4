/*
 * Shows a dialog with a date picker stacked above a 24-hour time picker and writes the chosen
 * moment into an ESTextView as text. The pickers are built once in the constructor and reused on
 * every call to dateTimePickDialog. Each call seeds them from the initial string, else the view's
 * current text, else the current time. The format from setDateTimeFormat is used both to parse
 * those seeds and to format the result, so a seed not matching it is skipped.
 */
package com.raldato.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择：dateTimePickDialog(view) 显示日期与时间选择框，“确定”时把所选时间按格式
 * （默认 yyyy-MM-dd HH:mm:ss，见 setDateTimeFormat）写入 view。
 */
public class ESDateTimePicker
{
	private final Activity mActivity;

	private final DatePicker mDatePicker;

	private final TimePicker mTimePicker;

	private final LinearLayout mPickers;

	private final String mInitDateTime;

	private String mDateTimeFormat = "yyyy-MM-dd HH:mm:ss";

	// initDateTime：初始时间（按格式），为空时用选择框所写控件的值或当前时间
	public ESDateTimePicker(Activity activity, String initDateTime)
	{
		mActivity = activity;
		mInitDateTime = initDateTime;
		// Only the two pickers are created with a dialog theme wrapped around the activity; the
		// layout holding them uses the activity itself.
		Context themed = new android.view.ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog);
		mDatePicker = new DatePicker(themed);
		mDatePicker.setCalendarViewShown(false);
		mTimePicker = new TimePicker(themed);
		mTimePicker.setIs24HourView(true);
		mPickers = new LinearLayout(activity);
		mPickers.setOrientation(LinearLayout.VERTICAL);
		mPickers.addView(mDatePicker);
		mPickers.addView(mTimePicker);
	}

	public DatePicker getDatePicker()
	{
		return mDatePicker;
	}

	public TimePicker getTimePicker()
	{
		return mTimePicker;
	}

	public void setDateTimeFormat(String dateTimeFormat)
	{
		mDateTimeFormat = dateTimeFormat;
	}

	/**
	 * Returns null for null, blank or unparseable text so the caller falls back to the next
	 * source; the text is trimmed before parsing.
	 */
	private Date parse(String text)
	{
		if (text == null || text.trim().length() == 0)
		{
			return null;
		}
		try
		{
			return new SimpleDateFormat(mDateTimeFormat, Locale.getDefault()).parse(text.trim());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void dateTimePickDialog(final ESTextView view)
	{
		Date initial = parse(mInitDateTime);
		if (initial == null)
		{
			initial = parse(view.getText().toString());
		}
		// Holds the current time unless one of the two sources parsed.
		Calendar calendar = Calendar.getInstance();
		if (initial != null)
		{
			calendar.setTime(initial);
		}
		mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		mTimePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setMinute(calendar.get(Calendar.MINUTE));

		final Dialog dialog = ESDialogs.noTitle(new Dialog(mActivity));
		// After an earlier call the reused picker layout still sits in the previous dialog's
		// panel. A view can have only one parent, so it must be detached or the addView below
		// throws IllegalStateException.
		if (mPickers.getParent() != null)
		{
			((ViewGroup) mPickers.getParent()).removeView(mPickers);
		}
		LinearLayout panel = ESDialogs.panel(mActivity);
		panel.addView(mPickers);
		LinearLayout row = ESDialogs.row(mActivity);
		Button cancel = ESDialogs.button(mActivity, "取消");
		Button ok = ESDialogs.button(mActivity, "确定");
		row.addView(cancel, ESDialogs.weight());
		row.addView(ok, ESDialogs.weight());
		panel.addView(row);
		ScrollView scroll = new ScrollView(mActivity);
		scroll.addView(panel);
		dialog.setContentView(scroll);

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Calendar picked = Calendar.getInstance();
				// clear zeroes every field first, so the result has zero seconds and milliseconds.
				// The month is zero-based: index 2 is written as 03 by the default format.
				picked.clear();
				picked.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
						mTimePicker.getHour(), mTimePicker.getMinute(), 0);
				// A new SimpleDateFormat is built on each tap, picking up a format changed after
				// the dialog was opened.
				view.setText(new SimpleDateFormat(mDateTimeFormat, Locale.getDefault()).format(picked.getTime()));
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
