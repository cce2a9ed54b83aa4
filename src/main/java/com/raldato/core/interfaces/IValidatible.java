package com.raldato.core.interfaces;

// 数据验证接口
public interface IValidatible
{
	// 判断是否合法
	public Boolean dataValidator();
}
