/*
 * An EditText that works as a data field like ESTextView. It collects its text under its id name,
 * is filled by setting its text, validates through ESAttrs when required, and shows or hides
 * itself for state protection. It also forwards each text change to one replaceable listener,
 * attached through a single watcher.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.text.Editable;
import android.text.TextWatcher;

import com.raldato.base.event.OnTextBoxChangedListener;
import com.raldato.core.interfaces.ICollectible;
import com.raldato.core.interfaces.IReleasable;
import com.raldato.core.interfaces.IStateProtected;
import com.raldato.core.interfaces.IValidatible;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import java.util.LinkedList;

/**
 * 文本输入控件：可采集（app:collectSign）、可按名称填充、可校验（app:required、app:validateMessage）、受状态保护（app:wantedState）。
 */
public class ESTextBox extends android.widget.EditText implements ICollectible, IReleasable, IValidatible, IStateProtected
{
	private final ESAttrs mAttrs;

	private OnTextBoxChangedListener mOnTextBoxChangedListener;

	private TextWatcher mTextWatcher;

	public ESTextBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mAttrs = new ESAttrs(context, attrs);
	}

	// (id名, 文本)
	@Override
	public DataCollection collect()
	{
		// Collects the raw text without trimming, even though validation trims.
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
		// Setting the text also fires afterTextChanged, so a listener that is set also hears about
		// filled values.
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
		// Null or false hides with GONE; only true shows the field.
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

	// 文本变化后以新文本调用 listener；null 取消
	public void setOnTextBoxChangedListener(OnTextBoxChangedListener listener)
	{
		mOnTextBoxChangedListener = listener;
		// Only one watcher is ever added. Later calls just swap the listener field, so callbacks
		// don't stack, and null silences them while the watcher stays attached.
		if (mTextWatcher == null)
		{
			mTextWatcher = new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// Reads the field on every change, so the listener set most recently receives
					// the full new text.
					if (mOnTextBoxChangedListener != null)
					{
						mOnTextBoxChangedListener.onTextBoxChanged(s.toString());
					}
				}
			};
			addTextChangedListener(mTextWatcher);
		}
	}
}
