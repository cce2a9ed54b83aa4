/*
 * A Button that reads the shared layout attributes and takes part in state protection. It stores
 * the hidden-state id and the wanted state value, and shows or hides itself when protectState is
 * called.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.raldato.base.event.OnClickedListener;

import com.raldato.core.interfaces.IStateProtected;

/**
 * 按钮：受状态保护（app:wantedState）。
 */
public class ESButton extends Button implements IStateProtected
{
	private final ESAttrs mAttrs;

	public ESButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mAttrs = new ESAttrs(context, attrs);
	}

	// 点击时调用 listener.onClicked()（取代 setOnClickListener 设置的监听）
	public void setOnClickedListener(final OnClickedListener listener)
	{
		// A null listener removes any click listener; otherwise each click calls onClicked without
		// passing the view.
		setOnClickListener(listener == null ? null : new OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				listener.onClicked();
			}
		});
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
		// Null or false hides with GONE so the button takes no space; only true shows it.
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
