/*
 * Holds the current goods name and URL as shared static strings, both empty at start.
 */
package com.bralavio.sanwang.itemData;

public class GoodsData {
	// 商品信息
	public static String name = "";
	public static String url = "";
}
