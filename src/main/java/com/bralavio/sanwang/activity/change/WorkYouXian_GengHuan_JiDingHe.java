/*
 * Replaces a set-top box: once validator() passes, the change button sends the old and new box
 * numbers, the user card ID and the bill number to the server as the set-top box replacement
 * action, then closes the screen on success. The scan button opens the QR code screen with the
 * collected data of the new box number field. A progress dialog shows while the request runs and
 * is dismissed on success, on failure, or when an exception occurs while starting the request.
 */
package com.bralavio.sanwang.activity.change;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.SlideActivity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.activity.qrcode.QRCode;
import com.bralavio.sanwang.utils.AsyncTaskServer;

/**
 * 机顶盒更换
 */
@SetContentView(R.layout.work_youxian_genghuan_jidinghe)
public class WorkYouXian_GengHuan_JiDingHe extends SlideActivity implements View.OnClickListener {

    @BindView(R.id.No)
             private ESTextBox no;  //旧机顶盒SN

    @BindView(R.id.NewTopBoxNo)
                  private ESTextBox newTopBoxNo; //新机顶盒SN

    @BindView(R.id.userCardID)
             private ESTextBox userCardID; //用户ID

    @BindView(R.id.btnChange)
                private ESButton btnChange;

    @BindView(R.id.billNo)
                private ESTextView billNo; //工单号

    @BindView(R.id.btnScan)
    private ESButton btnScan; //machine cemera
    private ESProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("机顶盒更换");

        btnChange.setOnClickListener(this);
        btnScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnChange:
                changeBox();
                break;
            case R.id.btnScan:
                // Any exception from opening the scan screen is only logged, under the
                // camera-fault tag, and the user sees nothing.
                try {
                    pushViewController(QRCode.class.getName(), newTopBoxNo.collect(), false);
                }catch (Exception e){
                   Log.e("摄像头故障",e.getMessage());
                }
                break;
        }
    }

    private void changeBox(){
        try{
            // The dialog is created before validation so the catch block below has one to dismiss;
            // when validation fails, no dialog is shown and no request is made.
            progressDialog = new ESProgressDialog(WorkYouXian_GengHuan_JiDingHe.this,"正在更换机顶盒");
            if(validator()){
                progressDialog.show();
                //组装参数
                DataCollection params = new DataCollection();
                params.add(new Data("oldtopboxno",no.getText()));
                params.add(new Data("newtopboxno",newTopBoxNo.getText()));
                params.add(new Data("userno",userCardID.getText()));
                params.add(new Data("BillNo",billNo.getText()));
                new AsyncTaskServer(this,params,ActionType.es更换机顶盒,true){

                    @Override
                    public void onSuccess(DataTable data) throws Exception {
                         progressDialog.dismiss();
                         Toast.makeText(WorkYouXian_GengHuan_JiDingHe.this,"更换成功",Toast.LENGTH_SHORT).show();
                         finish();
                    }

                    @Override
                    public void onFail(int code,String message) throws Exception {
                        progressDialog.dismiss();
                        // On failure the screen stays open with the entered values, showing the
                        // server's message.
                        Toast.makeText(WorkYouXian_GengHuan_JiDingHe.this,message,Toast.LENGTH_SHORT).show();
                    }
                }.execute();
            }
        }catch (Exception e){
            progressDialog.dismiss();
            Toast.makeText(WorkYouXian_GengHuan_JiDingHe.this,"更换失败",Toast.LENGTH_LONG).show();
        }
    }
}
