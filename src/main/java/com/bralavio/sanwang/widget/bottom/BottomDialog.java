/*
 * Shows a cascading picker in a dialog pinned to the bottom of the screen, at full width and 70%
 * of the display height. The six-argument constructor runs the query once, binding the given value
 * under bindName, to get the first level. It then builds an ESSelector with one tab per level. Its
 * provider returns that first table for tab 0 and, for later tabs, passes through the child table
 * that the selector queried itself. Chosen rows reach the caller through the listener set with
 * setOnSelectedListener.
 */
package com.bralavio.sanwang.widget.bottom;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.core.sqlite.SQLiteDatabase;
import com.bralavio.sanwang.R;

public class BottomDialog extends Dialog {
	private int deep;

	private ESSelector selector;

	private TextView view;

	private SQLiteDatabase database;

	private String sql;

	private String displayName;

	private String bindName;

	private String parentName;

	private String value;

	/**
	 * Forwards to the selector, which only the six-argument constructor creates, so the dialog
	 * must be built that way before this is called.
	 */
	public void setOnSelectedListener(SelectedListener listener){
		this.selector.setListener(listener);
	}
	
	public BottomDialog(Context context) {
		super(context, R.style.bottom_dialog);
	}

	public BottomDialog(Context context,String sql,String displayName,String bindName,String value,int deep){
		super(context,R.style.bottom_dialog);
		this.sql=sql;
		this.displayName=displayName;
		this.bindName=bindName;
		// The child rows come from the same query, so a picked row's value is bound under the
		// same name as the first level's.
		this.parentName=bindName;
		this.value=value;
		this.deep=deep;
		init(context,sql,displayName,bindName,deep);
	}
	
	
	private void init(Context context,String sql,String displayName,String bindName,int deep) {
		// deep is the selector's depth, which is the number of tabs.
		selector = new ESSelector(context, sql, displayName, bindName, this.parentName,deep);
		database=new SQLiteDatabase(context);
		DataCollection collection=new DataCollection();
		collection.add(new Data(bindName,this.value));
		// The first level is loaded synchronously here, before the selector or the dialog is
		// shown.
		DataTable table = this.database.executeTable(sql,collection);
		initSelecter(context,table);
		// The content is the static view of the most recently created ESSelector, which is the one
		// built just above.
		setContentView(ESSelector.getView());
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// For example, a 1920-pixel-high display gives a 1344-pixel dialog; the cast drops any
		// fraction.
		wl.height = (int) (displayMetrics.heightPixels * 0.7);
		window.setAttributes(wl);
		window.setGravity(Gravity.BOTTOM);
	}

	private void initSelecter(final Context context,final DataTable mDataTable){
		this.selector.setDataProvider(new DataProvider() {
			@Override
			public void provideData(int tabIndex, String parentValue, DataTable parent, DataReceiver receiver) {
				// Only tab 0 uses the table loaded in init; deeper tabs receive the rows that
				// ESSelector fetched for the clicked parent, so parentValue is not needed here.
				if(tabIndex==0){
					receiver.send(mDataTable);
				}else{
					receiver.send(parent);
				}
			}
		});
	}

	
	public BottomDialog(Context context, int theme) {
		super(context, theme);
	}

	public BottomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

}
