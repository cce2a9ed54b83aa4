/*
 * Shows one bill's customer, address and booking details and routes each button to the next step,
 * passing the bill number and the fields that step needs as a DataCollection. Submit opens the
 * screen that WorkTypeList maps from the bill type, and back opens WorkYouXian_FanDan. Call opens
 * TelephoneCall with the numbers from collect("ForCall"), btnZNK opens ICCardList, and the right
 * title button opens WorkYouXian_SanWang_SheBei. Each onResume asks WorkUtil for the bill's
 * call-phone state, and onRefresh closes the screen with the refreshed result.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.view.View;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESActionLoadPage;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESButtonOpen;
import com.raldato.widgets.ESHiddenFeild;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.call.TelephoneCall;
import com.bralavio.sanwang.adapter.WorkTypeList;
import com.bralavio.sanwang.utils.ClipTools;
import com.bralavio.sanwang.utils.Util;
import com.bralavio.sanwang.work.WorkUtil;

/*
 * 有线电视维修
 * */
@SetContentView(R.layout.work_youxian_dianshi_weixiu)
public class WorkYouXian_DianShi_WeiXiu extends Activity implements View.OnClickListener{
	@BindView(R.id.billNo)
	private ESTextView billNo;
	@BindView(R.id.billType)
	private ESTextView billType;
	@BindView(R.id.custName)
	private ESTextView custName;
	@BindView(R.id.userCardID)
	private ESTextView userCardID;
	@BindView(R.id.mobil)
	private ESTextView mobil;
	@BindView(R.id.hometel)
	private ESTextView hometel;
	@BindView(R.id.officetel)
	private ESTextView officetel;
	@BindView(R.id.othertel)
	private ESTextView othertel;
	@BindView(R.id.detailAddr)
	private ESTextView detailaddr;
	@BindView(R.id.twogrid)
	private ESTextView twogrid;  
	@BindView(R.id.cheapterminalNum)
	private ESTextView cheapterminalNum;
	@BindView(R.id.bussdesc)
	private ESTextView bussdesc; 
	@BindView(R.id.restypestr)
	private ESTextView restypestr; 
	@BindView(R.id.terminalNum)
	private ESTextView terminalNum; 
	@BindView(R.id.problem)
	private ESTextBox problem;
	@BindView(R.id.remark)
	private ESTextView remark;
	@BindView(R.id.acceptTime)
	private ESTextView accepttime;
	@BindView(R.id.bookTimeStr)
	private ESTextView bookTimeStr;
	@BindView(R.id.state)
	private ESHiddenFeild state; 
	@BindView(R.id.btnBack)
	private ESButton btnBack;
	@BindView(R.id.btnBill)
	private ESButton btnBill;
	@BindView(R.id.btnSubmit)
	private ESButton btnSubmit;
	@BindView(R.id.btnUpdate)
	private ESButtonOpen btnUpdate;
	@BindView(R.id.btnCall)
	private ESButton btnCall;
	@BindView(R.id.btnZNK)
	private ESButton btnZNK;
	@BindView(R.id.loadPage)
	private ESActionLoadPage loadPage;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleText("工单信息");
		this.setRightText("设备信息");
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnBill.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnZNK.setOnClickListener(this);
		//长按复制
		ClipTools.addLongClickClip(userCardID, userCardID.getText().toString(), "用户证号", this);
		ClipTools.addLongClickClip(mobil, mobil.getText().toString(), "客户手机", this);
		ClipTools.addLongClickClip(hometel, hometel.getText().toString(), "住宅电话", this);
		ClipTools.addLongClickClip(officetel, officetel.getText().toString(), "办公电话", this);
		ClipTools.addLongClickClip(othertel, othertel.getText().toString(), "其它电话", this);
	} 
	
	@Override
	public void onRefresh(DataCollection resultDC) {
		// A null result is replaced by an empty collection, so finishWithRefresh always receives a
		// non-null value.
		if( resultDC == null ) 
			resultDC = new DataCollection(); 
		finishWithRefresh(resultDC); 
	}
	
	@Override
	public void onBackPressed() {
		// The back key and the title-bar left button both close the screen through finish(false).
		finish(false);
	}
	
	@Override
	public void onLeftClick() { 
		finish(false); 
	}
	
	@Override
	public void onRightClick() {
		super.onRightClick();
		// userno comes from the displayed card number, and the bill number is added from billNo.
		DataCollection params = new DataCollection();
		params.add(new Data("userno", userCardID.getText().toString()));
		params.addAll(billNo.collect());
		pushViewController(WorkYouXian_SanWang_SheBei.class.getName(), params, true);
	}

	@Override
	public void onClick(View v) {
		// This collection is filled only in the btnZNK branch; the other branches build their own.
		DataCollection dataCollection = new DataCollection();
		switch (v.getId()) {
		case R.id.btnBack:
			// The return screen receives the booking time, customer name, card number and bill
			// number.
			DataCollection dc = new DataCollection();
			dc.addAll(bookTimeStr.collect());
			dc.addAll(custName.collect());
			dc.addAll(userCardID.collect());
			dc.addAll(billNo.collect());
			pushViewController(WorkYouXian_FanDan.class.getName(), dc, true);
			break; 
		case R.id.btnSubmit:   
			// The next screen is looked up from the bill type text through WorkTypeList and
			// receives only the bill number.
			pushViewController(WorkTypeList.workTypeWithWorkSubmit(billType.getText().toString()).getName(), billNo.collect(), true ); 
			break;
		case R.id.btnBill:
			WorkUtil.getWork(this, billNo.collect());
			break;
		case R.id.btnCall:
			DataCollection custNameCollection = custName.collect(); 
			// The fields collected under "ForCall" are turned into one phone list by
			// Util.getPhoneList and sent as "number", together with the name, address and bill
			// number.
			custNameCollection.add(new Data("number", Util.getPhoneList(collect("ForCall"))));
			custNameCollection.addAll(detailaddr.collect());
			custNameCollection.addAll(billNo.collect());
			pushViewController(TelephoneCall.class.getName(), custNameCollection, true);
			break;
		case  R.id.btnZNK:
			dataCollection.add(new Data("userno", userCardID.getText().toString()));
			dataCollection.addAll(billNo.collect());
			pushViewController(ICCardList.class.getName(), dataCollection, true);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from the call screen, so the call state
		// for this bill is fetched again each time.
		WorkUtil.getBillNoCallPhoneState(this, billNo.collect());
	}
}
