/*
 * Holds a shared static DataTable for the menu and a static initMenu entry point.
 */
package com.bralavio.sanwang.itemData;

import android.content.Context;
import android.widget.ListView;

import com.raldato.core.parse.DataTable;

//菜单类
public class UserMenu {
	public static DataTable menuTable;

	public static void initMenu(Context context, ListView lv) {
	}

}
