/*
 * A Spinner whose data value comes from a parallel array given to bind: position i shows names[i]
 * and yields values[i]. release selects the position whose value matches. A value that arrives
 * before bind, or matches nothing, is kept and tried again on the next bind. Without bound values,
 * as with android:entries, the selected item's text is the value.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.raldato.core.interfaces.ICollectible;
import com.raldato.core.interfaces.IReleasable;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import java.util.LinkedList;

/**
 * 下拉选择：bind(显示名, 值) 后，值为选中项对应的值；可采集（app:collectSign）、按名称填充（选中值相同的项）。
 */
public class ESSpinner extends Spinner implements ICollectible, IReleasable
{
	private final ESAttrs mAttrs;

	/**
	 * Stays empty until bind; its indexes line up with adapter positions.
	 */
	private String[] mValues = new String[0];

	// bind 之前收到的值
	private String mPendingValue;

	public ESSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mAttrs = new ESAttrs(context, attrs);
	}

	// 显示 names，对应的值为 values
	public void bind(String[] names, String[] values, Context context)
	{
		// Positions past the end of values collect "": three names with two values give "" at
		// position 2.
		mValues = values == null ? new String[0] : values;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
		// Applies a value released before the adapter existed or before a matching value was
		// bound.
		if (mPendingValue != null)
		{
			select(mPendingValue);
		}
	}

	private boolean select(String value)
	{
		for (int i = 0; i < mValues.length; i++)
		{
			// The first matching value wins, and null entries are skipped.
			if (mValues[i] != null && mValues[i].equals(value))
			{
				setSelection(i);
				return true;
			}
		}
		return false;
	}

	// 选中项的值，没有时为 ""；没有 bind 值时（android:entries）为选中项的文字
	private String getSelectedValue()
	{
		int position = getSelectedItemPosition();
		// The item text stands in only when no values are bound.
		if (mValues.length == 0 && getSelectedItem() != null)
		{
			return getSelectedItem().toString();
		}
		// An empty adapter gives position -1, which falls through to "".
		return position >= 0 && position < mValues.length && mValues[position] != null ? mValues[position] : "";
	}

	@Override
	public DataCollection collect()
	{
		return ESAttrs.collect(this, getSelectedValue());
	}

	@Override
	public String[] getCollectSign()
	{
		return mAttrs.collectSign;
	}

	@Override
	public void setCollectSign(String collectSign)
	{
		mAttrs.setCollectSign(collectSign);
	}

	@Override
	public String getName()
	{
		return ESAttrs.name(this);
	}

	@Override
	public LinkedList<String> getRequest()
	{
		return ESAttrs.request(this);
	}

	@Override
	public void release(String namespace, Data data)
	{
		String value = data.getStringValue();
		// A value that matches now is selected at once; otherwise it waits for the next bind.
		if (!select(value))
		{
			mPendingValue = value;
		}
	}
}
