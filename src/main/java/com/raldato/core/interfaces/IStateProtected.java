package com.raldato.core.interfaces;

/** 
 * 受状态保护的控件
 */
public interface IStateProtected
{
	// 状态隐藏控件的Id
	public String getStateHiddenId();
	
	// 设置状态隐藏控件的Id
	public void setStateHiddenId(String stateHiddenId);
	
	// 状态保护
	public void protectState(Boolean visible);
	
	// 期望的状态值
	public String getWantedStateValue();
	
	// 设置期望的状态值
	public void setWantedStateValue(String wantedStateValue);
}
