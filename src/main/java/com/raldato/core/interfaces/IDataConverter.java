/*
 * Two-way conversion between a DataCollection and an arbitrary target object.
 */
package com.raldato.core.interfaces;

import com.raldato.core.parse.DataCollection;

public interface IDataConverter
{
	public Object toTarget(DataCollection coll);
	
	public DataCollection toDataCollection(Object obj);
}
