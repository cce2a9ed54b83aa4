/*
 * Replaces a switch: once validator() passes, the change button sends the user number and the old
 * and new switch numbers to the server as the switch replacement action, and closes the screen on
 * success. A right slide also closes it. A server failure shows the returned message, and an
 * exception while starting the request shows a fixed failure toast.
 */
package com.bralavio.sanwang.activity.change;

import android.os.Bundle;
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
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.utils.AsyncTaskServer;

/**
 * 交换机更换
 */
@SetContentView(R.layout.work_youxian_genghuan_jiaohuanji)
public class WorkYouXian_GengHuan_JiaoHuanJi extends SlideActivity implements View.OnClickListener{

    @BindView(R.id.OldsSwitchNo)
    private ESTextBox old;  //旧交换机

    @BindView(R.id.NewsSwitchNo)
    private ESTextBox news;  //新交换机

    @BindView(R.id.userNo)
    private ESTextBox userno; //UserNo

    @BindView(R.id.btnChange)
    private ESButton btnChange;

    private ESProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("交换机更换");

        btnChange.setOnClickListener(this);
    }

    /**
     * Finishes the screen on a right slide without calling the superclass method.
     */
    @Override
    public void rightSlide() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnChange:
                changeSwitch();
                break;
        }
    }

    private void changeSwitch(){
        try{
            // Created before validation so the catch block has a dialog to dismiss; nothing is
            // shown when validation fails.
            progressDialog = new ESProgressDialog(WorkYouXian_GengHuan_JiaoHuanJi.this,"正在更换交换机");
            if(validator()){
                progressDialog.show();
                // No bill number is sent here, unlike the other replacement screens; only these
                // three entries make up the request.
                DataCollection params = new DataCollection();
                params.add(new Data("userno",userno.getText()));
                params.add(new Data("oldswitchno",old.getText()));
                params.add(new Data("newswitchno",news.getText()));
                new AsyncTaskServer(this,params,ActionType.es更换交换机,true){
                    @Override
                    public void onSuccess(DataTable data) throws Exception {
                         progressDialog.dismiss();
                         Toast.makeText(WorkYouXian_GengHuan_JiaoHuanJi.this,"更换成功",Toast.LENGTH_SHORT).show();
                         finish();
                    }

                    @Override
                    public void onFail(int code,String message) throws Exception {
                        progressDialog.dismiss();
                        Toast.makeText(WorkYouXian_GengHuan_JiaoHuanJi.this,message,Toast.LENGTH_SHORT).show();
                    }
                }.execute();
            }
        }catch (Exception e){
            // Only exceptions thrown while building or starting the request land here; server-side
            // failures go to onFail instead.
            progressDialog.dismiss();
            Toast.makeText(WorkYouXian_GengHuan_JiaoHuanJi.this,"设备激活失败！",Toast.LENGTH_LONG).show();
        }
    }
}
