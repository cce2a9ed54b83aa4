/*
 * Holds one named value with a DataType tag, the item type stored in DataCollection rows. Getters
 * convert the stored Object on demand: getValue and getStringValue turn null into an empty string,
 * while getIntValue and getFloatValue parse its text. copy builds a new Data with name and value
 * but leaves its DataType null, while clone keeps all three fields.
 */
package com.raldato.core.parse;

import android.util.Log;

import com.raldato.core.helper.DataType;

import java.io.Serializable;

// 此对象为纪录项对象
public class Data implements Cloneable,Serializable
{
	private static final long serialVersionUID = 3158113122131617945L;

	private String Name;
	
	private DataType DataType;
	
	private Object mValue;
	
	public Data()
	{
		
	}
	
	public Data(String name,Object value)
	{
		Name=name;
		// Qualified because the field named DataType obscures the type name here.
		DataType=com.raldato.core.helper.DataType.String;
		mValue=value;
	}
	
	public Data(String name,Object value,DataType dataType)
	{
		Name=name;
		DataType=dataType;
		mValue=value;
	}
	public Data copy()
	{
		Data newData = new Data();
		try
		{
			newData.setName(Name);
			// setValue stores the same reference, so a mutable value is shared between the copies.
			newData.setValue(mValue);
		}
		catch (Exception e)
		{
			Log.e("copy", e.getMessage());
		}
		
		return newData;
	}
	
	public String getName()
	{
		return Name;
	}
	
	public void setName(String name)
	{
		Name=name;
	}
	
	public DataType getDataType()
	{
		return DataType;
	}
	
	public void setDataType(DataType dataType)
	{
		DataType=dataType;
	}
	
	public Object getValue()
	{
		if(mValue!=null)
		{
			return mValue;
		}
		else
			return "";
	}
	
	public String getStringValue()
	{
		if(mValue!=null)
		{
			return mValue.toString();
		}
		else
			return "";
	}
	
	/**
	 * Throws NullPointerException on a null value and NumberFormatException on text such as "1.5".
	 */
	public int getIntValue()
	{
		return Integer.valueOf(mValue.toString());
	}
	
	public float getFloatValue()
	{
		return Float.valueOf(mValue.toString());
	}
	
	public Boolean getBooleanValue()
	{
		Boolean value=false;
		
		// "1" and "0" map to true and false, while other text goes to parseBoolean, which gives
		// true only for "true" in any case; a null value gives false.
		if(mValue!=null&&mValue.toString().equals("1"))
		{
			value=true;
		}
		else if(mValue!=null&&mValue.toString().equals("0"))
		{
			value=false;
		}
		else
		{
			value=mValue!=null&&Boolean.parseBoolean(mValue.toString());
		}
		
		return value;
	}
	
	public void setValue(Object value)
	{
		mValue=value;
	}
	
	@Override
	public Object clone()
	{
		Data value = null;
		try
		{
			// Data implements Cloneable, so super.clone succeeds and the catch only logs.
			value = (Data) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return value;
	}
}
