/*
 * Enum with two constants, String and Integer, ordinals 0 and 1.
 */
package com.raldato.core.helper;

// 纪录项的数据类型
public enum DataType
{
	String,
	Integer
}
