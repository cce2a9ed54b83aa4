/*
 * Records the result of a repair work order. The technician picks a fault type, may attach one
 * image or a text note, and submits the form through WorkUtil. onCreate prepares the image picker
 * and an action sheet, and initView wires the buttons, binds the two-choice spinner and stamps the
 * overtime field with the current time. Tapping the image opens the action sheet, and the chosen
 * source launches ImageGridActivity under IMAGE_PICKER. onActivityResult then stores the first
 * returned path in filePath and previews it. submit checks the fault name, validator() and the
 * image-or-text rule before sending filePath with the "ForSave" data, the transfer params and the
 * submit time.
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
import com.bralavio.sanwang.work.WorkUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;

@SetContentView(R.layout.work_youxian_kuandai_weixiu_huidan)
public class WorkYouXian_KuanDai_JiaoQu_WeiXiu_HuiDan extends Activity implements View.OnClickListener, ESActionSheet.OnActionSheetClickListener {
    @BindView(R.id.billNo)
    private ESTextView billNo;
    @BindView(R.id.custName)
    private ESTextView custName;
    @BindView(R.id.userCardID)
    private ESTextView userCardID;
    @BindView(R.id.loadPage)
    private ESActionLoadPage actionLoadPage;
    @BindView(R.id.workResult)
    private ESRadioGroup workresult;
    @BindView(R.id.seqno)
    private ESTextBox seqno;
    @BindView(R.id.eocTerm)
    private ESTextBox eocTerm;
    @BindView(R.id.tgLightsHunt)
    private ESTextBox tgLightsHunt;
    @BindView(R.id.onuCount)
    private ESTextBox onuCount;
    @BindView(R.id.removecmType)
    private ESSpinner removecmType;
    @BindView(R.id.hub)
    private ESTextBox hub;
    @BindView(R.id.eocLocal)
    private ESTextBox eocLocal;
    @BindView(R.id.sixteenSwitch)
    private ESTextBox sixteenSwitch;
    @BindView(R.id.netLine)
    private ESTextBox netLine;
    @BindView(R.id.faultType)
    private ESTextBox faultType;
    @BindView(R.id.faultName)
    private ESTextBox faultName;
    @BindView(R.id.ifpicdesc)
    private ESTextBox ifpicdesc;
    @BindView(R.id.newfaultdesc)
    private ESTextBox newfaultdesc;
    @BindView(R.id.handleProblemMethod)
    private ESTextBox handleProblemMethod;
    @BindView(R.id.backmemo)
    private ESTextBox backmemo;
    @BindView(R.id.overTime)
    private ESTextView overtime;
    @BindView(R.id.btnFault)
    private ESButton btnFault;
    @BindView(R.id.picdesclayout)
    private LinearLayout picdesclayout;
    @BindView(R.id.fill1)
    private ESTextView fill1;
    @BindView(R.id.upload_image_view)
    private ImageView upload_image_view;
    @BindView(R.id.btnPhoto)
    private ESButton btnPhoto;
    @BindView(R.id.btnSubmit)
    private ESButton btnSubmit;
    /**
     * Path of the most recently picked image. It stays null until a pick returns, and submit
     * clears it when ifpicdesc is not "1".
     */
    private String filePath;

    private ESActionSheet actionSheet;
    /**
     * Passed to showDialog when the overtime field is tapped.
     */
    private static final int DATE_DIALOG_ID = 1;
    private ImagePicker imagePicker;
    /**
     * Request code shared by the camera and gallery launches. onActivityResult ignores results
     * that carry any other request code.
     */
    private static int IMAGE_PICKER = 123;
    @BindView(R.id.billType)
    private ESTextView billType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("工单回单");
        setRightText("测量指标");

        imagePicker = CatvApplication.getImagePicker(false, true, 1, 80, 80, 1080, 1920);
        // The sheet is built against the first view returned by getViews(), with this activity as
        // its click listener.
        actionSheet = CatvApplication.getActionSheetPicker(this, getViews().get(0), this);
    }

    @Override
    public void initView() {
        super.initView();

        overtime.setFocusable(false);
        overtime.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Labels and values pair up by index: the first label maps to "2" and the second to "1".
        removecmType.bind(new String[]{"华为ONU", "龙泰ONU"}, new String[]{"2", "1"}, this);
        btnFault.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        upload_image_view.setOnClickListener(this);

        // The field opens with the current time. Because it is not focusable, a tap reaches
        // onClick and opens the date dialog instead of taking typed input.
        overtime.setText(DateTimeHelper.getNow());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the picker's items result code are handled. Any other result code
        // leaves filePath and the preview unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    // Only the first item is used. filePath is set before preview, so the path is
                    // kept even if decoding fails and preview returns early.
                    ImageItem item = images.get(0);
                    filePath = item.path;
                    preview(BitmapFactory.decodeFile(item.path));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onLeftClick() {
        back();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        pushViewController(WorkYouXian_CeLiangZhiBiao.class.getName(), true);
    }


    private void back(){
        // Both the back key and the left title button end here, so leaving the form always goes
        // through cancelSubmit rather than a plain finish.
        WorkUtil.cancelSubmit(this);
    }

    private void preview(Bitmap bm) {
        // BitmapFactory.decodeFile returns null when the file can't be decoded, and returning here
        // leaves the previous preview in place.
        if (bm == null) return;
        // Example: on a 1080-pixel-wide screen where dip2px(this, 26) gives 78, width is 1002. A
        // 1080 by 1920 image then gets height 1920 * 1002 / 1080 = 1781 after integer division,
        // which keeps the aspect ratio. Multiplying before dividing avoids dropping the fraction
        // early.
        int width = getResources().getDisplayMetrics().widthPixels - dip2px(this, 13 * 2);
        int height = bm.getHeight() * width / bm.getWidth();
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(upload_image_view.getLayoutParams());
        // The 13 dp left and right margins equal the 13 * 2 subtracted from the screen width
        // above, so the image plus its margins spans the screen width.
        marginLayoutParams.setMargins(dip2px(this, 13), dip2px(this, 16), dip2px(this, 13), dip2px(this, 16));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginLayoutParams);
        layoutParams.width = width;
        layoutParams.height = height;
        upload_image_view.setLayoutParams(layoutParams);
        upload_image_view.setImageBitmap(bm);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submit();
                break;
            case R.id.overTime:
                showDialog(DATE_DIALOG_ID);
                break;
            case R.id.btnFault:
                WorkUtil.choiceNewFaultTypeDialog(this, faultType, faultName, ifpicdesc, fill1, picdesclayout);
                break;
            case R.id.upload_image_view:
                actionSheet.show();
                break;

            // Cases 0 and 1 match views with id 0 or 1 that reach this listener. Both launch
            // ImageGridActivity with IMAGE_PICKER so onActivityResult accepts the result, and only
            // case 0 adds the "TAKE" extra set to true.
            case 0://打开相机
                Intent intent = new Intent(this, ImageGridActivity.class);
                intent.putExtra("TAKE", true);  // 是否是直接打开相机
                startActivityForResult(intent, IMAGE_PICKER);
                break;

            case 1://图片选择
                Intent gallery = new Intent(this, ImageGridActivity.class);
                startActivityForResult(gallery, IMAGE_PICKER);
                break;

            case R.id.btnPhoto:
                // Opens the signature screen with only the bill number's data.
                pushViewController(Signature.class.getName(), billNo.collect(), true);
                break;
        }
    }

    //回单提交
    public void submit() {
        // A blank or whitespace-only fault name stops submission before validator() runs, so the
        // fault-type message is shown first.
        if (faultName == null || faultName.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请选择故障类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (validator()) {
            // When ifpicdesc reads "1", either a picked image path or non-empty newfaultdesc text
            // must be present. With both missing, submission stops.
            if ("1".equals(ifpicdesc.getText().toString())) {
                if ((filePath == null || filePath.length() == 0) && "".equals(newfaultdesc.getText().toString())) {
                    ToastHelper.toastShow(this, "当前故障需提供截图或文字说明！");
                    return;
                }
            } else {
                // For any other ifpicdesc value, the image and note are dropped: submitWork
                // receives a null path, and newfaultdesc is empty when collected.
                filePath = null;
                newfaultdesc.setText("");
            }
            // seqno is filled from faultType just before collecting, so the "ForSave" data carries
            // the fault type through that field as well.
            seqno.setText(faultType.getText());
            DataCollection collection = collect("ForSave");
            collection.addAll(mTransferParams);
            // The "overtime" entry is the time of submission, taken at this moment rather than
            // read from the overtime field.
            collection.add(new Data("overtime", DateTimeHelper.getNow()));
            if (collection != null) {
                WorkUtil.submitWork(this, filePath, collection);
            }
        }
    }
}
