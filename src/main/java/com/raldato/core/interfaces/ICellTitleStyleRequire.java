package com.raldato.core.interfaces;

import com.raldato.core.helper.DataType;

/**
 * The required flag is a boxed Boolean, so an implementation can return null.
 */
public interface ICellTitleStyleRequire
{
	// 数据类型
	public DataType getDataType();
	
	// 是否必须要有  Required  RequiredCellTitles
	public Boolean getIsRequired();
	
	// 数据类型
	public void setDataType(DataType type);
	
	// 是否必须要有  Required  RequiredCellTitles
	public void setIsRequired(Boolean isReq);
}
