package com.raldato.core.interfaces;

import com.raldato.core.parse.DataTable;

/**
 * Pages through a DataTable for a ListView, and page indexes start at 0.
 */
public interface IRange
{
	// 调用方法之后，必须调用bindListView
	public int next();
	
	// 调用方法之后，必须调用bindListView
	public int previous();
	
	// 调用方法之后，必须调用bindListView
	public int toFirst();
	
	// 调用方法之后，必须调用bindListView
	public int toLast();
	
	
	// 跳转到第一页 0 第二页 1 ....
	public void setPageIndex(int pageIndex);
	
	// 当前页号 第一页 0 第二页 1 ....
	public int getPageIndex();
	
	// 绑定ListView 
	// pageIndex 页号  0 第一页  1 第二页
	// pageSize 每页显示记录数
	public void bindListView(int pageIndex,int pageSize);
	
	// 设置数据源
	public void setSource(DataTable dt);
}
