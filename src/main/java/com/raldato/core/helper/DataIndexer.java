/*
 * Turns a Cursor into a DataTable held in mTable, one DataCollection per row, and answers field
 * lookups from the first row only. Each loadDataSource call builds a fresh table and replaces the
 * old one, and getData and getAllData read whatever the latest load produced.
 */
package com.raldato.core.helper;

import android.database.Cursor;

import com.raldato.core.interfaces.IDataIndexer;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;

/**
 * 把 Cursor 的每一行读成 DataCollection（列名, 文本值），按字段名取第一行的值。
 */
public class DataIndexer implements IDataIndexer
{
	private DataTable mTable = new DataTable();

	@Override
	public Data getData(String fieldName)
	{
		if (mTable.isEmpty())
		{
			return null;
		}
		// The lookup goes through DataCollection.get on the first row only; later rows are
		// reachable only through getAllData.
		return mTable.getFirst().get(fieldName);
	}

	@Override
	public DataTable getAllData()
	{
		return mTable;
	}

	// 接受 Cursor：读取全部行，不关闭它
	@Override
	public void loadDataSource(Object data)
	{
		DataTable table = new DataTable();
		if (data instanceof Cursor)
		{
			Cursor cursor = (Cursor) data;
			String[] columns = cursor.getColumnNames();
			// When moveToFirst returns false there are no rows, and the table stays empty.
			if (cursor.moveToFirst())
			{
				do
				{
					DataCollection row = new DataCollection();
					for (int i = 0; i < columns.length; i++)
					{
						// SQL NULL becomes an empty string, so NULL and '' cannot be told apart
						// afterwards.
						row.add(new Data(columns[i], cursor.isNull(i) ? "" : cursor.getString(i)));
					}
					table.add(row);
				}
				while (cursor.moveToNext());
			}
		}
		else if (data != null)
		{
			// A null source is accepted and clears the table; any other non-Cursor type throws
			// before mTable is assigned, so the old table stays.
			throw new IllegalArgumentException("unsupported data source: " + data.getClass().getName());
		}
		mTable = table;
	}
}
