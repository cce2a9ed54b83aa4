/*
 * Lets the user pick a new booking date and one of three time slots, enter a memo, and send them
 * for the bill shown on screen. Taps on the date and slot views open a picker or a popup, and
 * btnBack runs orderBack. orderBack validates the inputs and posts them through AsyncTaskServer
 * behind a progress dialog. On success it deletes the local bill record and closes with a refresh
 * payload. The switch only shows or hides linearChange, and the right button opens the history
 * screen for the same bill.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESActionPopup;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESDateTimePicker;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESSwitchButton;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.utils.AsyncTaskServer;

@SetContentView(R.layout.work_youxian_fandan)
public class WorkYouXian_FanDan extends Activity implements View.OnClickListener {
	@BindView(R.id.btnBack)
	private ESButton btnBack;
	@BindView(R.id.billNo)
	private ESTextView billNo;
	@BindView(R.id.userCardID)
	private ESTextView userCardID;
	@BindView(R.id.custName)
	private ESTextView custName;
	@BindView(R.id.date)
	private ESTextView date;
	@BindView(R.id.time)
	private ESTextView time;
	@BindView(R.id.rollMemo)
	private ESTextBox rollMemo;
	@BindView(R.id.bookTimeStr)
	private ESTextView bookTimeStr;
	@BindView(R.id.btnDate)
	private LinearLayout btnDate;
	@BindView(R.id.btnSwitch)
	private ESSwitchButton btnSwitch;
	@BindView(R.id.linearChange)
	private LinearLayout linearChange;
	/**
	 * Rebuilt on every tap of the slot view, so the listener is attached to each new instance.
	 */
	private ESActionPopup actionPopup;
	/**
	 * Recreated on every date tap, and dateTimePickDialog is given the date view as its target.
	 */
	private ESDateTimePicker dateTimePicker;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("改约");
		setRightText("改约历史");
		onCreateView();
	}

	private void onCreateView() {
		date.setOnClickListener(this);
		time.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	public void onBackPressed() {
		finish(false);
	}

	public void onLeftClick() {
		finish(false);
	}

	public void onRightClick() {
		super.onRightClick();
		// Passes the collected billNo value as the data for the history screen.
		pushViewController(WorkYouXian_FanDan_LiShi.class.getName(), billNo.collect(), true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time:
			// The order here must match the ids 0, 1 and 2 handled in onActionPopupClickListener.
			String[] listStr = { "上午", "下午", "晚上" };
			actionPopup = new ESActionPopup(this, time, listStr);
			actionPopup.setOnActionPopupClickListener(onActionPopupClickListener);
			actionPopup.show();
			break;
		case R.id.btnBack:
			orderBack();
			break;
		case R.id.date:
			dateTimePicker = new ESDateTimePicker(this, "");
			// When the picker exposes a DatePicker, this hides the first child three levels into
			// its layout. The casts assume each level is a ViewGroup and would throw otherwise.
			if (null != dateTimePicker.getDatePicker()) {
				((ViewGroup) ((ViewGroup) (dateTimePicker.getDatePicker().getChildAt(0))).getChildAt(0)).getChildAt(0)
						.setVisibility(View.GONE);
			}
			dateTimePicker.dateTimePickDialog(date);
			break;
		}
	}

	/**
	 * 改约单保存
	 */
	private void orderBack() {
		try {
			// Checks run in this order: memo, empty date, past date, then the prompt text. The
			// first failing check shows a toast and returns before any request.
			if (rollMemo != null && rollMemo.getText().toString().trim().equals("")) {
				ToastHelper.toastShow(this, "请填写改约备注！");
				return;
			}
			if (date.getText().toString().trim().equals("")) {
				ToastHelper.toastShow(this, "请选择预约时间！");
				return;
			}
			String currentTime = DateTimeHelper.getNow();
			// A true result from compar with the format yyyy-MM-dd HH:mm blocks the request as an
			// earlier date.
			boolean isEarly = DateTimeHelper.compar(date.getText().toString(), currentTime, "yyyy-MM-dd HH:mm");
			if (isEarly) {
				Toast.makeText(this, "预约日期不能小于当前日期！", Toast.LENGTH_SHORT).show();
				return;
			}
			DataCollection orderBackTask = new DataCollection();
			orderBackTask.add(new Data("BillNo", billNo.getText().toString()));
			orderBackTask.add(new Data("rollmemo", rollMemo.getText().toString()));// 改约备注
			orderBackTask.add(new Data("ifbooktime", "1"));// 标示修改预约
			orderBackTask.add(new Data("booktime", date.getText().toString()));// 改约时间
			orderBackTask.add(new Data("booktimestr", time.getText().toString()));// 时段
			// Catches a date view that still shows its prompt text rather than a picked date.
			if (("请选择修改预约时间").equals(date.getText().toString())) {
				Toast.makeText(WorkYouXian_FanDan.this, "预约时间和日期不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}

			// Declared final so both callbacks below can dismiss it.
			final ESProgressDialog progressDialog = new ESProgressDialog(this, "正在改约...");
			progressDialog.show();
			new AsyncTaskServer(WorkYouXian_FanDan.this, orderBackTask, ActionType.es工单返单, true) {
				public void onSuccess(DataTable dt) {
					btnBack.setEnabled(true);
					progressDialog.dismiss();
					Toast.makeText(WorkYouXian_FanDan.this, "改约成功!", Toast.LENGTH_SHORT).show();
					DataCollection data = new DataCollection();
					data.add(new Data("BillNo", billNo.getText().toString()));
					// After a successful send, the bill is removed from the local database through
					// spBillInfoDel with state 0.
					data.add(new Data("state", "0"));
					CatvApplication.DB.execute("spBillInfoDel", data);
					DataCollection dataCollection = new DataCollection();
					// Returns with a refresh payload carrying remove set to true.
					dataCollection.add(new Data("remove", true));
					finishWithRefresh(dataCollection);
				}

				@Override
				public void onFail(int code, String message) throws Exception {
					// On failure the dialog is dismissed and btnBack is enabled again, but the
					// screen and its inputs stay open.
					progressDialog.dismiss();
					btnBack.setEnabled(true);
					Toast.makeText(WorkYouXian_FanDan.this, "改约失败!", Toast.LENGTH_SHORT).show();
					Log.e("---改约---", message);
				}
			}.execute();
		} catch (Exception e) {
			// Exceptions from validation or request setup are only logged, and no toast is shown.
			Log.e("WorkYouXian_FanDan", e.getMessage());
		}
	}

	// 选择预约时间上午下午
	ESActionPopup.OnActionPopupClickListener onActionPopupClickListener = new ESActionPopup.OnActionPopupClickListener() {
		@Override
		public void onClick(View view) {
			// The popup item's id is its index in listStr, and any other id leaves the slot text
			// unchanged.
			switch (view.getId()) {
			case 0:
				time.setText("上午");
				break;
			case 1:
				time.setText("下午");
				break;
			case 2:
				time.setText("晚上");
				break;
			default:
				break;
			}
		}
	};
	// 改约
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the visibility of linearChange changes, and orderBack never reads the switch.
			if (isChecked) {
				linearChange.setVisibility(View.VISIBLE);
			} else {
				linearChange.setVisibility(View.GONE);
			}
		}

	};
}
