package com.raldato.core.interfaces;

import com.raldato.core.parse.Data;

import java.util.LinkedList;

/** 
 * 可接收映射数据的事件或控件
 */
public interface IReleasable
{
	// 映射名称
	public String getName();
	
	// 可映射的数据名
	public LinkedList<String> getRequest();
	
	// 映射后数据
	public void release(String namespace,Data data);
}
