/*
 * Backs a cable-TV return form that fills in bill details, equipment and material counts, fees and
 * signal readings, then submits it. initView wires the buttons, attaches one text listener to both
 * fee boxes so that total always shows their sum, fills the four spinners with label/value pairs,
 * and clears backmemo. On submit, the three level readings are joined into dp before validator
 * runs. The form fields are then collected, an "overtime" stamp and the user's params are added,
 * and everything goes to WorkUtil.submitWork. The back key and the title bar's left button both go
 * to WorkUtil.cancelSubmit.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.SlideActivity;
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
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.work.WorkUtil;

// 有线电视一级回单
@SetContentView(R.layout.work_youxian_dianshi_yiji_huidan)
public class WorkYouXian_DianShi_YiJi_HuiDan extends SlideActivity implements View.OnClickListener {
	@BindView(R.id.loadPage)
	private ESActionLoadPage actionLoadPage;
	@BindView(R.id.custName)
	private ESTextView custName;
	@BindView(R.id.userCardID)
	private ESTextView userCardID;
	@BindView(R.id.workResult)
	private ESRadioGroup workresult;
	@BindView(R.id.backmemo)
	private ESTextBox backmemo;
	@BindView(R.id.billNo)
	private ESTextView billNo;
	@BindView(R.id.billType)
	private ESTextBox billType;
	@BindView(R.id.btnPhoto)
	private ESButton btnPhoto;
	@BindView(R.id.btnSubmit)
	private ESButton btnSubmit;
	@BindView(R.id.equNo)
	private ESTextBox equno;// 终端卡号
	@BindView(R.id.equType)
	private ESSpinner equtype;// 设备类型
	@BindView(R.id.equStatus)
	private ESSpinner equstatus;// 机顶盒机况
	@BindView(R.id.ownMode)
	private ESSpinner ownmode;// 机顶盒归属
	@BindView(R.id.equModel)
	private ESSpinner equmodel;// 机顶盒型号
	@BindView(R.id.equphyNo)
	private ESTextBox equphyno;// 机顶盒物理卡号
	@BindView(R.id.boxCost)
	private ESTextBox boxCost;// 机顶盒售价
	@BindView(R.id.topBoxCount)
	private ESTextBox topBoxCount;// 容量
	@BindView(R.id.userLine)
	private ESTextBox userLine;
	@BindView(R.id.userBox)
	private ESTextBox userBox;
	@BindView(R.id.lockCount)
	private ESTextBox lockCount;
	@BindView(R.id.fzq)
	private ESTextBox fzq;// 放大器
	@BindView(R.id.fpq)
	private ESTextBox fpq;// 分配器
	@BindView(R.id.nic)
	private ESTextBox nic;// 网卡
	@BindView(R.id.hub)
	private ESTextBox hub;// hub
	@BindView(R.id.panel)
	private ESTextBox panel;// 信息传输面板
	@BindView(R.id.dp)
	private ESTextBox dp;// 电平测量值
	@BindView(R.id.cmCount)
	private ESTextBox cmCount;// 信息模块数量
	@BindView(R.id.lineType)
	private ESRadioGroup lineType;// 入楼方式
	@BindView(R.id.fHead)
	private ESTextBox fHead;// 前端数量
	@BindView(R.id.endSwitch)
	private ESTextBox endswitch;
	@BindView(R.id.rg6)
	private ESTextBox rg6;// rg-6
	@BindView(R.id.rg_11)
	private ESTextBox rg_11;// rg_11
	@BindView(R.id.otherDesc)
	private ESTextBox otherDesc;// 其他材料说明
	@BindView(R.id.exceedLineCost)
	private ESTextBox exceedLineCost;// 超范围施工费
	@BindView(R.id.total)
	private ESTextBox total;// 总金额
	@BindView(R.id.dp1)
	private ESTextBox dp1;// 电平测量值
	@BindView(R.id.dp2)
	private ESTextBox dp2;
	@BindView(R.id.dp3)
	private ESTextBox dp3;
	@BindView(R.id.dycz)
	private ESTextBox dycz;// 电压测值
	@BindView(R.id.dyct)
	private ESTextBox dyct;// 电压测试

	// 售价或超范围施工费变化时重新计算总金额
	OnTextBoxChangedListener onTextBoxChangedListener = new OnTextBoxChangedListener() {
		// Both fee boxes are re-read on every change, so s is ignored and it does not matter which
		// box fired.
		@Override
		public void onTextBoxChanged(String s) {
			// Each amount starts at 0, so a blank box adds nothing to the sum.
			float exceedLineCost_money = 0;
			float boxCost_money = 0;
			if (!exceedLineCost.getText().toString().trim().equals("")) {
				// A lone "." or "-" while a number is being typed counts as 0 too.
				try {
					exceedLineCost_money = Float.valueOf(exceedLineCost.getText().toString());
				} catch (NumberFormatException e) {
				}
			}
			if (!boxCost.getText().toString().trim().equals(""))
				try {
					boxCost_money = Float.valueOf(boxCost.getText().toString());
				} catch (NumberFormatException e) {
				}

			// String.valueOf on a float always prints a decimal part, e.g. boxCost "120" with
			// exceedLineCost blank shows "120.0".
			total.setText(String.valueOf(boxCost_money + exceedLineCost_money)); // 结果显示在总金额控件上
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleText("工单回单");
	}

	@Override
	public void initView() {
		super.initView();
		btnSubmit.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		// The same listener serves both boxes, so editing either one recalculates total.
		boxCost.setOnTextBoxChangedListener(onTextBoxChangedListener);
		exceedLineCost.setOnTextBoxChangedListener(onTextBoxChangedListener);

		initSpinner();

		// The remark box starts empty each time the form opens.
		backmemo.setText("");
	}
	//数据绑定参数
	private void initSpinner(){
		//ds1
		equmodel.bind(new String[]{"海尔","海信","550IDPBB7319/760/R20CH","CTM1910/330/012","天柏","广东环网","永新","摩托罗拉","九联","同洲","创维"}, new String[]{"19","20","21","22","23","24","25","26","27","28","29"},this);
		//ds2
		equtype.bind(new String[]{"机顶盒","解扰器","IC卡"}, new String[]{"1","2","3"},this);
		//ds3
		equstatus.bind(new String[]{"正常","停止","挂失","报废","不可用"}, new String[]{"1","2","3","4","5","6"},this);
		//ds4
		ownmode.bind(new String[]{"借用","赠送","自购","特殊"}, new String[]{"1","2","3","4"},this);
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same cancel path as the title bar's left button.
		back();
	}

	@Override
	public void onLeftClick() {
		back();
	}

	private void back() {
		// Leaving goes through WorkUtil.cancelSubmit rather than finishing the activity directly.
		WorkUtil.cancelSubmit(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity's own reference to the fee listener once it is destroyed.
		onTextBoxChangedListener = null;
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
			//dp字段拼接
			StringBuffer dp_buf = new StringBuffer();
			// The readings are joined as "dp1/dp2/dp3", keeping empty slots, so their positions
			// stay fixed.
			dp_buf.append(dp1.getText());dp_buf.append("/");
			dp_buf.append(dp2.getText());dp_buf.append("/");
			dp_buf.append(dp3.getText());

			// When all three readings are blank, the buffer is just "//" (length 2) and dp is
			// cleared. Any non-empty reading makes it longer, e.g. "5//" is kept. This join runs
			// before validator, so dp is checked and collected with its new value.
			if(dp_buf.length() > 2){dp.setText(dp_buf.toString());}else{dp.setText("");}

			if (this.validator()) {
				// Nothing is collected unless validator passes.
				DataCollection data = this.collect("ForSave");
				// The completion time is stamped when submit is pressed, not when the form was
				// opened.
				data.add(new Data("overtime", DateTimeHelper.getNow()));
				data.addAll(Users.getParams(this));
				WorkUtil.submitWork(this, data);
			}
		} catch (Exception e) {
			// A failure in joining, validating, collecting or submitting is shown as a long toast
			// with the exception message instead of being thrown.
			Toast.makeText(getApplicationContext(), "回单错误，原因：" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
