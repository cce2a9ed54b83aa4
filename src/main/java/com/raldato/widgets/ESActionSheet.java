/*
 * Builds a dialog pinned to the bottom of the screen at full width, with one centered, clickable
 * row per item created through ESDialogs. Each click dismisses the sheet and then passes the row
 * view to the listener; the view's id is the item's index, so the second item reports 1.
 */
package com.raldato.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部操作菜单：每项一行，点击后关闭菜单并以该项的视图调用监听，视图的 id 为该项的序号（0 起）。
 */
public class ESActionSheet extends Dialog
{
	// 与 com.bralavio.sanwang.listener.OnActionSheetClickListener 是同一个监听
	public interface OnActionSheetClickListener extends com.bralavio.sanwang.listener.OnActionSheetClickListener
	{
	}

	/**
	 * Read at click time, so it may be set after construction; while it is unset, a click only
	 * dismisses the sheet.
	 */
	private OnActionSheetClickListener mOnActionSheetClickListener;

	public ESActionSheet(Activity activity, View anchor, String[] items)
	{
		super(activity);
		ESDialogs.noTitle(this);
		LinearLayout panel = ESDialogs.panel(activity);
		for (int i = 0; items != null && i < items.length; i++)
		{
			TextView item = ESDialogs.text(activity, items[i], 17, false);
			item.setId(i);
			item.setGravity(Gravity.CENTER);
			item.setVisibility(View.VISIBLE);
			item.setClickable(true);
			item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
					if (mOnActionSheetClickListener != null)
					{
						mOnActionSheetClickListener.onClick(v);
					}
				}
			});
			panel.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(panel);
		Window window = getWindow();
		if (window != null)
		{
			// Bottom gravity with full width and wrapped height makes the sheet span the bottom
			// edge, only as tall as its rows.
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void setOnActionSheetClickListener(OnActionSheetClickListener listener)
	{
		mOnActionSheetClickListener = listener;
	}
}
