/*
 * Collects the return-slip fields for one bill and keeps the total field equal to boxCost plus
 * exceedLineCost while either is edited. On submit, dp1, dp2 and dp3 are joined into dp,
 * validator() must pass, and the result of collect("ForSave") is extended with an overtime stamp
 * and Users.getParams before WorkUtil.submitWork sends it. Back and the title-bar left button both
 * go to WorkUtil.cancelSubmit. btnPhoto opens Signature with the bill number.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.base.event.OnTextBoxChangedListener;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESActionLoadPage;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESButtonOpen;
import com.raldato.widgets.ESRadioGroup;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.my.Signature;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.work.WorkUtil;

@SetContentView(R.layout.work_youxian_dianshi_kaitong_huidan)
public class WorkYouXian_DianShi_KaiTong_HuiDan extends Activity implements View.OnClickListener{
	@BindView(R.id.billNo)
	private ESTextView billNo;
	@BindView(R.id.custName)
	private ESTextView custName;
	@BindView(R.id.userCardID)
	private ESTextView userCardID;
	@BindView(R.id.dp1)
	private ESTextBox dp1;
	@BindView(R.id.dp2)
	private ESTextBox dp2;
	@BindView(R.id.dp3)
	private ESTextBox dp3;
	@BindView(R.id.dp)
	private ESTextBox dp;
	@BindView(R.id.endSwitch)
	private ESTextBox endswitch;
	@BindView(R.id.fHead)
	private ESTextBox fHead; 
	@BindView(R.id.fzq)
	private ESTextBox fzq;
	@BindView(R.id.fpq)
	private ESTextBox fpq;
	@BindView(R.id.dyct)
	private ESTextBox dyct;
	@BindView(R.id.rg6)
	private ESTextBox rg6;
	@BindView(R.id.rg11)
	private ESTextBox rg_11;
	@BindView(R.id.dycz)
	private ESTextBox dycz;
	@BindView(R.id.panel)
	private ESTextBox panel;
	@BindView(R.id.lockCount)
	private ESTextBox lockCount;
	@BindView(R.id.userBox)
	private ESTextBox userBox;
	@BindView(R.id.userLine)
	private ESTextBox userLine;
	@BindView(R.id.boxCost)
	private ESTextBox boxCost;
	@BindView(R.id.workResult)
	private ESRadioGroup workresult;
	@BindView(R.id.exceedLineCost)
	private ESTextBox exceedLineCost;
	@BindView(R.id.lineType)
	private ESRadioGroup lineType;
	@BindView(R.id.total)
	private ESTextBox total;
	@BindView(R.id.backmemo)
	private ESTextBox backmemo;
	@BindView(R.id.otherDesc)
	private ESTextBox otherDesc;
	@BindView(R.id.btnPhoto)
	private ESButton btnPhoto;
	@BindView(R.id.btnSubmit)
	private ESButton btnSubmit;
	@BindView(R.id.btnGZLX)
	private ESButtonOpen btnGZLXList;
	@BindView(R.id.loadPage)
	private ESActionLoadPage actionLoadPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleText("工单回单");
		btnSubmit.setOnClickListener(this);
		btnPhoto.setOnClickListener(this); 
		// Both fee fields share one listener, so a change in either recomputes total from the
		// current text of both.
		boxCost.setOnTextBoxChangedListener(onTextBoxChangedListener);
		exceedLineCost.setOnTextBoxChangedListener(onTextBoxChangedListener);
		// backmemo starts empty each time the screen is created.
		backmemo.setText("");
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	@Override
	public void onLeftClick() { 
		back();
	}
	
	/**
	 * The back key and the title-bar left button both leave through WorkUtil.cancelSubmit instead
	 * of calling finish() directly.
	 */
	private void back() {
		WorkUtil.cancelSubmit(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		onTextBoxChangedListener = null;
		onTextBoxChangedListener = null;
	}
	
	/**
	 * The listener reads both fee boxes itself instead of using newString, because the sum needs
	 * the value of the field that did not change.
	 */
	OnTextBoxChangedListener onTextBoxChangedListener = new OnTextBoxChangedListener() {
		
		@Override
		public void onTextBoxChanged(String newString) {
			// A blank field, or a lone "." or "-" while a number is being typed, counts as 0, e.g.
			// boxCost "30" with exceedLineCost empty gives total "30.0".
			float exceedLineCost_money = 0;
			if(!WorkYouXian_DianShi_KaiTong_HuiDan.this.exceedLineCost.getText().toString().trim().equals(""))
				try {
					exceedLineCost_money = Float.valueOf(WorkYouXian_DianShi_KaiTong_HuiDan.this.exceedLineCost.getText().toString());
				} catch (NumberFormatException e) {
				}
							
			float boxCost_money = 0;
			if(!WorkYouXian_DianShi_KaiTong_HuiDan.this.boxCost.getText().toString().trim().equals(""))
				try {
					boxCost_money = Float.valueOf(WorkYouXian_DianShi_KaiTong_HuiDan.this.boxCost.getText().toString());
				} catch (NumberFormatException e) {
				}
			// The float sum is formatted with String.valueOf, e.g. boxCost "12.5" and
			// exceedLineCost "3" give "15.5".
			total.setText(String.valueOf(boxCost_money+exceedLineCost_money));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPhoto:
			pushViewController(Signature.class.getName(), billNo.collect(), true); //签字控制器
			break;
		case R.id.btnSubmit: //提交
			submit();
			break;
		default:
			break;
		}
	}
	
	private void submit(){
		try { 
			// dp is rebuilt from its three parts at each submit, before validator() and collect
			// run; e.g. "1", "2" and "3" give "1/2/3", and three empty parts give "//".
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append(dp1.getText());
			strBuffer.append("/"); 
			strBuffer.append(dp2.getText());
			strBuffer.append("/"); 
			strBuffer.append(dp3.getText()); 
			if(strBuffer.length()>=2 ){
				dp.setText(strBuffer.toString());
			}else
			{
				dp.setText("");
			}
			
			if( validator() ){ 
				// Nothing is sent if collect returns null.
				DataCollection dcResult =collect("ForSave");
				if( dcResult != null ){
					// overtime is stamped at the moment submit is pressed and is added after
					// collect, so it does not come from a form field.
					dcResult.add(new Data("overtime", DateTimeHelper.getNow()));
					dcResult.addAll(Users.getParams(this));
					WorkUtil.submitWork(this, dcResult);
				}
			}
		} catch (Exception e) {
			// Any exception while joining, validating, collecting or sending stops the submit and
			// shows its message in a long toast.
			Toast.makeText(getApplicationContext(), "回单错误，原因："+e.getMessage(), Toast.LENGTH_LONG).show();
		} 
	}
}
