/*
 * Dialog listing items as clickable rows under a title, built with ESDialogs helpers and wrapped
 * in a ScrollView so long lists can scroll. show places the window at the anchor's screen
 * position, moved down by the anchor's height, before displaying it. A click dismisses the dialog
 * and then hands the clicked row to the listener.
 */
package com.raldato.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 弹出选择列表，显示在 anchor 下方：点击一项后关闭并以该项的视图调用监听，视图的 id 为该项的序号（0 起）。
 */
public class ESActionPopup extends Dialog
{
	// 与 com.bralavio.sanwang.listener.OnActionPopupClickListener 是同一个监听
	public interface OnActionPopupClickListener extends com.bralavio.sanwang.listener.OnActionPopupClickListener
	{
	}

	private final View mAnchor;

	private OnActionPopupClickListener mOnActionPopupClickListener;

	public ESActionPopup(Activity activity, View anchor, String[] items)
	{
		// The String[] is widened to Object[] for the main constructor, with a null title.
		this(activity, anchor, items, null);
	}

	// title 不为空时显示在列表上方
	public ESActionPopup(Activity activity, View anchor, Object[] items, String title)
	{
		super(activity);
		mAnchor = anchor;
		ESDialogs.noTitle(this);
		LinearLayout panel = ESDialogs.panel(activity);
		panel.addView(ESDialogs.text(activity, title, 17, true));
		for (int i = 0; items != null && i < items.length; i++)
		{
			// A null item becomes an empty row, and any other object shows its toString.
			TextView item = ESDialogs.text(activity, items[i] == null ? "" : items[i].toString(), 16, false);
			// The row id is the item's index, so a listener reads the choice with v.getId(): the
			// third item gives 2.
			item.setId(i);
			item.setVisibility(View.VISIBLE);
			item.setClickable(true);
			item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The popup is dismissed before the listener runs, so it closes even when no
					// listener is set.
					dismiss();
					// The field is read at click time, so a listener set after construction still
					// applies.
					if (mOnActionPopupClickListener != null)
					{
						mOnActionPopupClickListener.onClick(v);
					}
				}
			});
			panel.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(panel);
		setContentView(scroll);
	}

	public void setOnActionPopupClickListener(OnActionPopupClickListener listener)
	{
		mOnActionPopupClickListener = listener;
	}

	@Override
	public void show()
	{
		Window window = getWindow();
		// Without an anchor or a window, the dialog opens at its default position.
		if (window != null && mAnchor != null)
		{
			int[] location = new int[2];
			mAnchor.getLocationOnScreen(location);
			WindowManager.LayoutParams params = window.getAttributes();
			// TOP|LEFT makes x and y offsets from the top-left corner: an anchor at (40, 300) with
			// height 96 places the popup at (40, 396).
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.x = location[0];
			params.y = location[1] + mAnchor.getHeight();
			window.setAttributes(params);
		}
		super.show();
	}
}
