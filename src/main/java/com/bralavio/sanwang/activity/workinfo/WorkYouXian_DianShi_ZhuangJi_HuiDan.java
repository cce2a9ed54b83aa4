/*
 * Backs an installation return form with material counts, fees, signal readings and a remark.
 * onCreate sets the title, labels the right title button, wires the photo and submit buttons, and
 * attaches one listener to both fee boxes so total shows their sum. The right title button opens
 * WorkYouXian_CeLiangZhiBiao. Submit joins the three level readings into dp, runs validator, then
 * collects the form, adds mTransferParams and an "overtime" stamp, and calls WorkUtil.submitWork.
 * It adds no Users params, unlike the other two return screens.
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
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.my.Signature;
import com.bralavio.sanwang.work.WorkUtil;

///装机回单
@SetContentView(R.layout.work_youxian_dianshi_zhuangji_huidan)
public class WorkYouXian_DianShi_ZhuangJi_HuiDan extends SlideActivity implements View.OnClickListener{
	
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
	@BindView(R.id.endSwitch)
	private ESTextBox endSwitch;// 终端开关
	@BindView(R.id.topBoxCount)
	private ESTextBox topBoxCount;// 容量
	@BindView(R.id.userLine)
	private ESTextBox userLine;
	@BindView(R.id.userBox)
	private ESTextBox userBox;
	@BindView(R.id.lockCount)
	private ESTextBox lockCount;
	@BindView(R.id.nic)
	private ESTextBox nic;// 网卡
	@BindView(R.id.otherDesc)
	private ESTextBox otherDesc;// 其他材料说明
	@BindView(R.id.lineType)
	private ESRadioGroup lineType;// 入楼方式
	@BindView(R.id.fpq)
	private ESTextBox fpq;		//合  分配器
	@BindView(R.id.fzq)
	private ESTextBox fzq;		//合  放大器
	@BindView(R.id.fHead)
	private ESTextBox fHead;// 前端数量
	@BindView(R.id.rg6)
	private ESTextBox rg6;// 六类网线
	@BindView(R.id.rg_11)
	private ESTextBox rg_11;// 十一类网线
	@BindView(R.id.cmCount)
	private ESTextBox cmCount;// 信息模块数量
	@BindView(R.id.hub)	
	private ESTextBox hub;//hub
	@BindView(R.id.panel)	
	private ESTextBox panel;//信息点
	@BindView(R.id.boxCost)
	private ESTextBox boxCost;// 终端定额施工费
	@BindView(R.id.exceedLineCost)
	private ESTextBox exceedLineCost;// 超范围施工费
	@BindView(R.id.total)
	private ESTextBox total;// 总金额
	@BindView(R.id.dp)
	private ESTextBox dp;// 电平测量值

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleText("工单回单");
		// This label is on the right title button, whose click is handled in onRightClick.
		this.setRightText("测量指标");

		btnSubmit.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		
		// The listener is assigned to its field when the instance is constructed, before onCreate
		// runs, so it is not null here even though it is declared further down.
		boxCost.setOnTextBoxChangedListener(onTextBoxChangedListener);
		exceedLineCost.setOnTextBoxChangedListener(onTextBoxChangedListener);
		// The remark box starts empty each time the form opens.
		backmemo.setText("");
	}

	
	OnTextBoxChangedListener onTextBoxChangedListener = new OnTextBoxChangedListener() {  
        // Both boxes are re-read on every change, so s is ignored; e.g. boxCost "200" and
        // exceedLineCost "35.5" give a total of "235.5".
        @Override  
        public void onTextBoxChanged(String s) {// 施工费变化时重新计算总金额
        	// Blank amounts, and a lone "." or "-" while a number is being typed, count as 0.
        	float exceedLineCost_money=0;
        	float boxCost_money=0;
        	if(!exceedLineCost.getText().toString().trim().equals(""))
        		try {
        			exceedLineCost_money = Float.valueOf(exceedLineCost.getText().toString());
        		} catch (NumberFormatException e) {
        		}
        	if(!boxCost.getText().toString().trim().equals(""))
        		try {
        			boxCost_money = Float.valueOf(boxCost.getText().toString());
        		} catch (NumberFormatException e) {
        		}
        	
        	// String.valueOf on a float always prints a decimal part, so "200" with a blank fee
        	// shows "200.0".
        	total.setText(String.valueOf(boxCost_money + exceedLineCost_money)); // 结果显示在总金额控件上
        }  
	}; 
	@Override
	public void onBackPressed(){
		back();
	}
	
	@Override
	public void onLeftClick(){
		// The left title button and the back key both go to WorkUtil.cancelSubmit.
		back();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Drops this activity's own reference to the fee listener once it is destroyed.
		onTextBoxChangedListener = null;
	}
	@Override
	public void onRightClick() {
		super.onRightClick();
		// Opens the measurement screen, passing no collected data.
		pushViewController(WorkYouXian_CeLiangZhiBiao.class.getName(), true);
	}
	private void back() {
		WorkUtil.cancelSubmit(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnPhoto:
			// The signature screen receives the collected bill number.
			pushViewController(Signature.class.getName(), billNo.collect(), true);
			break;
		case R.id.btnSubmit:
			submit();
			break;
		default:break;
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

			// When all three readings are blank, the result is just "//" (length 2) and dp is
			// cleared; "5//" or longer is kept. The join runs before validator, so dp is checked
			// and saved with this value.
			if(dp_buf.length() > 2){dp.setText(dp_buf.toString());}else{dp.setText("");}

			if (this.validator())
			{
				DataCollection data = this.collect("ForSave");
				// The inherited mTransferParams are added to the collected fields in place of the
				// user params that the other screens add.
				data.addAll(this.mTransferParams);
				// The completion time is taken at submit, after the transfer params are added.
				data.add(new Data("overtime", DateTimeHelper.getNow()));

				if (data != null)
				{
					WorkUtil.submitWork(this, data);
				}

			}
		}catch(Exception e) {
			// Any exception while joining, validating, collecting or submitting becomes a long
			// toast with its message.
			Toast.makeText(getApplicationContext(), "回单错误，原因：" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
