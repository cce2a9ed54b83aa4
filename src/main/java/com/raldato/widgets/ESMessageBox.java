/*
 * A titleless dialog showing a bold 18 sp title, a 16 sp message and one button that dismisses it;
 * ESDialogs.text hides an empty title or message.
 */
package com.raldato.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 提示框：标题、内容和关闭它的“确定”按钮。
 */
public class ESMessageBox extends Dialog
{
	public ESMessageBox(Activity activity, String title, String message)
	{
		super(activity);
		// Has to run before setContentView at the end of the constructor.
		ESDialogs.noTitle(this);
		LinearLayout panel = ESDialogs.panel(activity);
		panel.addView(ESDialogs.text(activity, title, 18, true));
		panel.addView(ESDialogs.text(activity, message, 16, false));
		Button ok = ESDialogs.button(activity, "确定");
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		panel.addView(ok);
		setContentView(panel);
	}
}
