/*
 * Single callback contract: takes one object and returns an object result.
 */
package com.raldato.core.interfaces;

public interface ICallback
{
	Object execute(Object obj);
}
