/*
 * Receipt screen for a trunk and branch line work order. Tapping submit collects the form under
 * "ForSave", adds an ifbranch value of 1 and the user parameters, and hands the result to
 * WorkUtil.submitWork. Any exception on that path shows a short failure toast instead.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESSpinner;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.work.WorkUtil;

//主支干线回单
@SetContentView(R.layout.work_youxian_zhuzhiganxian_huidan)
public class WorkYouXian_ZhuZhiGanXian_HuiDan extends Activity implements View.OnClickListener {
	@BindView(R.id.billNo)
	private ESTextView billNo;
	@BindView(R.id.zzgxgzlb)
	private ESSpinner zzgxgzlb;
	@BindView(R.id.sendMemo)
	private ESTextBox sendMemo;
	@BindView(R.id.btnSubmit)
	private ESButton btnSubmit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("主支干线工单回单");
		btnSubmit.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSubmit){
			submit();
		}
	}

	/*
	 * 在提交中增加ifbranch属性
	 * */
	public void submit(){
		try {
			DataCollection dc = collect("ForSave");
			// ifbranch is fixed at 1 for every submission made from this screen.
			dc.add(new Data("ifbranch",1));//分支
			dc.addAll(Users.getParams(this));
			WorkUtil.submitWork(this, dc);
		} catch (Exception e) {
			Toast.makeText(this, "回单失败!",Toast.LENGTH_SHORT).show();
		}
	}

}
