/*
 * A single no-argument call; nothing is passed in and nothing is returned.
 */
package com.raldato.core.interfaces;

/** 
 * 刷新数据
 */
public interface IRefresh
{
	public void refreshData();
}
