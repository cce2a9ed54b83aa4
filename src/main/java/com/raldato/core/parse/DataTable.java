/*
 * A list of DataCollection rows that also keeps its own forward cursor. hasNext and next walk rows
 * from index, with lastRet recording the row just returned, and setPosition moves both to a given
 * row. getColumn and getIndexData build new containers that reference the same row and item
 * objects.
 */
package com.raldato.core.parse;

import android.util.Log;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

// 纪录集合的表
public class DataTable extends LinkedList<DataCollection> implements Serializable
{
	private static final long serialVersionUID = -7116458462588700584L;
	
	private int index = 0;
	
	private int lastRet = -1;
	
	private List<String> columns;
	
	public DataTable()
	{
		columns = new LinkedList<String>();
	}
	
	@Override
	public boolean add(DataCollection dataCollection)
	{
		return super.add(dataCollection);
	}
	
	public boolean hasNext()
	{
		boolean value = true;
		if (this.index == this.size())
		{
			value = false;
		}
		return value;
	}
	
	public DataCollection next()
	{
		// No bounds check: calling next when hasNext is false throws IndexOutOfBoundsException.
		DataCollection value = this.get(index);
		lastRet = index++;
		return value;
	}
	
	public void setPosition(int pos)
	{
		// Out-of-range positions, including negative ones, are ignored and the cursor stays where
		// it was.
		if (pos < this.size() && pos > -1)
		{
			this.index = pos;
			this.lastRet = pos;
		}
	}
	
	// 取出每一行中指定名称的纪录项
	public DataCollection getColumn(String columnName)
	{
		DataCollection newColumn = new DataCollection();
		
		try
		{
			for (DataCollection row : this)
			{
				// A row lacking the column adds null; names match case-insensitively through
				// DataCollection.get.
				newColumn.add(row.get(columnName));
			}
		}
		catch (Exception e)
		{
		}
		
		return newColumn;
	}
	
	// 从startPosition起取最多count行，越界的行跳过
	public DataTable getIndexData(int startPosition, int count)
	{
		DataTable indexData = new DataTable();
		
		try
		{
			int size = this.size();
			// With 10 rows, start 8 and count 5 give rows 8 and 9; start -1 throws in get, and the
			// catch returns an empty table.
			int endPosition = count + startPosition;
			
			if (endPosition >= 0)
			{
				for (int position = startPosition; position < endPosition; position++)
				{
					if ((position) < size)
					{
						indexData.add(this.get(position));
					}
					
				}
			}
			
		}
		catch (Exception e)
		{
			Log.e("getAllData", e.getMessage());
		}
		
		return indexData;
	}
}
