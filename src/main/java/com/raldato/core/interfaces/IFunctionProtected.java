package com.raldato.core.interfaces;

/** 
 * 受功能签名保护的控件
 */
public interface IFunctionProtected
{
	
	// 设置是否可见
	public void setVisible(Boolean visible);
	
	// 功能签名
	public String[] getFuncSign();
	
	// 设置功能签名
	public void setFuncSign(String funcSign);
}
