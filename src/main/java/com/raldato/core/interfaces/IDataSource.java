/*
 * Returns the source untyped, so callers cast it to the type they expect.
 */
package com.raldato.core.interfaces;

/** 
 * 获取控件的数据源
 */
public interface IDataSource
{
	public Object getSource();
}
