/*
 * Shows one work order's details and sends the technician on to the next step for it. initView
 * wires the four action buttons, asks WorkUtil for the order's devices and makes six fields
 * copyable on long press. Each action (the four buttons and the right title button) passes the
 * bill number's collected data on, either to a WorkUtil call or to the next pushed screen.
 * onResume queries the call-phone state for the same bill number each time the screen comes back
 * to the front.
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
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.call.TelephoneCall;
import com.bralavio.sanwang.adapter.WorkTypeList;
import com.bralavio.sanwang.utils.ClipTools;
import com.bralavio.sanwang.utils.Util;
import com.bralavio.sanwang.work.WorkUtil;

@SetContentView(R.layout.work_youxian_kuandai)
public class WorkYouXian_KuanDai extends SlideActivity implements View.OnClickListener {


    /**
     * Every WorkUtil call and every pushed screen in this class receives this field's collected
     * data, so it serves as the key for the whole screen.
     */
    @BindView(R.id.billNo)
    private ESTextView billNo;
    @BindView(R.id.billType)
    private ESTextView billType;
    @BindView(R.id.billTypeName)
    private ESTextView billTypeName;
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
    @BindView(R.id.problem)
    private ESTextBox problem;
    @BindView(R.id.state)
    private ESHiddenFeild state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("工单信息");
        // The right title button set here is handled by onRightClick, which opens the device
        // screen.
        setRightText("设备信息");
    }

    @Override
    public void initView() {
        super.initView();
        btnSubmit.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnBill.setOnClickListener(this);
        btnCall.setOnClickListener(this);

        // Runs once per initView, with the bill number as its only input, so the device list is
        // not fetched again in onResume the way the call state is.
        WorkUtil.getOptDevices(this, billNo.collect());

        // Each label names the copied value. The value string is read at this moment, so the clip
        // holds whatever the view shows when initView runs, not any text set on it later.
        ClipTools.addLongClickClip(userCardID, userCardID.getText().toString(), "用户证号", this);
        ClipTools.addLongClickClip(mobil, mobil.getText().toString(), "客户手机", this);
        ClipTools.addLongClickClip(hometel, hometel.getText().toString(), "住宅电话", this);
        ClipTools.addLongClickClip(accountno, accountno.getText().toString(), "宽带账号", this);
        ClipTools.addLongClickClip(userpwd, userpwd.getText().toString(), "密码", this);
        ClipTools.addLongClickClip(rayid, rayid.getText().toString(), "光机编号", this);

    }

    @Override
    public void onRefresh(DataCollection data) {

        // A null result is replaced with an empty collection so finishWithRefresh always gets a
        // non-null argument.
        if (data == null) {
            data = new DataCollection();
        }
        finishWithRefresh(data);
    }

    @Override
    public void onBackPressed() {
        // Both back paths call finish(false), so leaving by the back key or the left title button
        // behaves the same.
        finish(false);
    }

    @Override
    public void onLeftClick() {
        finish(false);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        DataCollection collection = new DataCollection();
        // Only the user card number, under the key "userno", and the bill number's data reach the
        // device screen.
        collection.add(new Data("userno", userCardID.getText().toString()));
        collection.addAll(billNo.collect());
        pushViewController(WorkYouXian_SanWang_SheBei.class.getName(), collection, true);
    }

    @Override
    public void onClick(View v) {
        DataCollection collection = new DataCollection();
        switch (v.getId()) {
            case R.id.btnBill:
                WorkUtil.getWork(this, billNo.collect());
                break;
            case R.id.btnCall:
                // The call screen gets the customer name, a "number" entry built by
                // Util.getPhoneList from the fields in the "ForCall" group, the detailed address
                // and the bill number.
                collection = custName.collect();
                collection.add(new Data("number", Util.getPhoneList(collect("ForCall"))));
                collection.addAll(detailaddr.collect());
                collection.addAll(billNo.collect());
                pushViewController(TelephoneCall.class.getName(), collection, true);
                break;
            case R.id.btnSubmit:
                // The target screen is chosen from the bill type text through WorkTypeList, so the
                // submit form depends on the order's type. Only the bill number is passed.
                pushViewController(WorkTypeList.workTypeWithWorkSubmit(billType.getText().toString()).getName(), billNo.collect(), true);
                break;
            case R.id.btnBack:
                collection = new DataCollection();
                // The return screen receives the booking time, customer name, user card ID and
                // bill number.
                collection.addAll(bookTimeStr.collect());
                collection.addAll(custName.collect());
                collection.addAll(userCardID.collect());
                collection.addAll(billNo.collect());
                pushViewController(WorkYouXian_FanDan.class.getName(), collection, true);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from any pushed screen, such as the call screen,
        // queries the call-phone state for this bill number again.
        WorkUtil.getBillNoCallPhoneState(this, billNo.collect());
    }
}
