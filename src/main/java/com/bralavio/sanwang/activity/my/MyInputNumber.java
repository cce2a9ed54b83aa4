/*
 * Lets an operator enter one call record by hand and upload it. onCreate fills the call time with
 * the current time and passes the bill number field's collected value to
 * WorkUtil.getBillNoCallPhoneState. On save, a form that passes validator stores the operator
 * number in Users, wraps the four call fields in a JSON row and sends it, with a progress dialog
 * shown until either callback runs. Tapping the time field opens a date-time picker whose choice
 * replaces the displayed time.
 */
package com.bralavio.sanwang.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.bralavio.sanwang.widget.DateTimePickerAlertDialog;
import com.bralavio.sanwang.widget.DateTimePickerAlertDialogChangedListener;
import com.bralavio.sanwang.work.WorkUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

@SetContentView(R.layout.my_input_number)
public class MyInputNumber extends Activity implements View.OnClickListener, DateTimePickerAlertDialogChangedListener {

    @BindView(R.id.operno)
    private ESTextBox operno;

    @BindView(R.id.billno)
    private ESTextBox billno;

    @BindView(R.id.callPhone)
    private ESTextBox callPhone;

    @BindView(R.id.callTime)
    private ESTextView callTime;

    @BindView(R.id.detailAddr)
    private ESTextView detailAddr;

    @BindView(R.id.callLength)
    private ESTextBox callLength;

    @BindView(R.id.btnSave)
    private Button btnSave;

    private DateTimePickerAlertDialog dateTimePicker;

    private ESProgressDialog progressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("通话记录上传");
        btnSave.setOnClickListener(this);
        callTime.setOnClickListener(this);
        // The default call time is now, while the picker, once opened, starts from today's date.
        callTime.setText(DateTimeHelper.getNow());
        WorkUtil.getBillNoCallPhoneState(this,billno.collect(),1);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnSave:

                if (validator()) {


                    // This stored value becomes the user name prefilled on the Login screen.
                    Users.setOperNo(MyInputNumber.this, operno.getText().toString());
                    JsonObject json = new JsonObject();
                    JsonArray td = new JsonArray();

                    JsonObject row = new JsonObject();
                    row.addProperty("CallTime",callTime.getText().toString());
                    row.addProperty("CallLength",callLength.getText().toString());
                    row.addProperty("BillNo",billno.getText().toString());
                    row.addProperty("CallPhone",callPhone.getText().toString());
                    td.add(row);
                    // Resulting shape:
                    // {"root":[{"CallTime":..,"CallLength":..,"BillNo":..,"CallPhone":..}]}.
                    json.add("root", td);
                    // Sent the way CallLogUpload sends call records, with brackets as parentheses.
                    DataCollection params = new DataCollection();
                    // Every bracket in the string is replaced, including any typed into a field.
                    // Example: {"root":[{"BillNo":"A1"}]} becomes {"root":({"BillNo":"A1"})}.
                    params.add(new Data("message", json.toString().replace('[', '(').replace(']', ')')));
                    // A new dialog is made on each save, and both callbacks dismiss it.
                    progressDialog = new ESProgressDialog(MyInputNumber.this, "正在上传...");
                    progressDialog.show();
                    new AsyncTaskServer(MyInputNumber.this, params, ActionType.es上传工单拨号记录) {
                        @Override
                        public void onSuccess(DataTable result) throws Exception {
                            progressDialog.dismiss();
                            ToastHelper.toastShow(MyInputNumber.this, "通话记录上传成功");
                        }

                        @Override
                        public void onFail(int code, String message) throws Exception {
                            progressDialog.dismiss();
                            // The server's message is shown as it is.
                            ToastHelper.toastShow(MyInputNumber.this, message);
                        }
                    }.execute();


                }
                break;
            case R.id.callTime:
                // Built on the first tap, starting at today's date, then reused, so the listener
                // is registered only once.
                if (dateTimePicker == null) {
                    dateTimePicker = new DateTimePickerAlertDialog(this, DateTimeHelper.getToday());
                    // 设置监听器
                    dateTimePicker.setOnDateTimePickerAlertDialogChangedListener(this);
                }
                dateTimePicker.show();
                break;
        }
    }

    @Override
    public void onDatePickerChanged(String dateTime) {

        // The picker calls this with the chosen value, which replaces the text shown and is later
        // sent as CallTime.
        callTime.setText(dateTime);
    }


}
