/*
 * Receipt form for an installation work order. onCreate asks for the camera permission if it is
 * not yet granted, fills the finish time with the current time and wires the submit and photo
 * buttons. Submitting validates first, then merges the form data, the parameters passed in from
 * the opening page and the user parameters into one DataCollection for WorkUtil.submitWork. The
 * photo button opens Signature with the bill number, and the right title button opens
 * WorkYouXian_CeLiangZhiBiao. The system back key and the left title button both cancel through
 * WorkUtil.cancelSubmit. A date picker listener stores the chosen date in the day, month and year
 * fields, which also seed the dialog from onCreateDialog.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.DatePicker;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESActionLoadPage;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESRadioGroup;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.my.Signature;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.work.WorkUtil;

import java.io.File;

//三网装机回单
@SetContentView(R.layout.work_youxian_sanwang_zhuangji_huidan)
public class WorkYouXian_SanWang_ZhuangJi_HuiDan extends Activity implements View.OnClickListener {
	@BindView(R.id.loadPage)
	private ESActionLoadPage actionLoadPage;
	
	@BindView(R.id.billNo)
	private ESTextView billNo;
	@BindView(R.id.overTime)
	private ESTextBox overtime;
	@BindView(R.id.btnSubmit)
	private ESButton btnSubmit;
	@BindView(R.id.btnPhoto)
	private ESButton btnPhoto;
	@BindView(R.id.userCardID)
	private ESTextView userCardID ;
	
	@BindView(R.id.endSwitch)
	private ESTextBox endswitch;
	@BindView(R.id.userLine)
	private ESTextBox userLine;
	
	@BindView(R.id.workResult)
	private ESRadioGroup workresult;
	@BindView(R.id.lineType)
	private ESRadioGroup linetype;
	
	@BindView(R.id.dyct)
	private ESTextBox dyct;
	@BindView(R.id.dycz)
	private ESTextBox dycz;
	@BindView(R.id.gcat)
	private ESTextBox gcat;
	@BindView(R.id.fzq)
	private ESTextBox fzq;
	@BindView(R.id.fpq)
	private ESTextBox fpq;
	@BindView(R.id.nic)
	private ESTextBox nic;
	@BindView(R.id.hub)
	private ESTextBox hub;
	@BindView(R.id.conlineterm)
	private ESTextBox conlineterm;
	
	@BindView(R.id.fHead)
	private ESTextBox fHead;
	@BindView(R.id.otherDesc)
	private ESTextBox otherdesc;
	@BindView(R.id.otherReflect)
	private ESTextBox otherreflect;
	@BindView(R.id.topBoxCount)
	private ESTextBox topboxcount;
	@BindView(R.id.cmCount)
	private ESTextBox cmcount;
	@BindView(R.id.panel)
	private ESTextBox panel;
	@BindView(R.id.lockCount)
	private ESTextBox lockCount;
	@BindView(R.id.custName)
	private ESTextView custName;
	
	@BindView(R.id.rg6)
	private ESTextBox rg_6;
	@BindView(R.id.rg_11)
	private ESTextBox rg_11;
	@BindView(R.id.shrinkpipe)
	private ESTextBox shrinkpipe;
	@BindView(R.id.tailopt)
	private ESTextBox tailopt;
	@BindView(R.id.rjjacket)
	private ESTextBox rjjacket;

	@BindView(R.id.estimate)
	private ESRadioGroup estimate;
	@BindView(R.id.backmemo)
	private ESTextBox backmemo;

	private File[] uploadFiles;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("工单回单");
		setRightText("测量指标");
		//照相获得相机权限
		String[] perms = {Manifest.permission.CAMERA};
		// The request only runs while CAMERA is not granted; request code 1 identifies it in the
		// permission result callback.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,perms, 1);
		}
		// Not focusable, so the keyboard cannot edit the finish time; it starts as the value from
		// DateTimeHelper.getNow().
		overtime.setFocusable(false);
		overtime.setText(DateTimeHelper.getNow());
		btnSubmit.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		// The return memo starts empty each time the screen is created.
		backmemo.setText("");		 
	}

	@Override
	public void onBackPressed() {
		// Routing back through back() means leaving by key or by title button goes through the
		// same cancel step.
		back();
	}

	@Override
	public void onLeftClick() {
		back();
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		pushViewController(WorkYouXian_CeLiangZhiBiao.class.getName(), true);
	}

	private void back(){
		WorkUtil.cancelSubmit(this);
	}

	/**
	 * The picked date is kept here; all three are 0 until onDateSet has run once.
	 */
	private int day;
	private int month;
	private int year;
	private static final int DATE_DIALOG_ID = 1;

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			WorkYouXian_SanWang_ZhuangJi_HuiDan.this.year = year;
			// DatePicker months are zero-based, so a pick of January arrives as 0 and is stored as
			// 1.
			month = monthOfYear + 1;
			day = dayOfMonth;

		}
	};
	@Override
	public Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID, which is 1, builds a dialog; any other id falls through and returns
		// null.
		switch (id) {
			case DATE_DIALOG_ID:

				return new DatePickerDialog(this, dateSetListener, year, month,
						day);

		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmit:
				// Nothing is collected or sent unless validator() returns true.
				if(validator()) {
					// The form is collected under "ForSave"; the transfer parameters are then
					// added, followed by the user parameters from Users.
					DataCollection dc = collect("ForSave");
					dc.addAll(mTransferParams);//临时页面传递参数
					dc.addAll(Users.getParams(this));
					WorkUtil.submitWork(this,dc);
				}
				break;
			case R.id.btnPhoto:
				// Passes the collected value of the bill number view to the Signature screen.
				pushViewController(Signature.class.getName(),billNo.collect(),true);
				break;
		}
	}
}
