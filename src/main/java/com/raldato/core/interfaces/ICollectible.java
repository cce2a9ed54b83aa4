package com.raldato.core.interfaces;

import com.raldato.core.parse.DataCollection;

// 采集接口
public interface ICollectible
{
	
	// 采集数据
	public DataCollection collect();
	
	// 采集签名
	public String[] getCollectSign();
	
	// 设置采集签名
	public void setCollectSign(String collectSign);
}
