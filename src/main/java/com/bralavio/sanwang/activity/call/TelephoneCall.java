/*
 * Shows a contact-phone screen: on creation it asks for the phone permission, fills in the
 * operator number, and lists the phone numbers passed in with the received data params through
 * TelephoneCallAdapter, one row per distinct number, along with the received bill number.
 * Permission results appear only as toasts, and the close button ends the screen.
 */
package com.bralavio.sanwang.activity.call;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.adapter.TelephoneCallAdapter;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.PermisstionUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 联系电话
 */
@SetContentView(R.layout.telephone_call)
public class TelephoneCall extends Activity implements View.OnClickListener{

    @BindView(R.id.operno)
    private ESTextView operno;  //工号
      @BindView(R.id.billNo)
      private ESTextView billNo;
      @BindView(R.id.btnClose)
      private ESButton btnClose;   //退出按钮
      @BindView(R.id.detailaddr)
      private ESTextView detailaddr;  //详细地址
      @BindView(R.id.custName)
      private ESTextView custName; //用户名称
      @BindView(R.id.recyclerView)
      private RecyclerView recyclerView; //用户电话

    private TelephoneCallAdapter adapter;  //TelePhoneCallAdapter
    private TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("联系电话");
        // The permission request starts before the view is filled, but nothing below waits on its
        // result; the callbacks only show a toast.
        PermisstionUtil.requestPermissionOfPhone(this, new PermisstionUtil.OnPermissionResult() {
            @Override
            public void onSuccess(int requestCode) {
                ToastHelper.toastShow(TelephoneCall.this,"权限请求成功");
            }

            @Override
            public void onFail(int requestCode) {
                ToastHelper.toastShow(TelephoneCall.this,"权限请求失败");
            }
        });
        operno.setText(Users.getOperNo(this));
        btnClose.setOnClickListener(this);
        bindListView();
    }

    /**
     * Reads the "number" entry as an Object array and the "billno" entry as a string from the
     * received params; any exception, such as a missing key or a wrong type, is caught and logged,
     * and the list then gets no adapter.
     */
    private void bindListView() {
        try{
            Object[] number = (Object[])getReceiveDataParams().get("number").getValue();
            List<String> data = new LinkedList<String>();
            // Copies numbers in their original order and skips one already added; for example,
            // string entries a, b, a give the list a, b.
            for(Object phone : number){
                if(!data.contains(phone)){
                    data.add(phone.toString());
                }
            }
            // The adapter gets the deduplicated numbers as an array, plus one bill number shared
            // by all rows.
            adapter = new TelephoneCallAdapter(this,data.toArray(),getReceiveDataParams().get("billno").getStringValue().toString());
            LinearLayoutManager manager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }catch (Exception e){
              Log.e("",e.getMessage());
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_CODE_PHONE (1000) gets a toast here; other codes just go to super.
        if (requestCode == PermisstionUtil.REQUEST_CODE_PHONE) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 同意授权
                Toast.makeText(this, "同意授权", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "拒绝授权", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; any other view id does nothing.
        switch (v.getId()){
            case R.id.btnClose:
                finish(false);
                break;
        }
    }
}
