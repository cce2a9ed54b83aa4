/*
 * Backs a return form with a satisfaction survey. onCreate fills four spinners, each mapping its
 * labels to codes such as "1"/"0" or "1"–"5", wires the photo and submit buttons, and shows the
 * user's operator number. Submit runs validator, collects the form, adds an "opertime" stamp and
 * the user's params, and passes the result to WorkUtil.submitWork. Back navigation goes to
 * WorkUtil.cancelSubmit.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.SlideActivity;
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
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.work.WorkUtil;

//一体机有线电视回单
@SetContentView(R.layout.work_youxian_dianshi_yitiji_huidan)
public class WorkYouXian_DianShi_YiTiJi_HuiDan extends SlideActivity implements View.OnClickListener {

	@BindView(R.id.loadPage)
	private ESActionLoadPage actionLoadPage;
	@BindView(R.id.custName)
	private ESTextView custName;
	@BindView(R.id.billNo)
	private ESTextView billNo;
	@BindView(R.id.workResult)
	private ESRadioGroup workResult;
	@BindView(R.id.btnPhoto)
	private ESButton btnPhoto;//拍照
	@BindView(R.id.btnSubmit)
	private ESButton btnSubmit = null;
	@BindView(R.id.userCardID)
	private ESTextView userCardID;
	@BindView(R.id.operation)
	private ESTextBox  operation;		//运维中心
	@BindView(R.id.indict)
	private ESSpinner  indict;			//投诉责任
	@BindView(R.id.attitude)
	private ESSpinner  attitude;		//意见责任
	@BindView(R.id.adopt)
	private ESSpinner adopt;			//采纳建议
	@BindView(R.id.satisfactionofoperate)
	private ESSpinner  satisfactionofoperate;	//满意度
	@BindView(R.id.operator)
	private ESTextView operator;			//工号
	@BindView(R.id.custreflect)
	private ESTextView custreflect;			//客户反应

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleText("工单回单");
		// This class does no setup in initView: spinners, button listeners and the operator number
		// are all set up here, after super.onCreate.
		initSpinner();
		btnSubmit.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		// The operator box is pre-filled with the logged-in user's number from Users.getOperNo.
		operator.setText(Users.getOperNo(this));
	}

	//数据绑定参数
	private void initSpinner(){
		//ds1
		indict.bind(new String[]{"投诉发生的责任在我中心", "投诉发生的责任不在我中心" }, new String[]{"1", "0"},this);
		//ds2
		attitude.bind(new String[]{"意见发生的责任在我中心", "意见发生的责任不在我中心" }, new String[]{"1", "0"},this);
		//ds3
		adopt.bind(new String[]{"可采纳的建议", "不采纳的建议"}, new String[]{"1", "0"},this);
		//ds4
		satisfactionofoperate.bind(new String[]{"满意", "较满意","一般","差","极差"}, new String[]{"1", "2","3","4","5"},this);
	}

	@Override
	public void onBackPressed() {
		// The back key and the left title button share one cancel path.
		back();
	}

	@Override
	public void onLeftClick() {
		back();
	}

	private void back() {
		WorkUtil.cancelSubmit(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnPhoto:
				// 签名照相
				pushViewController(Signature.class.getName(), billNo.collect(), true);
				break;
			case R.id.btnSubmit:
				submit();
				break;
			default:
				break;
		}
	}

	private void submit() {
		try {
			// Fields are collected only after validator passes.
			if (this.validator()) {
				DataCollection data = this.collect("ForSave");
				// This form records its time under "opertime", while the other two return screens
				// here use "overtime".
				data.add(new Data("opertime", DateTimeHelper.getNow()));
				data.addAll(Users.getParams(this));
				WorkUtil.submitWork(this, data);
			}
		} catch (Exception e) {
			// Any exception while validating, collecting or submitting becomes a long toast
			// showing its message.
			Toast.makeText(getApplicationContext(), "回单错误，原因：" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
