package com.raldato.core.parse;

import java.io.Serializable;
import java.util.LinkedList;

// 纪录项集合
public class DataCollection extends LinkedList<Data> implements Serializable, Cloneable
{
	private static final long serialVersionUID = 5187321951128267808L;
	
	private boolean isChecked;
	
	
	public boolean addAll(DataCollection dataCollection)
	{
		return super.addAll(dataCollection);
	}
	
	public Data CurrentData = null;
	
	// 按名称（不区分大小写）查找纪录项，并缓存最近一次找到的项
	public Data get(String name)
	{
		Data value = null;
		// The last match is cached to skip the scan, and remove() and clear() clear it so it cannot
		// point at a removed item.
		if (CurrentData != null && CurrentData.getName().toUpperCase().equals(name.toUpperCase()))
		{
			return CurrentData;
		}
		
		for (int i = 0, size = this.size(); i < size; i++)
		{
			
			// The match ignores case, so "id" finds "ID", and with duplicate names the first one
			// wins.
			if (!this.get(i).getName().toUpperCase().equals(name.toUpperCase()))
				continue;
			
			value = this.get(i);
			CurrentData = value;
			break;
		}
		
		// Returns null when no item has the name.
		return value;
	}
	
	@Override
	public boolean remove(Object data)
	{
		CurrentData = null;
		return super.remove(data);
	}
	
	@Override
	public Data remove(int index)
	{
		CurrentData = null;
		return super.remove(index);
	}
	
	@Override
	public void clear()
	{
		CurrentData = null;
		super.clear();
	}
	
	public boolean isChecked()
	{
		return isChecked;
	}
	
	public void setChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
	}
	
	@Override
	public Object clone()
	{
		DataCollection newDataCollection = null;
		try
		{
			newDataCollection = (DataCollection) super.clone();
			// super.clone shares the item references and the cached item, so the list is emptied
			// (which drops the cache) and refilled with cloned items.
			newDataCollection.clear();
			for (Data d : this)
			{
				newDataCollection.add((Data) d.clone());
			}
		}
		catch (Exception e)
		{
		}
		// Returns null if cloning fails.
		return newDataCollection;
	}
	
}
