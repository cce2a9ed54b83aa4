/*
 * A RadioGroup whose data value is the text of the checked button, or "" when none is checked.
 * collect pairs that text with the group's id name. release checks the first child button with
 * matching text. dataValidator rejects an unchecked group when required. Buttons without ids get
 * generated ones as they are added, so checking by id works for each of them.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.raldato.core.interfaces.ICollectible;
import com.raldato.core.interfaces.IReleasable;
import com.raldato.core.interfaces.IValidatible;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import java.util.LinkedList;

/**
 * 单选组：值为选中的 RadioButton 的文字（未选中时为 ""）；可采集（app:collectSign）、
 * 按名称填充（选中文字相同的按钮）、可校验（app:required：必须选中一项）。
 */
public class ESRadioGroup extends RadioGroup implements ICollectible, IReleasable, IValidatible
{
	private final ESAttrs mAttrs;

	public ESRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mAttrs = new ESAttrs(context, attrs);
	}

	// 布局里无 id 的按钮先给 id，RadioGroup 才能记下预选的按钮，在选另一项时取消它
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params)
	{
		if (child instanceof RadioButton && child.getId() == View.NO_ID)
		{
			child.setId(View.generateViewId());
		}
		super.addView(child, index, params);
	}

	@Override
	public DataCollection collect()
	{
		// With nothing checked the id is View.NO_ID (-1), findViewById returns null, and the value
		// becomes "".
		RadioButton checked = findViewById(getCheckedRadioButtonId());
		return ESAttrs.collect(this, checked == null ? "" : checked.getText().toString());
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
		// A null value equals no button text, so nothing gets checked.
		String value = data.getStringValue();
		RadioButton target = null;
		// Stops at the first match, so of two buttons with the same text the earlier child wins;
		// with no match the current check stays as it is.
		for (int i = 0; i < getChildCount() && target == null; i++)
		{
			View child = getChildAt(i);
			if (child instanceof RadioButton && ((RadioButton) child).getText().toString().equals(value))
			{
				target = (RadioButton) child;
			}
		}
		if (target == null)
		{
			return;
		}
		check(target.getId());
	}

	@Override
	public Boolean dataValidator()
	{
		// Reads the check state directly rather than the collected text, so a checked button with
		// empty text still passes.
		if (mAttrs.required && getCheckedRadioButtonId() == View.NO_ID)
		{
			mAttrs.fail(this);
			return false;
		}
		return true;
	}
}
