/*
 * Round-trips strings through the Base64 text of their UTF-8 bytes, with no line breaks; for
 * example, "hi" encodes to "aGk=".
 */
package com.raldato.core.helper;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 字符串编码：encode 为 UTF-8 字节的 Base64（NO_WRAP），decode 为其逆运算；null 视为 ""。
 */
public class Basic
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String value)
	{
		if (value == null)
		{
			return "";
		}
		return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
	}

	// 不是 Base64 的文本原样返回
	public static String decode(String value)
	{
		if (value == null)
		{
			return "";
		}
		try
		{
			return new String(Base64.decode(value, Base64.NO_WRAP), UTF8);
		}
		catch (IllegalArgumentException e)
		{
			// Input that fails to decode comes back unchanged, so plain text passes through; text
			// that happens to be valid Base64 is decoded anyway.
			return value;
		}
	}
}
