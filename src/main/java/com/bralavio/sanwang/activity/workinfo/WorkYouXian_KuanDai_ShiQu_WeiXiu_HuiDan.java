/*
 * Form screen that records fault, line and equipment fields for a work order, lets the user attach
 * one image, and sends it all through WorkUtil.submitWork. onCreate loads the image picker and
 * action sheet, fills the operator number and current time, and wires every clickable view to
 * onClick. onClick opens the time dialog, the fault-type dialog, the Signature screen, or the
 * action sheet, and ids 0 and 1 launch the image picker. onActivityResult stores the picked image
 * path in filePath and previews it, and submit later reads filePath. Back and the left title
 * button both go to WorkUtil.cancelSubmit.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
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

@SetContentView(R.layout.work_youxian_kuandai_shiqu_weixiu_huidan)
public class WorkYouXian_KuanDai_ShiQu_WeiXiu_HuiDan extends Activity implements  View.OnClickListener, ESActionSheet.OnActionSheetClickListener {
	@BindView(R.id.operno)
	private ESTextView operno;
	@BindView(R.id.netLine)
	private ESTextBox netLine;
	private ESTextBox workman;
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
	@BindView(R.id.billType)
	private ESTextView billType;
	@BindView(R.id.tgLightsHunt)
	private ESTextBox tgLightsHunt;
	@BindView(R.id.removecmType)
	private ESSpinner removecmType;
	@BindView(R.id.faultType)
	private ESTextBox faultType;
	@BindView(R.id.manname)
	private ESTextBox manname;
	@BindView(R.id.faultName)
	private ESTextBox faultName;
	@BindView(R.id.ifpicdesc)
	private ESTextBox ifpicdesc;
	@BindView(R.id.fill1)
	private ESTextView fill1;
	@BindView(R.id.btnFault)
	private ESButton btnFault;
	@BindView(R.id.btnWorkMan)
	private ESButton btnWorkMan;
	@BindView(R.id.btnPhoto)
	private ESButton btnPhoto;
	@BindView(R.id.overTime)
	private ESTextView overTime;
	@BindView(R.id.btnSubmit)
	private ESButton btnSubmit=null;
	@BindView(R.id.handleProblemMethod)
	private ESTextBox handleProblemMethod;
	@BindView(R.id.newfaultdesc)
	private ESTextBox newfaultdesc;
	@BindView(R.id.loadPage)
	private ESActionLoadPage actionLoadPage;
	@BindView(R.id.workteam)
	private ESSpinner workteam;
	@BindView(R.id.workResult)
	private ESRadioGroup workresult;
	@BindView(R.id.backmemo)
	private ESTextBox backmemo;
	@BindView(R.id.seqno)
	private ESTextBox seqno;
	@BindView(R.id.picdesclayout)
	private LinearLayout picdesclayout;
	private ESActionSheet actionSheet;
	private ImagePicker imagePicker;
	@BindView(R.id.upload_image_view)
	private ImageView upload_image_view;
	private final static int DATE_DIALOG_ID = 1;
	private static int IMAGE_PICKER = 123;
	/**
	 * Path of the picked image. It is set in onActivityResult, cleared in submit when the fault
	 * needs no picture, and passed to WorkUtil.submitWork.
	 */
	private String filePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleText("工单回单");
		this.setRightText("测量指标");
		// 创建视图后 第一时间强制加载耗时耗性能对象
		imagePicker = CatvApplication.getImagePicker(false, true, 1, 80, 80, 1080, 1920);
		// The sheet is anchored on the first view from getViews(), and this activity is its click
		// listener.
		actionSheet = CatvApplication.getActionSheetPicker(this, getViews().get(0), this);

		operno.setText(Users.getOperNo(this));
		// Not focusable, so a tap fires onClick and opens the dialog instead of focusing the
		// field.
		overTime.setFocusable(false);
		overTime.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// The arrays are parallel: each label is bound at the same index as its key, so the first
		// label goes with key "2".
		String[] values = {"华为ONU" ,"龙泰ONU"};
		String[] keys = {"2", "1"};
		removecmType.bind(values, keys, this);
		btnFault.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnWorkMan.setOnClickListener(this);
		upload_image_view.setOnClickListener(this);

		// Filled with the time the screen opened. submit separately adds an "overtime" entry
		// stamped at submit time.
		overTime.setText(DateTimeHelper.getNow());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only item results for the IMAGE_PICKER request are handled. Any other result is ignored.
		if(resultCode == ImagePicker.RESULT_CODE_ITEMS){
			if (data != null && requestCode == IMAGE_PICKER) {
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
				if (images != null) {
					// Only the first selected image is kept.
					ImageItem item = images.get(0);
					this.filePath = item.path;
					// decodeFile returns null for a file it cannot decode. In that case preview
					// returns early, but filePath stays set.
					Bitmap bmp = BitmapFactory.decodeFile(item.path);
					preview(bmp);
				}
			}
		}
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

	private void back(){
		WorkUtil.cancelSubmit(this);
	}

	/**
	 * Sizes the view to the screen width minus 26dp and keeps the bitmap's aspect ratio. For
	 * example, if dip2px(this,26) gives 78 on a 1080-pixel screen, width is 1002. A 1080×1920
	 * bitmap then gets height 1002*1920/1080 = 1781, since integer division drops the remainder.
	 */
	private void preview(Bitmap bitmap){
		if(bitmap == null){
			return;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels - dip2px(this,26);
		int height = width * bitmap.getHeight()/bitmap.getWidth();

		// Copies the view's current params, sets 13dp side margins and 16dp top and bottom
		// margins, then wraps them as LinearLayout params so the explicit width and height can be
		// applied.
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(upload_image_view.getLayoutParams());
		int left = dip2px(this,13);
		int top = dip2px(this,16);
		int right = dip2px(this,13);
		params.setMargins(left,top,right,top);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(params);
		layoutParams.width = width;
		layoutParams.height = height;
		upload_image_view.setLayoutParams(layoutParams);
		upload_image_view.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.overTime:
				showDialog(DATE_DIALOG_ID);
				break;
			case R.id.btnSubmit:
				this.submit();
				break;
			case R.id.btnFault:
				// Hands the fault fields and the picture-description layout to WorkUtil's dialog.
				// submit later reads faultName, faultType and ifpicdesc.
				WorkUtil.choiceNewFaultTypeDialog(this, this.faultType,this.faultName,this.ifpicdesc,this.fill1, this.picdesclayout);
				break;
			case R.id.btnPhoto:
				// Opens Signature with the bill number field's collected data.
				this.pushViewController(Signature.class.getName(), billNo.collect(), true);
				break;
			case R.id.upload_image_view:
				actionSheet.show();
				break;
			// Id 0 starts ImageGridActivity with "TAKE" set to true, and id 1 starts it without.
			// Both use IMAGE_PICKER, so their results reach onActivityResult.
			case 0:
				Intent camera = new Intent(this, ImageGridActivity.class);
				camera.putExtra("TAKE", true);
				startActivityForResult(camera, IMAGE_PICKER);
				break;
			case 1:
				Intent intent = new Intent(this, ImageGridActivity.class);
				startActivityForResult(intent, IMAGE_PICKER);
				break;
			default:
				break;
		}
	}

	private void submit(){
		// A blank fault name stops submission before the general validator runs.
		if(this.faultName == null || this.faultName.getText().toString().trim().equals("")){
			Toast.makeText(this, "请选择故障类型", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!this.validator()){
			return;
		}
		//处理是否需要拍摄 图片、描述
		if("1".equals(this.ifpicdesc.getText().toString())){
			if((this.filePath == null || this.filePath.length() == 0) && "".equals(this.newfaultdesc.getText().toString())){
				ToastHelper.toastShow(this,"当前故障需提供截图或文字说明！");
				return;
			}
		}else{
			this.filePath = null;
			this.newfaultdesc.setText("");
		}
		// seqno is set to the chosen fault type just before collect("ForSave") gathers the form
		// fields.
		this.seqno.setText(this.faultType.getText());
		DataCollection collection = this.collect("ForSave");
		// Transfer params are appended after the form's own fields.
		collection.addAll(this.mTransferParams);
		collection.add(new Data("overtime", DateTimeHelper.getNow()));
		if(collection != null){
			// filePath is null here when no picture is required or none was picked.
			WorkUtil.submitWork(this,this.filePath,collection);
		}
	}

}
