package com.raldato.core.interfaces;

// 数据绑定接口
public interface IDataBindble
{
	// 数据绑定
	public void dataBind(String name,Object value);
}
