/*
 * A single no-argument binding call that returns nothing to the caller.
 */
package com.raldato.core.interfaces;

// 数据绑定
public interface IDataBinder
{
	public void bind();
}
