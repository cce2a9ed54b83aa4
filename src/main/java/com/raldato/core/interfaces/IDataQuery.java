/*
 * One no-argument query call that returns nothing to its caller.
 */
package com.raldato.core.interfaces;

// 查询数据
public interface IDataQuery
{
	public void query();
}
