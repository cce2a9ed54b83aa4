/*
 * One no-argument release call, with no data passed in or out.
 */
package com.raldato.core.interfaces;

public interface IDataReleaser
{
	public void release();
}
