/*
 * Activates an EOC gateway: once validator() passes, the change button sends the user number, MAC
 * address, bill number and the request number kept by WorkYouXian_GengHuan_Eoc to the server as
 * the gateway activation action. On success it shows a toast and calls released() on the parent
 * activity, and a right slide finishes the screen. The nested IActivateEoc interface declares a
 * single activate() callback.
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
 * 激活网关设备
 */
@SetContentView(R.layout.work_youxian_jihuo_eoc)
public class WorkYouXian_JiHuo_Eoc extends SlideActivity implements View.OnClickListener {


    @BindView(R.id.Mac)
    private ESTextBox mac;

    @BindView(R.id.userNo)
    private ESTextBox userno;

    @BindView(R.id.btnChange)
    private ESButton btnChange;

    @BindView(R.id.billNo)
    private ESTextBox billNo;

    private ESProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("EOC终端激活");

        btnChange.setOnClickListener(this);
    }

    @Override
    protected void rightSlide() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChange:   //激活设备
                activateEoc();
                break;
        }
    }

    private void activateEoc() {
        try {
            // Created before validation so the catch block has a dialog to dismiss.
            progressDialog = new ESProgressDialog(WorkYouXian_JiHuo_Eoc.this, "正在进行网关激活");
            if (validator()) {
                progressDialog.show();

                DataCollection params = new DataCollection();
                params.add(new Data("userno", userno.getText()));
                params.add(new Data("macaddr", mac.getText()));
                params.add(new Data("BillNo", billNo.getText()));
                // Reads the static request number set by the last successful EOC replacement; if
                // none has succeeded yet in this process, it is still its initial empty value.
                params.add(new Data("requestno", WorkYouXian_GengHuan_Eoc.requestno));
                new AsyncTaskServer(this, params, ActionType.es网关激活, true) {
                    @Override
                    public void onSuccess(DataTable data) throws Exception {
                        progressDialog.dismiss();
                        Toast.makeText(WorkYouXian_JiHuo_Eoc.this, "开通成功", Toast.LENGTH_SHORT).show();
                        // Unlike the replacement screens, success does not finish this screen; it
                        // calls released() on the parent activity instead.
                        getParentActivity().released();
                    }

                    @Override
                    public void onFail(int responseCode, String errorMessage) throws Exception {
                        progressDialog.dismiss();
                        Toast.makeText(WorkYouXian_JiHuo_Eoc.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }.execute();
            }
        } catch (Exception e) {
            // Reached only for exceptions thrown while building or starting the request; server
            // errors go to onFail with their own message.
            progressDialog.dismiss();
            Toast.makeText(WorkYouXian_JiHuo_Eoc.this, "开通失败", Toast.LENGTH_LONG).show();
        }
    }

    public interface IActivateEoc {
        void activate();
    }
}
