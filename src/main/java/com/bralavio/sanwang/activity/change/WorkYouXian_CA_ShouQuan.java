/*
 * Runs a CA authorization for a smart card: tapping the change button builds a parameter
 * collection from the card number, the bill number and the current user's parameters, and sends it
 * to the server as the CA authorization action. A progress dialog covers the request and is
 * dismissed on success, on failure, or when an exception occurs while starting the request;
 * success also calls released() on the parent activity.
 */
package com.bralavio.sanwang.activity.change;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.SlideActivity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.AsyncTaskServer;

/**
 * 进行CA授权
 */
@SetContentView(R.layout.work_youxian_ca_shouquan)
public class WorkYouXian_CA_ShouQuan extends SlideActivity implements View.OnClickListener {

    @BindView(R.id.znkh)
    private ESTextView znkh;

    @BindView(R.id.btnChange)
    private ESButton btnChange;

    @BindView(R.id.billNo)
    private ESTextView billNo;

    private ESProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("CA授权");

        btnChange.setOnClickListener(this);
        // This hint toast shows each time the screen is created.
        ToastHelper.toastShow(this, "点击智能卡进行CA授权");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChange:
                shouquanCA();
                break;
        }
    }

    /**
     * A new progress dialog is made on each tap, before validation, so the catch block has a
     * dialog to dismiss; when validator() returns false, nothing is shown or sent.
     */
    private void shouquanCA() {
        try {
            progressDialog = new ESProgressDialog(this, "正在进行CA授权");
            if (validator()) {
                progressDialog.show();
                DataCollection params = new DataCollection();
                params.add(new Data("znkh", znkh.getText()));
                params.add(new Data("BillNo", billNo.getText()));
                // The user parameters are appended after the card number and bill number entries.
                params.addAll(Users.getParams(this));
                new AsyncTaskServer(this, params, ActionType.esCA授权, true) {
                    @Override
                    public void onSuccess(DataTable data) throws Exception {
                        progressDialog.dismiss();
                        btnChange.setEnabled(true);
                        Toast.makeText(WorkYouXian_CA_ShouQuan.this, "授权成功", Toast.LENGTH_SHORT).show();
                        // released() on the parent activity runs only after a successful
                        // authorization.
                        getParentActivity().released();
                    }

                    @Override
                    public void onFail(int responseCode, String errorMessage) throws Exception {
                        progressDialog.dismiss();
                        // The server's error message is shown as is, and the screen stays open so
                        // the user can tap again.
                        Toast.makeText(WorkYouXian_CA_ShouQuan.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }.execute();
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(WorkYouXian_CA_ShouQuan.this, "授权失败", Toast.LENGTH_LONG).show();
        }
    }
}
