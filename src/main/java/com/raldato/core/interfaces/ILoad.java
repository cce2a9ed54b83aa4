package com.raldato.core.interfaces;

// 加载窗口调用接口
public interface ILoad
{
	// 加载窗口
	public void loadForm(String WMID);
}
