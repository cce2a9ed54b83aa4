/*
 * Feedback screen: tapping save checks the form with the base class's validator and either toasts
 * an error, or shows a progress dialog for 2000 ms, then toasts success and closes the screen.
 */
package com.bralavio.sanwang.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;

@SetContentView(R.layout.my_feedback)
public class MyFeedback extends Activity implements View.OnClickListener {

    @BindView(R.id.memo)
    private ESTextView memo;

    @BindView(R.id.callPhone)
    private ESTextBox callPhone;

    @BindView(R.id.btnSave)
    private Button btnSave;

    private ESProgressDialog progressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("意见反馈");
        btnSave.setOnClickListener(this);
        // Created once here and reused on every save tap.
        progressDialog = new ESProgressDialog(MyFeedback.this,"正在提交...");
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnSave) {

            if(!validator()){
                ToastHelper.toastShow(MyFeedback.this, "意见内容和联系方式不能为空！");

            }else {

               progressDialog.show();
                // A Handler created on the main thread posts to the main looper, so the dismiss,
                // toast and finish run on the UI thread after two seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastHelper.toastShow(MyFeedback.this, "成功提交意见反馈");
                        finish();
                    }
                }, 2000);

            }

        }

    }
}
