package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.raldato.core.interfaces.IStateProtected;

/**
 * 打开类按钮：受状态保护（app:wantedState、app:stateHiddenId）。
 */
public class ESButtonOpen extends Button implements IStateProtected
{
	private final ESAttrs mAttrs;

	public ESButtonOpen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mAttrs = new ESAttrs(context, attrs);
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
