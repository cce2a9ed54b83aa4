/*
 * Replaces an EOC gateway: each scan button opens the QR code screen for the old or new MAC field,
 * and the change button sends the received data params, with the new gateway MAC added, to the
 * server as the gateway replacement action. On success the returned request number is stored in
 * the public static requestno, where WorkYouXian_JiHuo_Eoc reads it for activation, and the screen
 * closes. Failures dismiss the progress dialog and show a toast.
 */
package com.bralavio.sanwang.activity.change;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.activity.qrcode.QRCode;
import com.bralavio.sanwang.utils.AsyncTaskServer;

import java.util.Iterator;

/**
 * Eoc 更换
 */
@SetContentView(R.layout.work_youxian_genghuan_eoc)
public class WorkYouXian_GengHuan_Eoc extends SlideActivity implements View.OnClickListener{

    @BindView(R.id.oldGatewayMac)
    private ESTextBox old;

    @BindView(R.id.newGatewayMac)
    private ESTextBox news;

    @BindView(R.id.userNo)
    private ESTextBox userno;

    @BindView(R.id.btnChange)
    private ESButton btnChange;

    @BindView(R.id.btnScanOld)
    private ImageButton btnScanOld;

    @BindView(R.id.btnScanNew)
    private ImageButton btnScanNew;

    @BindView(R.id.billNo)
    private ESTextBox billNo;

    private ESProgressDialog progressDialog;

    /**
     * Static, so it is shared across screens for the life of the process; it starts empty and
     * holds the value from the last successful replacement.
     */
    public  static   String requestno="";
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("EOC终端更换");

        btnChange.setOnClickListener(this);
        btnScanOld.setOnClickListener(this);
        btnScanNew.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnChange:
                changeBox();
                break;
            case R.id.btnScanNew:
                // Each scan button opens the QR code screen with the collected data of its own
                // text box, new or old.
                pushViewController(QRCode.class.getName(), news.collect(), false);
                break;
            case R.id.btnScanOld:
                pushViewController(QRCode.class.getName(), old.collect(), false);
                break;
        }

    }

    private void changeBox(){
        try{
            // Created before validation so the catch block has a dialog to dismiss; nothing is
            // shown or sent when validation fails.
            progressDialog = new ESProgressDialog(WorkYouXian_GengHuan_Eoc.this,"正在更换网关设备");
            if(validator()){
                progressDialog.show();
                //组装参数
                getReceiveDataParams().add(new Data("NewGatewayMac",news.getText()));
                new AsyncTaskServer(this,getReceiveDataParams(),ActionType.es更换网关,true){

                    @Override
                    public void onSuccess(DataTable data) throws Exception {
                        // Walks every result row and keeps the requestno of the last one; for
                        // example, rows carrying r1 and then r2 leave requestno as r2, and an
                        // empty table leaves the earlier value in place.
                        Iterator<DataCollection> iterator =  data.iterator();
                        while (iterator.hasNext()){
                            DataCollection value = iterator.next();
                             requestno = value.get("requestno").getStringValue();

                        }
                        progressDialog.dismiss();
                        // The toast shows the stored request number after the text for a
                        // successful change.
                        Toast.makeText(WorkYouXian_GengHuan_Eoc.this,"更换成功--"+requestno,Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFail(int code,String message) throws Exception {
                        progressDialog.dismiss();
                        Toast.makeText(WorkYouXian_GengHuan_Eoc.this,message,Toast.LENGTH_SHORT).show();
                    }
                }.execute();
            }
        }catch (Exception e){
            progressDialog.dismiss();
            Toast.makeText(WorkYouXian_GengHuan_Eoc.this,"更换失败",Toast.LENGTH_LONG).show();
        }
    }
}
