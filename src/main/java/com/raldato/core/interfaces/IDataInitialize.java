/*
 * Keeps an activity as a plain Object and exposes a separate initialization call.
 */
package com.raldato.core.interfaces;

// 初始化数据
public interface IDataInitialize
{
	public void setActivity(Object mActivity);
	
	public Object getActivity();
	
	public void dataInitialize();
}
