/*
 * Form screen for a work order that keeps a running total of two cost boxes, joins three dp boxes
 * into one value, and sends the collected fields through WorkUtil.submitWork with no image.
 * onCreate wires the submit and photo buttons, attaches one shared change listener to both cost
 * boxes, and binds the spinner. submit builds dp, runs the validator, collects the "ForSave"
 * fields plus transfer params and a submit-time "overtime" entry, and reports any exception in a
 * toast. Back and the left title button go to WorkUtil.cancelSubmit, and the right title button
 * opens the measurement screen.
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
import com.raldato.widgets.ESRadioGroup;
import com.raldato.widgets.ESSpinner;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.my.Signature;
import com.bralavio.sanwang.work.WorkUtil;

@SetContentView(R.layout.work_youxian_kuandai_zhuangji_huidan)
public class WorkYouXian_KuanDai_ZhuangJi_HuiDan extends Activity implements  View.OnClickListener {
	@BindView(R.id.removecmType)
	private ESSpinner removecmType;
	@BindView(R.id.netLine)
	private ESTextBox netLine;
	@BindView(R.id.fpq)
	private ESTextBox fpq;
	@BindView(R.id.hub)
	private ESTextBox hub;
	@BindView(R.id.eocLocal)
	private ESTextBox eocLocal;
	@BindView(R.id.onuCount)
	private ESTextBox onuCount;
	@BindView(R.id.sixteenSwitch)
	private ESTextBox sixteenSwitch;
	@BindView(R.id.eocTerm)
	private ESTextBox eocTerm;
	@BindView(R.id.custName)
	private ESTextView custName;
	@BindView(R.id.billNo)
	private ESTextView billNo;
	@BindView(R.id.userCardID)
	private ESTextView userCardID;
	@BindView(R.id.crystalHead)
	private ESTextBox crystalHead;
	@BindView(R.id.rg6Joint)
	private ESTextBox rg6Joint;
	@BindView(R.id.xk)
	private ESTextBox xk;
	@BindView(R.id.dp)
	private ESTextBox dp;
	@BindView(R.id.dp1)
	private ESTextBox dp1;
	@BindView(R.id.dp2)
	private ESTextBox dp2;
	@BindView(R.id.dp3)
	private ESTextBox dp3;
	@BindView(R.id.dyx)
	private ESTextBox dyx;
	@BindView(R.id.conlineterm)
	private ESTextBox conlineterm;
	@BindView(R.id.dgncp)
	private ESTextBox dgncp;
	@BindView(R.id.btnPhoto)
	private ESButton btnPhoto;
	@BindView(R.id.btnSubmit)
	private ESButton btnSubmit;
	@BindView(R.id.otherDesc)
	private ESTextBox otherDesc;
	@BindView(R.id.total)
	private ESTextBox total;
	@BindView(R.id.nicCost)
	private ESTextBox nicCost;
	@BindView(R.id.exceedLineCost)
	private ESTextBox exceedLineCost;
	@BindView(R.id.loadPage)
	private ESActionLoadPage actionLoadPage;
	@BindView(R.id.workResult)
	private ESRadioGroup workresult;
	@BindView(R.id.backmemo)
	private ESTextBox backmemo;

	/**
	 * Writes exceedLineCost + nicCost into total, counting a blank field as 0. For example, "12.5"
	 * and "30" give "42.5". A lone "." or "-" while a number is being typed counts as 0 too.
	 */
	OnTextBoxChangedListener onTextBoxChangedListener = new OnTextBoxChangedListener() {
		@Override
		public void onTextBoxChanged(String text) {
			// The text argument is ignored. Both boxes are reread, so a change in either one
			// recomputes the full sum.
			float exceedLineCost_money = 0, nicCost_money = 0;
			if (!exceedLineCost.getText().toString().trim().equals("")) {
				try {
					// The blank check trims but the parse does not. Float.valueOf tolerates
					// leading and trailing whitespace on its own.
					exceedLineCost_money = Float.valueOf(exceedLineCost.getText().toString())
							.floatValue();
				} catch (NumberFormatException e) {
				}
			}
			if (!nicCost.getText().toString().trim().equals("")) {
				try {
					nicCost_money = Float.valueOf(nicCost.getText().toString()).floatValue();
				} catch (NumberFormatException e) {
				}
			}
			// String.valueOf on a float always shows a decimal part, so 10 and 20 give "30.0".
			total.setText(String.valueOf(exceedLineCost_money + nicCost_money));
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleText("工单回单");
		this.setRightText("测量指标");
		btnSubmit.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		// One listener instance serves both boxes, keeping total in step whichever box is edited.
		nicCost.setOnTextBoxChangedListener(onTextBoxChangedListener);
		exceedLineCost.setOnTextBoxChangedListener(onTextBoxChangedListener);
		String[] values = {"华为ONU" ,"龙泰ONU"};
		String[] keys = {"2", "1"};
		// Labels and keys are bound by index, so the first label goes with key "2".
		removecmType.bind(values, keys, this);
	}
	@Override
	public void onBackPressed() {
		this.back();
	}
	@Override
	public void onLeftClick() {
		this.back();
	}
	@Override
	public void onRightClick() {
		super.onRightClick();
		this.pushViewController(WorkYouXian_CeLiangZhiBiao.class.getName(), true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity's reference to the listener once the screen is destroyed.
		this.onTextBoxChangedListener = null;
	}

	private void back(){
		WorkUtil.cancelSubmit(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmit:
				this.submit();
				break;
			case R.id.btnPhoto:
				// Opens Signature with the bill number field's collected data.
				this.pushViewController(Signature.class.getName(), billNo.collect(), true);
				break;
			default:
				break;
		}
	}

	private void submit(){
		try {
			// Joins dp1, dp2 and dp3 with slashes into dp before validation, so dp is part of the
			// collected fields. For example, "3", "5" and "7" give "3/5/7".
			StringBuffer dpStr = new StringBuffer();
			dpStr.append(dp1.getText());
			dpStr.append("/");
			dpStr.append(dp2.getText());
			dpStr.append("/");
			dpStr.append(dp3.getText());
			if (dpStr.length() >= 2)
				dp.setText(dpStr.toString());
			else
				dp.setText("");
			// If validation fails, nothing is collected or sent.
			if(this.validator()){
				DataCollection collection = this.collect("ForSave");
				collection.addAll(this.mTransferParams);
				// The overtime value is the moment of submission, not of screen creation.
				collection.add(new Data("overtime", DateTimeHelper.getNow()));
				if(collection != null){
					WorkUtil.submitWork(this,collection);
				}
			}
		}catch (Exception ex){
			// Any exception while building or sending the form is shown as a long toast with its
			// message, and the screen stays open.
			Toast.makeText(this.getApplicationContext(), "回单错误，原因：" + ex.getMessage(),Toast.LENGTH_LONG).show();
		}

	}

}
