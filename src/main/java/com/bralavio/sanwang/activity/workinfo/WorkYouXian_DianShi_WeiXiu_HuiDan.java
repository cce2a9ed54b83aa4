/*
 * Collects the repair return slip for one bill: fault type, measurements, result choices and an
 * optional photo or text note, then sends it through WorkUtil.submitWork along with the chosen
 * image path. The fault type is picked in a WorkUtil dialog that receives seqno, faultName,
 * ifpicdesc, fill1 and picdesclayout. Submit copies the seqno code into faultType before
 * collecting. Tapping the image shows an action sheet whose two items launch ImageGridActivity,
 * and onActivityResult keeps the first picked path in filePath and shows a scaled preview.
 * btnMainSubmit instead opens WorkYouXian_ZhuZhiGanXian_HuiDan once a fault type is chosen.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESActionLoadPage;
import com.raldato.widgets.ESActionSheet;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESRadioGroup;
import com.raldato.widgets.ESSpinner;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.my.Signature;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.work.WorkUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;

@SetContentView(R.layout.work_youxian_dianshi_weixiu_huidan)
public class WorkYouXian_DianShi_WeiXiu_HuiDan extends Activity implements View.OnClickListener,ESActionSheet.OnActionSheetClickListener{
	@BindView(R.id.billNo)
	private ESTextView billNo;
	@BindView(R.id.billType)
	private ESTextView billType;
	@BindView(R.id.custName)
	private ESTextView custName;
	@BindView(R.id.userCardID)
	private ESTextView userCardID;
	@BindView(R.id.bussdesc)
	private ESTextView bussdesc;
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
	@BindView(R.id.topBoxCount)
	private ESTextBox topboxcount;
	@BindView(R.id.userBox)
	private ESTextBox userBox;
	@BindView(R.id.userLine)
	private ESTextBox userLine;
	@BindView(R.id.workResult)
	private ESRadioGroup workresult;
	@BindView(R.id.radioBtnSucceed)
	private RadioButton radioBtnSucceed;
	@BindView(R.id.radioBtnFailed)
	private RadioButton radioBtnFailed;
	@BindView(R.id.faultName)
	private ESTextBox faultName;
	@BindView(R.id.faultType)
	private ESTextBox faultType;
	@BindView(R.id.changeSourceequIP)
	private ESRadioGroup changesourceequip;
	@BindView(R.id.tuneSourceequIP)
	private ESRadioGroup tunesourceequip;
	@BindView(R.id.radioChangeYes)
	private RadioButton radioChangeYes;
	@BindView(R.id.radioChangeNo)
	private RadioButton radioChangeNo;
	@BindView(R.id.radioTunesYes)
	private RadioButton radioTunesYes;
	@BindView(R.id.radioTunesNo)
	private RadioButton radioTunesNo;
	@BindView(R.id.backmemo)
	private ESTextBox backmemo;
	@BindView(R.id.btnPhoto)
	private ESButton btnPhoto;
	@BindView(R.id.btnSubmit)
	private ESButton btnSubmit;
	@BindView(R.id.btnGZLX)
	private ESButton btnGZLX;
	@BindView(R.id.btnMainSubmit)
	private ESButton btnMainSubmit;
	@BindView(R.id.loadPage)
	private ESActionLoadPage loadPage;
	/**
	 * Request code used for both picker launches; onActivityResult handles only results that carry
	 * this code.
	 */
	private static int IMAGE_PICKER = 123;

	@BindView(R.id.newfaultdesc)
	private ESTextBox newfaultdesc;
	@BindView(R.id.faultReason)
	private ESSpinner faultReason;
	/**
	 * Path of the picked image. It stays null until a picture is chosen, and submit resets it to
	 * null when the fault type does not call for a picture.
	 */
	private String filePath;
	@BindView(R.id.picdesclayout)
	private LinearLayout picdesclayout;
	@BindView(R.id.fill1)
	private ESTextView fill1;
	@BindView(R.id.ifpicdesc)
	private ESTextBox ifpicdesc;
	@BindView(R.id.upload_image_view)
	private ImageView upload_image_view;
	@BindView(R.id.seqno)
	private ESTextBox seqno;
	private ImagePicker imagePicker;
	private ESActionSheet actionSheet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleText("工单回单");
		this.setRightText("测量指标");
		// The picker and the action sheet are built once per screen; the sheet is anchored to the
		// first view from getViews() and is given this activity as its listener.
		imagePicker  = CatvApplication.getImagePicker(false,true,1,80,80,1080,1920);
		actionSheet = CatvApplication.getActionSheetPicker(this,getViews().get(0),this);
	}

	@Override
	public void initView() {
		super.initView();
		// Listeners are set in initView; the image view is clickable so that a tap can open the
		// action sheet.
		btnSubmit.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnMainSubmit.setOnClickListener(this);
		btnGZLX.setOnClickListener(this);
		upload_image_view.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with the picker's item result code and this screen's request code is used,
		// and when several images come back only the first is kept.
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
			if (data != null && requestCode == IMAGE_PICKER) {
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
				if (images != null) {
					ImageItem item = images.get(0);
					// submit later sends filePath; the decoded bitmap is used only for the
					// preview.
					filePath = item.path;
					Bitmap bitmap = BitmapFactory.decodeFile(item.path);
					preview(bitmap);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back(){
		WorkUtil.cancelSubmit(this);
	}

	@Override
	public void onLeftClick() {
		back();
	}

	@Override
	public void onRightClick() {
		pushViewController(WorkYouXian_CeLiangZhiBiao.class.getName(), true); //测量指标
	}

	private void preview(Bitmap bitmap) {
		// If the file cannot be decoded, the earlier preview stays unchanged.
		if(bitmap==null){
			return;
		}
		// The width leaves room for the 13dp left and right margins set below, and the height
		// keeps the bitmap's aspect ratio; e.g. if 26dp is 78 px on a 1080-px-wide screen, the
		// width is 1002 and a 1080x1920 bitmap gets height 1920*1002/1080 = 1781 after integer
		// division.
		int screenWidth = getResources().getDisplayMetrics().widthPixels - dip2px(this,26);
		int screenHeight= bitmap.getHeight()*screenWidth/bitmap.getWidth();
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(upload_image_view.getLayoutParams());
		int leftMargin = dip2px(this, 13);
		int topMargin = dip2px(this, 16);
		marginParams.setMargins(leftMargin, topMargin, leftMargin, topMargin);
		// The new LinearLayout params are built from the margin params, so the margins carry over
		// with the new width and height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
		layoutParams.width = screenWidth;
		layoutParams.height = screenHeight;
		upload_image_view.setLayoutParams(layoutParams);
		upload_image_view.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnPhoto:
				pushViewController(Signature.class.getName(), billNo.collect(), true); //签字控制器
				break;
			case R.id.btnSubmit: //提交
				submit();
				break;
			case R.id.btnGZLX://故障类型
				WorkUtil.choiceNewFaultTypeDialog(this, seqno, faultName, ifpicdesc, fill1,picdesclayout);
				break;
			case R.id.btnMainSubmit:
				submitMainBill();
				break;
			case R.id.upload_image_view: //拍照
				actionSheet.show();
				break;
			// Ids 0 and 1 both start ImageGridActivity under IMAGE_PICKER; id 0 adds the TAKE
			// extra set to true, and id 1 opens it without that extra.
			case 0:
				Intent captureIntent = new Intent(this, ImageGridActivity.class);
				captureIntent.putExtra("TAKE",true);
				startActivityForResult(captureIntent, IMAGE_PICKER);
				break;
			case 1:
				Intent intent = new Intent(this, ImageGridActivity.class);
				startActivityForResult(intent, IMAGE_PICKER);
				break;

			default:
				break;
		}
	}

	public void submit() {
		try {
			// A fault type must be chosen before anything else is joined or checked.
			if( faultName == null || faultName.getText().toString().trim().equals("")){
				Toast.makeText(getApplicationContext(), "请选择故障类型！", Toast.LENGTH_LONG).show();
				return;
			}
			// dp becomes "a/b/c" from the three parts; when all three are empty the joined text is
			// just "//" (length 2), so dp is cleared instead.
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append(dp1.getText());
			strBuffer.append("/");
			strBuffer.append(dp2.getText());
			strBuffer.append("/");
			strBuffer.append(dp3.getText());
			if (strBuffer.length() > 2) {
				dp.setText(strBuffer.toString());
			} else {
				dp.setText("");
			}

			if (validator()) { // 处理图片
				// When ifpicdesc is "1", at least one of a picked image or newfaultdesc text is
				// required; otherwise both are cleared, so neither is sent.
				if("1".equals(ifpicdesc.getText().toString()) ){//图片或文字必填
					if( (filePath == null || filePath.length() == 0)  && "".equals(newfaultdesc.getText().toString())){
						ToastHelper.toastShow(this,"当前故障需提供截图或文字说明！");
						return;
					}
				}else{
					filePath = null;
					newfaultdesc.setText("");
				}
				// The code from seqno replaces faultType's text before collect, so the saved form
				// carries the code chosen in the dialog.
				faultType.setText(seqno.getText()); //保存故障类型编码
				DataCollection dcResult = collect("ForSave");
				// handleproblemmethod is always sent empty, and mTransferParams and the user
				// parameters are appended after the form fields.
				dcResult.add(new Data("handleproblemmethod", ""));
				dcResult.addAll(mTransferParams);
				dcResult.addAll(Users.getParams(this));
				// filePath may be null here, either because no picture applies or because none was
				// chosen.
				WorkUtil.submitWork(this, filePath, dcResult);
			}
		} catch (Exception e) {
			// Any exception during the checks, the collection or the sending shows its message in
			// a long toast.
			Toast.makeText(getApplicationContext(), "回单错误，原因：" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void submitMainBill() {
		// Both the code and the name of the fault type must be non-blank; the code is copied into
		// faultType before WorkYouXian_ZhuZhiGanXian_HuiDan opens with the bill number.
		if(seqno.getText().toString().trim().equals("")||faultName.getText().toString().trim().equals("")){
			Toast.makeText(this, "请选择故障类型", Toast.LENGTH_SHORT).show();
		}else{
			faultType.setText(seqno.getText()); //保存故障类型编码
			pushViewController(WorkYouXian_ZhuZhiGanXian_HuiDan.class.getName(), billNo.collect(), true);
		}
	}

}
