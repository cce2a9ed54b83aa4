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

	// 布局里无 id 的按钮先给 id，RadioGroup 才能在选另一项时取消预选的按钮
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params)
	{
		if (child instanceof RadioButton && child.getId() == View.NO_ID)
		{
			child.setId(View.generateViewId());
		}
		super.addView(child, index, params);
	}

	// 选中的按钮（按按钮自身的选中状态找，布局里无 id 的预选按钮也算）
	private RadioButton checkedButton()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof RadioButton && ((RadioButton) child).isChecked())
			{
				return (RadioButton) child;
			}
		}
		return null;
	}

	@Override
	public DataCollection collect()
	{
		RadioButton checked = checkedButton();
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
		String value = data.getStringValue();
		RadioButton target = null;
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
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child != target && child instanceof RadioButton && ((RadioButton) child).isChecked())
			{
				((RadioButton) child).setChecked(false);
			}
		}
		check(target.getId());
	}

	@Override
	public Boolean dataValidator()
	{
		if (mAttrs.required && checkedButton() == null)
		{
			mAttrs.fail(this);
			return false;
		}
		return true;
	}
}
