/*
 * loadDataSource takes an untyped Object, so each implementer decides which source types it
 * accepts and how lookups are then answered.
 */
package com.raldato.core.interfaces;

import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataTable;

/** 
 * 按字段名获取数据、获取全部数据及加载数据源
 */
public interface IDataIndexer
{
	public Data getData(String fieldName);
	
	public DataTable getAllData();
	
	public void loadDataSource(Object data);
}
