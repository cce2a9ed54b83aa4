/*
 * Shows one work order's details and passes its bill number on to the next step. initView wires
 * the four buttons and asks WorkUtil for the order's devices. onResume queries the call-phone
 * state again each time the screen returns to the front. The buttons fetch the order, open the
 * call screen, open the submit form chosen by bill type, or open the return screen, each with the
 * bill number's data. onRefresh adds a "remove" flag set to true to whatever data it gets before
 * finishing with it.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.SlideActivity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESActionLoadPage;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESButtonOpen;
import com.raldato.widgets.ESHiddenFeild;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.call.TelephoneCall;
import com.bralavio.sanwang.adapter.WorkTypeList;
import com.bralavio.sanwang.utils.Util;
import com.bralavio.sanwang.work.WorkUtil;

@SetContentView(R.layout.work_youxian_kuandai_kaitong)
public class WorkYouXian_KuanDai_KaiTong extends SlideActivity implements View.OnClickListener {


    /**
     * Every WorkUtil call and every pushed screen in this class receives this field's collected
     * data, so it serves as the key for the screen.
     */
    @BindView(R.id.billNo)
    private ESTextView billNo;
    @BindView(R.id.billType)
    private ESTextView billType;
    @BindView(R.id.userCardID)
    private ESTextView userCardID;
    @BindView(R.id.custName)
    private ESTextView custName;
    @BindView(R.id.loadPage)
    private ESActionLoadPage loadPage;
    @BindView(R.id.remark)
    private ESTextView remark;
    @BindView(R.id.bookTimeStr)
    private ESTextView bookTimeStr;
    @BindView(R.id.onumac)
    private ESTextView onumac;
    @BindView(R.id.onuportnum)
    private ESTextView onuportnum;
    @BindView(R.id.scrollView1)
    private ScrollView scrollView;
    @BindView(R.id.mobil)
    private ESTextView mobil;
    @BindView(R.id.acceptTime)
    private ESTextView accepttime;
    @BindView(R.id.btnSubmit)
    private ESButton btnSubmit;
    @BindView(R.id.btnUpdate)
    private ESButtonOpen btnUpdate;
    @BindView(R.id.btnBack)
    private ESButton btnBack;
    @BindView(R.id.btnBill)
    private ESButton btnBill;
    @BindView(R.id.btnCall)
    private ESButton btnCall;
    @BindView(R.id.detailAddr)
    private ESTextView detailaddr;
    @BindView(R.id.rayaddress)
    private ESTextView rayaddress;
    @BindView(R.id.physicaladdress)
    private ESTextView physicaladress;
    @BindView(R.id.hometel)
    private ESTextView hometel;
    @BindView(R.id.rayid)
    private ESTextView rayid;
    @BindView(R.id.restypestr)
    private ESTextView restypestr;
    @BindView(R.id.twogrid)
    private ESTextView twogrid;
    @BindView(R.id.accountno)
    private ESTextView accountno;
    @BindView(R.id.bussdesc)
    private ESTextView bussdesc;
    @BindView(R.id.location)
    private ESTextView location;
    @BindView(R.id.userpwd)
    private ESTextView userpwd;

    @BindView(R.id.function)
    private ESHiddenFeild function;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the title is set here, and no right-side title text is given.
        setTitleText("工单详细页面");
    }

    @Override
    public void initView() {
        super.initView();
        btnSubmit.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnBill.setOnClickListener(this);
        btnCall.setOnClickListener(this);

        // Device lookup runs once per initView, with the bill number as its only input.
        WorkUtil.getOptDevices(this,billNo.collect());

    }

    @Override
    public void onRefresh(DataCollection data) {

        // Null is replaced with an empty collection so the "remove" flag below always has a
        // collection to go into.
        if(data==null){
            data = new DataCollection();
        }
        // The flag is added to every refresh result, so the data handed to finishWithRefresh
        // always carries "remove" set to true.
        data.add(new Data("remove",true));
        finishWithRefresh(data);
    }

    @Override
    public void onBackPressed() {
        // The back key and the left title button both call finish(false), so they behave the same.
        finish(false);
    }

    @Override
    public void onLeftClick() {
        finish(false);
    }

    @Override
    public void onClick(View v) {
        DataCollection collection = new DataCollection();
        switch (v.getId()){
            case R.id.btnBill:
                WorkUtil.getWork(this,billNo.collect());
                break;
            case R.id.btnCall:
                collection = custName.collect();
                // The call screen receives the customer name, a "number" entry built by
                // Util.getPhoneList from the "ForCall" fields, the detailed address and the bill
                // number.
                collection.add(new Data("number", Util.getPhoneList(collect("ForCall"))));
                collection.addAll(detailaddr.collect());
                collection.addAll(billNo.collect());
                pushViewController(TelephoneCall.class.getName(),collection,true);
                break;
            case R.id.btnSubmit:
                // The form opened depends on the bill type text through WorkTypeList, and it
                // receives only the bill number.
                pushViewController(WorkTypeList.workTypeWithWorkSubmit(billType.getText().toString()).getName(),billNo.collect(),true);
                break;
            case R.id.btnBack:
                collection = new DataCollection();
                // The booking time, customer name, user card ID and bill number go to the return
                // screen.
                collection.addAll(bookTimeStr.collect());
                collection.addAll(custName.collect());
                collection.addAll(userCardID.collect());
                collection.addAll(billNo.collect());
                pushViewController(WorkYouXian_FanDan.class.getName(),collection,true);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from any pushed screen queries the call-phone state
        // for this bill number again.
        WorkUtil.getBillNoCallPhoneState(this, billNo.collect());
    }
}
