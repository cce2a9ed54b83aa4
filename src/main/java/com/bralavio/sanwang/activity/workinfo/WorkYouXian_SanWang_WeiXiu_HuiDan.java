/*
 * Collects and submits the completion report for a repair work order. The technician fills in the
 * form, picks a fault type through a dialog, and may attach one picture taken with the camera or
 * chosen from the gallery. The picked file path is kept in filePath, and the picture is shown
 * scaled to the screen width. On submit the form is checked, and a picture or a text explanation
 * is demanded only when ifpicdesc holds "1". The form values, transfer parameters and user
 * parameters then go with the picture path to WorkUtil.submitWork. Leaving by the back key or the
 * left button goes through WorkUtil.cancelSubmit.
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
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.helper.ToastHelper;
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

@SetContentView(R.layout.work_youxian_sanwang_weixiu_huidan)
public class WorkYouXian_SanWang_WeiXiu_HuiDan extends Activity implements View.OnClickListener, ESActionSheet.OnActionSheetClickListener{

    @BindView(R.id.btnSubmit)
    private ESButton btnSubmit;
    @BindView(R.id.btnPhoto)
    private ESButton btnPhoto;
    @BindView(R.id.btnGZLX)
    private ESButton btnGZLX;
    @BindView(R.id.loadPage)
    private ESActionLoadPage actionLoadPage;
    @BindView(R.id.billType)
    private ESTextView billType;
    @BindView(R.id.billNo)
    private ESTextView billNo;
    @BindView(R.id.custName)
    private ESTextView custName;
    @BindView(R.id.userCardID)
    private ESTextView userCardID;
    @BindView(R.id.workResult)
    private ESRadioGroup workresult;	        //工作结果
    @BindView(R.id.overTime)
    private ESTextBox overtime;	//完工时间
    @BindView(R.id.cmcount)
    private ESTextBox cmcount;	//CM数量
    @BindView(R.id.cmpower)
    private ESTextBox cmpower;	//CM供电电压
    @BindView(R.id.faultName)
    private ESTextBox faultName;			//故障类型
    @BindView(R.id.handleProblemMethod)
    private ESTextBox handleProblemMethod;	//解决问题的方法
    @BindView(R.id.faultType)
    private ESTextBox faultType;     //故障原因大类
    @BindView(R.id.otherReflect)
    private ESTextBox otherreflect;    //其它意见

    private static final int DATE_DIALOG_ID = 1;

    /**
     * Request code used by both picker launches in onClick and checked in onActivityResult;
     * results with another code are ignored.
     */
    private static int IMAGE_PICKER  = 123;

    @BindView(R.id.upload_image_view)
    private ImageView upload_image_view;

    private ImagePicker imagePicker;
    private ESActionSheet actionSheet;

    /**
     * Path of the picked picture; null or empty means no picture, and onClick clears it when the
     * fault type does not ask for one.
     */
    private String filePath;

    @BindView(R.id.dycz)
    private ESTextBox dycz;//电压差值
    @BindView(R.id.dyct)
    private ESTextBox dyct;//电压差百分比值
    @BindView(R.id.seqno)
    private ESTextBox seqno;//故障
    @BindView(R.id.newfaultdesc)
    private ESTextBox newfaultdesc;//新故障描述
    @BindView(R.id.picdesclayout)
    private LinearLayout picdesclayout;
    @BindView(R.id.fill1)
    private ESTextView fill1;
    @BindView(R.id.ifpicdesc)
    private ESTextBox ifpicdesc;
    @BindView(R.id.rg_11)
    private ESTextBox rg11;    //电压1（ALC）/dB
    @BindView(R.id.rg6)
    private ESTextBox rg6;     //电压2 （ALC）/dB
    @BindView(R.id.tailopt)
    private ESTextBox tailopt;  //杆工/人井光站位置
    @BindView(R.id.panel)
    private ESTextBox panel;  //上下挂/墙壁挂
    @BindView(R.id.endSwitch)
    private ESTextBox endswitch; //末端开关
    @BindView(R.id.userBox)
    private ESTextBox userbox;  //用户盒位置
    @BindView(R.id.userLine)
    private ESTextBox userLine;  //用户挂线位置
    @BindView(R.id.shrinkpipe)
    private ESTextBox shrinkpipe; //热缩套管盖位置
    @BindView(R.id.fzq)
    private ESTextBox fzq;       //放置桥位置
    @BindView(R.id.fpq)
    private ESTextBox fpq;       //分配桥位置
    @BindView(R.id.wl)
    private ESTextBox wl;       //网络线位置
    @BindView(R.id.hub)
    private ESTextBox hub;      //HUB适配器位置
    @BindView(R.id.conlineterm)
    private ESTextBox conlineterm; //在线终端数
    @BindView(R.id.gcat)
    private ESTextBox gcat;//防水盒位置
    @BindView(R.id.rjjacket)
    private ESTextBox rjjacket;//热缩套管头位置
    @BindView(R.id.estimate)
    private ESSpinner estimate; //评价
    @BindView(R.id.backmemo)
    private ESTextBox backmemo; //备注
    @BindView(R.id.fHead)
    private ESTextBox fHead;//尾纤头

    @BindView(R.id.lockCount)
    private ESTextBox lockCount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitleText("工单回单");
        this.setRightText("测量指标");

        imagePicker = CatvApplication.getImagePicker(false, true, 1, 80, 80, 1080, 1920);
        actionSheet = CatvApplication.getActionSheetPicker(this, this.getViews().get(0), this);

        // The completion time cannot be typed and is prefilled with the current time when the page
        // is created.
        overtime.setFocusable(false);
        overtime.setText(DateTimeHelper.getNow());

        btnSubmit.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnGZLX.setOnClickListener(this);
        upload_image_view.setOnClickListener(this);
        backmemo.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the picker's result code and the request code must match, and only the first
        // returned item is used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    ImageItem item = images.get(0);
                    // The path is stored before decoding, so submit still sends the file even if
                    // decoding fails and preview returns without showing it.
                    this.filePath = item.path;
                    Bitmap bitmap = BitmapFactory.decodeFile(item.path);
                    this.preview(bitmap);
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

    /**
     * Both exit paths end here, so cancelling is handled in one place by WorkUtil.cancelSubmit.
     */
    private void back(){
        WorkUtil.cancelSubmit(this);
    }

    private void preview(Bitmap bitmap) {
        // A null bitmap, which BitmapFactory.decodeFile returns for an unreadable file, leaves the
        // earlier image and layout untouched.
        if (bitmap == null)
            return;
        // The image takes the screen width minus 26 dp, which matches the 13 dp left and right
        // margins set below, and its height keeps the bitmap's aspect ratio. Example: 1000 px
        // available and a 2000 x 1500 bitmap give 1500 * 1000 / 2000 = 750 px; multiplying before
        // dividing keeps integer precision.
        int width = this.getResources().getDisplayMetrics().widthPixels - dip2px(this, 26);
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        // New LinearLayout params are built from a copy of the current ones so the margins set
        // here carry over, then the width and height replace the old size.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(upload_image_view.getLayoutParams());
        margin.setMargins(dip2px(this, 13),dip2px(this, 16),dip2px(this, 13),dip2px(this, 16));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
        layoutParams.width = width;
        layoutParams.height = height;
        upload_image_view.setLayoutParams(layoutParams);
        upload_image_view.setImageBitmap(bitmap);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnSubmit:
                // Checks run in order: validator() first, then a non-blank fault name, then the
                // picture rule; the later two show a message and return without submitting.
                if(validator())
                {
                    if(faultName == null || faultName.getText().toString().trim().equals("") )
                    {
                        Toast.makeText(getApplicationContext(), "请选择故障原因！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // When ifpicdesc holds "1", either a picture path or non-empty newfaultdesc
                    // text is enough.
                    if("1".equals(ifpicdesc.getText().toString())){
                        if((this.filePath == null || this.filePath.length() == 0) && "".equals(this.newfaultdesc.getText().toString()))
                        {
                            ToastHelper.toastShow(this, "当前故障需提供截图或文字说明！");
                            return;
                        }
                    }else{
                        // For any other value the picture and description are dropped, so they are
                        // not submitted with a fault type that does not use them.
                        this.filePath = null;
                        this.newfaultdesc.setText("");
                    }

                    // faultType is copied from seqno before collect("ForSave"), so the collected
                    // form carries that value.
                    faultType.setText(this.seqno.getText());
                    DataCollection dc = collect("ForSave");
                    // The transfer parameters and the user parameters are appended after the form
                    // values.
                    dc.addAll(mTransferParams);
                    dc.addAll(Users.getParams(this));
                    WorkUtil.submitWork(this, this.filePath, dc);
                }
                break;
            case R.id.btnGZLX:
                // The dialog receives seqno, faultName and ifpicdesc, the views the submit checks
                // read, plus fill1 and picdesclayout.
                WorkUtil.choiceNewFaultTypeDialog(this, seqno, faultName,ifpicdesc,fill1,picdesclayout);
                break;
            // Ids 0 and 1 select camera or gallery. Both launches use IMAGE_PICKER so that
            // onActivityResult accepts the result, and the camera launch adds the "TAKE" extra.
            case 0:
                // 拍照
                Intent camera = new Intent(this, ImageGridActivity.class);
                camera.putExtra("TAKE", true);
                startActivityForResult(camera, IMAGE_PICKER);
                break;
            case 1:
                // 从相册选择
                startActivityForResult(new Intent(this, ImageGridActivity.class), IMAGE_PICKER);
                break;
            case R.id.upload_image_view:
                // Tapping the image opens the action sheet built in onCreate with this page as its
                // listener.
                actionSheet.show();
                break;
            case R.id.btnPhoto:
                // The signature page gets only the bill number collection.
                this.pushViewController(Signature.class.getName(), this.billNo.collect(), true);
                break;
        }
    }
}
