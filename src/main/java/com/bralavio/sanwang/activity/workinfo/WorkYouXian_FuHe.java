/*
 * Shows a compound work order and routes actions to its child orders. On create, getChild reads
 * billstate from the received parameters to pick the visible buttons. It also loads the pending or
 * submitted child orders into childWorkInfoTable. The right-button popup, the back, bill and call
 * buttons, and getChildBillNo all read that table. The reschedule and bill actions use every
 * child's number joined by commas, while calling uses only the first child. Each resume queries
 * the call state again for the shown bill number.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.view.View;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESActionLoadPage;
import com.raldato.widgets.ESActionPopup;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESButtonOpen;
import com.raldato.widgets.ESHiddenFeild;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.call.TelephoneCall;
import com.bralavio.sanwang.adapter.WorkTypeList;
import com.bralavio.sanwang.utils.ClipTools;
import com.bralavio.sanwang.utils.Util;
import com.bralavio.sanwang.work.WorkUtil;

@SetContentView(R.layout.workyouxian_fuhe)
public class WorkYouXian_FuHe extends Activity implements View.OnClickListener {
	@BindView(R.id.btnBack)
	private ESButton btnBack;
	@BindView(R.id.btnSubmit)
	private ESButton btnSubmit;
	@BindView(R.id.btnUpdate)
	private ESButtonOpen btnUpdate;
	@BindView(R.id.btnCall)
	private ESButton btnCall;
	@BindView(R.id.btnBill)
	private ESButton btnBill;
	@BindView(R.id.billNo)
	private ESTextView billNo;
	@BindView(R.id.state)
	private ESHiddenFeild state;
	@BindView(R.id.userCardID)
	private ESTextView userCardID;
	@BindView(R.id.custName)
	private ESTextView custName;
	@BindView(R.id.mobil)
	private ESTextView mobil;
	@BindView(R.id.billType)
	private ESTextView billType;
	@BindView(R.id.bookTimeStr)
	private ESTextView bookTimeStr;
	@BindView(R.id.detailAddr)
	private ESTextView detailaddr;
	@BindView(R.id.restypestr)
	private ESTextView restypestr;
	@BindView(R.id.bussdesc)
	private ESTextView bussdesc;
	@BindView(R.id.acceptTime)
	private ESTextView accepttime;
	@BindView(R.id.othertel)
	private ESTextView othertel;
	@BindView(R.id.hometel)
	private ESTextView hometel;
	@BindView(R.id.officetel)
	private ESTextView officetel;
	private ESActionPopup actionPopup;
	private Object[] billNoList;
	private Object[] billNameList;
	/**
	 * Null until getChild succeeds. Every reader checks for null or empty first, except the popup
	 * listener, which is only reachable after such a check.
	 */
	private DataTable childWorkInfoTable;
	@BindView(R.id.loadPage)
	private ESActionLoadPage loadPage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("复合工单");
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnBill.setOnClickListener(this);
		btnCall.setOnClickListener(this);

		// Each copy label gets the field's text as it is when onCreate runs.
		ClipTools.addLongClickClip(userCardID, userCardID.getText().toString(), "用户证号", this);
		ClipTools.addLongClickClip(mobil, mobil.getText().toString(), "客户手机", this);
		ClipTools.addLongClickClip(hometel, hometel.getText().toString(), "住宅电话", this);
		ClipTools.addLongClickClip(officetel, officetel.getText().toString(), "办公电话", this);
		ClipTools.addLongClickClip(othertel, othertel.getText().toString(), "其它电话", this);

		getChild();
		// 右侧显示子工单入口
		setRightText("子工单");
	}

	/**
	 * 判断按钮显示
	 */
	private void getChild() {
		try {
			DataCollection parameter = new DataCollection();
			parameter.add(new Data("combillno", billNo.getText()));
			DataCollection data = getReceiveDataParams();
			// billstate "0" (not submitted) shows only btnBill and fetches the pending child
			// orders. Any other state shows only btnBack and fetches the submitted ones. Submit
			// stays hidden in both cases. On an exception the buttons keep their layout defaults
			// and childWorkInfoTable stays null.
			if ("0".equals(data.get("billstate").getStringValue().toString())) {// 未提
				btnBack.setVisibility(View.GONE);
				btnSubmit.setVisibility(View.GONE);
				btnBill.setVisibility(View.VISIBLE);
				childWorkInfoTable = WorkUtil.get_WeiTi_ChildWorkInfo(this, parameter, true);
			} else {// 已提
				btnBack.setVisibility(View.VISIBLE);
				btnSubmit.setVisibility(View.GONE);
				btnBill.setVisibility(View.GONE);
				childWorkInfoTable = WorkUtil.get_YiTi_ChildWorkInfo(this, parameter, true);
			}
		} catch (Exception e) {

		}
	}

	public void onRefresh(DataCollection data) {
		// A null result is replaced by an empty collection, so finishWithRefresh always gets a
		// non-null value.
		if (data == null) {
			data = new DataCollection();
		}
		finishWithRefresh(data);
	}

	public void onRightClick() {
		super.onRightClick();
		// Names come from bussdesc and numbers from billno, so index i in both arrays matches row
		// i of the table.
		if (null != childWorkInfoTable && childWorkInfoTable.size() > 0) {
			billNoList = new Object[childWorkInfoTable.size()];
			billNameList = new Object[childWorkInfoTable.size()];
			for (int i = 0; i < childWorkInfoTable.size(); i++) {
				billNoList[i] = childWorkInfoTable.get(i).get("billno").getStringValue();
				billNameList[i] = childWorkInfoTable.get(i).get("bussdesc").getStringValue();
			}
			// The popup is built once, with the names from the first click, and is reused on later
			// clicks.
			if (null == actionPopup) {
				actionPopup = new ESActionPopup(this, getNavigationBar(), billNameList, "");
				actionPopup.setOnActionPopupClickListener(onActionPopupClickListener);
			}
			actionPopup.show();
		} else {
			ToastHelper.toastShow(this, "暂无子工单信息");
		}
	}

	ESActionPopup.OnActionPopupClickListener onActionPopupClickListener = new ESActionPopup.OnActionPopupClickListener() {
		@Override
		public void onClick(View view) {
			// The clicked item's id is its index in childWorkInfoTable, the same order used to fill
			// billNameList.
			DataCollection data = childWorkInfoTable.get(view.getId());
			// The child's billtype picks the screen class name through WorkTypeList, and the
			// child's own row is passed as its data.
			String name = WorkTypeList.workTypeWithWorkInfo(data.get("billtype").getStringValue().toString()).getName();
			pushViewController(name, data, true);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			DataCollection backData = new DataCollection();
			// WorkYouXian_FanDan gets the slot, customer and card fields plus all child numbers.
			// For example, children A1 and B2 give billno A1,B2, and with no children billno is
			// null.
			backData.addAll(bookTimeStr.collect());
			backData.addAll(custName.collect());
			backData.addAll(userCardID.collect());
			backData.add(new Data("billno", getChildBillNo()));
			pushViewController(WorkYouXian_FanDan.class.getName(), backData, true);
			break;
		case R.id.btnSubmit:

			// Forwards the parameters this screen received, unchanged.
			pushViewController(WorkYouXian_DianShi_WeiXiu_HuiDan.class.getName(), getReceiveDataParams(), true);

			break;
		case R.id.btnBill:
			String childBillNo = getChildBillNo();
			DataCollection parameter = new DataCollection();
			parameter.add(new Data("billno", childBillNo));
			// Passes all child numbers at once as one comma-joined billno.
			WorkUtil.getWork(this, parameter);
			break;
		case R.id.btnCall:
			if (null == childWorkInfoTable || childWorkInfoTable.size() == 0) {
				ToastHelper.toastShow(this, "暂无子工单信息");
				break;
			}
			DataCollection receiveData = custName.collect();
			// Util.getPhoneList turns the collect("ForCall") result into the single number value.
			receiveData.add(new Data("number", Util.getPhoneList(collect("ForCall"))));
			receiveData.addAll(detailaddr.collect());
			// The call is logged against the first child order only, so it waits until the children
			// are loaded.
			receiveData.add(new Data("billno", childWorkInfoTable.get(0).get("billno").getStringValue()));
			pushViewController(TelephoneCall.class.getName(), receiveData, true);
			break;
		}
	}

	/**
	 * 获取子单Number
	 */
	private String getChildBillNo() {
		// Appends each billno followed by a comma, then drops the last character. For example,
		// rows A1 and B2 fill the buffer with A1,B2, and it is trimmed to A1,B2.
		StringBuffer buffer = new StringBuffer();
		if (childWorkInfoTable != null && childWorkInfoTable.size() > 0) {
			for (DataCollection data : childWorkInfoTable) {
				buffer.append(data.get("billno").getStringValue().toString());
				buffer.append(",");
			}
		}
		if (buffer.length() > 0) {
			return buffer.subSequence(0, buffer.length() - 1).toString();
		}
		// Returns null, not an empty string, when no children are loaded.
		return null;
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, including after returning from any pushed screen such as
		// TelephoneCall.
		WorkUtil.getBillNoCallPhoneState(this, billNo.collect());
	}
}
