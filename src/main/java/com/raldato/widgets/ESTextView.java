/*
 * A TextView usable as a data field. collect pairs its id name with its text, release sets the
 * text from a Data value, dataValidator rejects blank text when required, and protectState shows
 * or hides it. All its per-widget settings live in one ESAttrs read from the layout.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.raldato.core.interfaces.ICollectible;
import com.raldato.core.interfaces.IReleasable;
import com.raldato.core.interfaces.IStateProtected;
import com.raldato.core.interfaces.IValidatible;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import java.util.LinkedList;

/**
 * 文本显示控件：可采集（app:collectSign）、可按名称填充、可校验（app:required、app:validateMessage）、受状态保护（app:wantedState）。
 */
public class ESTextView extends android.widget.TextView implements ICollectible, IReleasable, IValidatible, IStateProtected
{
	private final ESAttrs mAttrs;

	public ESTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mAttrs = new ESAttrs(context, attrs);
	}

	// (id名, 文本)
	@Override
	public DataCollection collect()
	{
		// The text is collected as shown, without trimming.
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
		// Replaces the whole text with the item's string value.
		setText(data.getStringValue());
	}

	// required 时不能为空
	@Override
	public Boolean dataValidator()
	{
		// Blank means empty after trimming; a failure shows a toast with validateMessage, else the
		// hint.
		return mAttrs.validateText(this);
	}

	@Override
	public String getStateHiddenId()
	{
		return mAttrs.stateHiddenId;
	}

	@Override
	public void setStateHiddenId(String stateHiddenId)
	{
		mAttrs.stateHiddenId = stateHiddenId;
	}

	@Override
	public void protectState(Boolean visible)
	{
		// Null or false hides with GONE; only true shows the view.
		setVisibility(visible != null && visible ? VISIBLE : GONE);
	}

	@Override
	public String getWantedStateValue()
	{
		return mAttrs.wantedState;
	}

	@Override
	public void setWantedStateValue(String wantedStateValue)
	{
		mAttrs.wantedState = wantedStateValue;
	}
}
