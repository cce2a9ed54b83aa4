/*
 * Holds the per-widget settings read from layout attributes, plus the shared helpers the ES
 * widgets use to name, collect and validate themselves. Each attribute is looked up by name among
 * the app package's attr resources. A missing attribute set or an undefined attr gives null or
 * false instead of failing. A widget's data name is the entry name of its id resource, and collect
 * pairs that name with one value. On a validation failure a toast shows validateMessage, else the
 * hint, else a fixed text.
 */
package com.raldato.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import java.util.LinkedList;

/**
 * 控件共用：读取布局中的签名属性（collectSign、required、validateMessage、
 * wantedState，按名称在应用包的 attr 中查找），控件的数据名（id的资源名）。
 */
public final class ESAttrs
{
	// 采集签名，逗号分隔
	String[] collectSign;

	/**
	 * Makes validateText and the radio group's validator reject an empty value; false when the
	 * attribute is absent.
	 */
	boolean required;

	String validateMessage;

	// 状态隐藏控件的id名
	String stateHiddenId = "state";

	String wantedState;

	ESAttrs(Context context, AttributeSet attrs)
	{
		setCollectSign(string(context, attrs, "collectSign"));
		required = bool(context, attrs, "required");
		validateMessage = string(context, attrs, "validateMessage");
		wantedState = string(context, attrs, "wantedState");
	}

	void setCollectSign(String sign)
	{
		// A null sign gives an empty array, and "a, b" becomes {"a", "b"} after trimming. An empty
		// string still splits into one empty element.
		collectSign = sign == null ? new String[0] : sign.split(",");
		for (int i = 0; i < collectSign.length; i++)
		{
			collectSign[i] = collectSign[i].trim();
		}
	}

	private static TypedArray obtain(Context context, AttributeSet attrs, String name)
	{
		if (attrs == null)
		{
			return null;
		}
		// getIdentifier returns 0 when the package declares no attr of that name, which is then
		// treated like having no attributes at all.
		int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
		if (id == 0)
		{
			return null;
		}
		// The returned array must be recycled; string and bool do this in a finally block so it
		// happens even if reading throws.
		return context.obtainStyledAttributes(attrs, new int[] { id });
	}

	static String string(Context context, AttributeSet attrs, String name)
	{
		TypedArray a = obtain(context, attrs, name);
		if (a == null)
		{
			return null;
		}
		try
		{
			return a.getString(0);
		}
		finally
		{
			a.recycle();
		}
	}

	static boolean bool(Context context, AttributeSet attrs, String name)
	{
		TypedArray a = obtain(context, attrs, name);
		if (a == null)
		{
			return false;
		}
		try
		{
			return a.getBoolean(0, false);
		}
		finally
		{
			a.recycle();
		}
	}

	// 控件的数据名：id的资源名；没有id或id不是资源（如生成的id）时为 null
	public static String name(View view)
	{
		int id = view.getId();
		// Resource ids carry a nonzero package byte in their top 8 bits (0x7f0a0012 >>> 24 is
		// 0x7f). Generated ids such as 5 shift to 0, so only real resource ids get a name.
		if (id == View.NO_ID || (id >>> 24) == 0)
		{
			return null;
		}
		try
		{
			// Any lookup failure, such as an id these resources don't hold, also yields null.
			return view.getResources().getResourceEntryName(id);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static LinkedList<String> request(View view)
	{
		LinkedList<String> list = new LinkedList<String>();
		String name = name(view);
		if (name != null)
		{
			list.add(name);
		}
		return list;
	}

	// (数据名, 值) 的集合
	static DataCollection collect(View view, Object value)
	{
		DataCollection dc = new DataCollection();
		// For a widget without a resource id the name is null, and the item is still added with
		// that null name.
		dc.add(new Data(name(view), value));
		return dc;
	}

	// 必填的控件为空时提示并返回 false
	Boolean validateText(TextView view)
	{
		// Whitespace-only text counts as empty: "  " trims to length 0.
		if (required && view.getText().toString().trim().length() == 0)
		{
			fail(view);
			return false;
		}
		return true;
	}

	void fail(View view)
	{
		String message = validateMessage;
		// Both null and "" fall through to the hint, and a view with no hint or one that isn't a
		// TextView gets the fixed text.
		if (message == null || message.length() == 0)
		{
			CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
			message = hint != null && hint.length() > 0 ? hint.toString() : "请填写必填项";
		}
		ToastHelper.toastShow(view.getContext(), message);
	}
}
