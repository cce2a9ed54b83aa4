package com.raldato.core.interfaces;

// 控件搜索句柄
public interface IControlSearcherHandler
{
	// 检查是否选择这个子控件
	public Boolean isPicked(Object obj);
	
	// 处理选择子控件
	public void handle(Object obj);
}
