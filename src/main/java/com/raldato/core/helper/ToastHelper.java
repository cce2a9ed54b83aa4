/*
 * Shows a message as a short-duration Toast using the given context.
 */
package com.raldato.core.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper
{
	public static void toastShow(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
