package com.raldato.core.interfaces;

/** 
 * 数据映射器
 */
public interface IReleaser
{
	// 映射后数据
	public void release(Object obj);
}
