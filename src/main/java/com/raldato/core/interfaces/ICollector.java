package com.raldato.core.interfaces;

import com.raldato.core.parse.DataCollection;

// 采集器
public interface ICollector
{	
	// 数据采集方法
	public DataCollection collect();
}
