/*
 * Sends a DataCollection of arguments as one request and gets rows back as a DataTable.
 */
package com.raldato.core.interfaces;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;

public interface IProxy
{
	public DataTable request(DataCollection args);
}
