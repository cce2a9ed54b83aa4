package com.raldato.core.interfaces;

// 校验器接口
public interface IValidator
{
	// 校验方法
	public Boolean validator();
}
