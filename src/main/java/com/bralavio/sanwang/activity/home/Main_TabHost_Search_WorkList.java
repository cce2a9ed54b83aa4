/*
 * An activity that only shows the same work-list layout as the list fragments; onCreate adds no
 * behaviour of its own.
 */
package com.bralavio.sanwang.activity.home;

import android.os.Bundle;

import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.bralavio.sanwang.R;

@SetContentView(R.layout.main_tabhost_worklist)
public class Main_TabHost_Search_WorkList extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
