package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raldato.core.interfaces.ICollectible;
import com.raldato.core.interfaces.IReleasable;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import java.util.LinkedList;

/**
 * 隐藏的值控件（不显示）：可采集（app:collectSign）、可按名称填充；界面的状态值（id 为 state）也放在这里。
 */
public class ESHiddenFeild extends TextView implements ICollectible, IReleasable
{
	private final ESAttrs mAttrs;

	public ESHiddenFeild(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mAttrs = new ESAttrs(context, attrs);
		setVisibility(GONE);
	}

	// (id名, 文本)
	@Override
	public DataCollection collect()
	{
		return ESAttrs.collect(this, getText().toString());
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
		setText(data.getStringValue());
	}
}
