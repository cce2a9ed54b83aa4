/*
 * Shows the detail page of one work order and sends the technician from it to related pages. On
 * creation it asks WorkUtil for the order's optical devices. On every resume it asks for the
 * order's call-phone state, and both requests pass the bill number view's collected data. initView
 * routes five action buttons to onClick and gives the contact and account views long-press
 * copying. onClick and onRightClick each build a DataCollection from the bound views and push the
 * next page with it, and the bill number goes with every one of them.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.SlideActivity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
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

import java.util.ArrayList;
import java.util.HashMap;

@SetContentView(R.layout.work_youxian_sanwang)
public class WorkYouXian_SanWang extends SlideActivity implements View.OnClickListener{
    @BindView(R.id.state)
    private ESHiddenFeild state;
    @BindView(R.id.loadPage)
    private ESActionLoadPage loadPage;
    @BindView(R.id.bussdesc)
    private ESTextView bussdesc; //业务种类
    @BindView(R.id.billNo)
    private ESTextView billNo;	//工单号
    @BindView(R.id.acceptTime)
    private ESTextView accepttime; //受理时间
    @BindView(R.id.billType)
    private ESTextView billType;	//工单类型
    @BindView(R.id.bookTimeStr)
    private ESTextView bookTimeStr; //预约时间
    @BindView(R.id.custName)
    private ESTextView custName;	 //客户名称
    @BindView(R.id.userCardID)
    private ESTextView userCardID; //用户证号
    @BindView(R.id.detailAddr)
    private ESTextView detailaddr; //客户家庭住址
    @BindView(R.id.mobil)
    private ESTextView mobil;         //客户手机
    @BindView(R.id.hometel)
    private ESTextView hometel;         //住宅电话
    @BindView(R.id.officetel)
    private ESTextView officetel;         //办公电话
    @BindView(R.id.othertel)
    private ESTextView othertel;         //其他电话
    @BindView(R.id.remark)
    private ESTextView remark;         //备注
    @BindView(R.id.OptNo)
    private ESTextView optNo;             //所属光交设备
    @BindView(R.id.optAddr)
    private ESTextView optAddr;             //所属光交地址
    @BindView(R.id.odfno)
    private ESTextView odfno;         //ODF号
    @BindView(R.id.onulocal)
    private ESTextView onulocal;         //ONU压接位置
    @BindView(R.id.ponportno)
    private ESTextView ponportno;         //PON口端口号
    @BindView(R.id.onumac)
    private ESTextView onumac;         //ONU的mac地址
    @BindView(R.id.ontsncode)
    private ESTextView ontsncode;         //ONTSN码
    @BindView(R.id.onttype)
    private ESTextView onttype;         //ONT型号
    @BindView(R.id.optIP)
    private ESTextView optIP;     //光机IP
    @BindView(R.id.optmac)
    private ESTextView optmac;         //所属光机MAC地址
    @BindView(R.id.cheapterminalNum)
    private ESTextView cheapterminalNum;    //所属机箱设备
    @BindView(R.id.terminalNum)
    private ESTextView terminalNum; //所属网络终端设备
    @BindView(R.id.oneoptno)
    private ESTextView oneoptno;  //前一级光交设备
    @BindView(R.id.oneoptaddr)
    private ESTextView oneoptaddr;   //前一级光交地址
    @BindView(R.id.twooptno)
    private ESTextView twooptno; //前二级光交设备
    @BindView(R.id.twooptaddr)
    private ESTextView twooptaddr;  //前二级光交地址
    @BindView(R.id.twooptportno)
    private ESTextView twooptportno; //前二级光交端口号
    @BindView(R.id.onuportno)
    private ESTextView onuportno;//ONU端口号
    @BindView(R.id.eoc1mac)
    private ESTextView eoc1mac;
    @BindView(R.id.eoc1ip)
    private ESTextView eoc1ip;
    @BindView(R.id.ialvlan)
    private ESTextView ialvlan;
    @BindView(R.id.eoc2mac)
    private ESTextView eoc2mac;
    @BindView(R.id.eoc2ip)
    private ESTextView eoc2ip;
    @BindView(R.id.ialaccno)
    private ESTextView ialaccno;
    @BindView(R.id.webvlan)
    private ESTextView webvlan;
    @BindView(R.id.ialpwd)
    private ESTextView ialpwd;
    @BindView(R.id.twogrid)
    private ESTextView twogrid;
    @BindView(R.id.netaccountno) //上网帐号
    private ESTextBox netaccountno;
    @BindView(R.id.netpassword) //上网密码
    private ESTextBox netpassword;
    @BindView(R.id.iptvacountno) //互动帐号
    private ESTextBox iptvacountno;
    @BindView(R.id.iptvpassword) //互动密码
    private ESTextBox iptvpassword;
    @BindView(R.id.problem)
    private ESTextBox problem;  //问题描述
    @BindView(R.id.btnCall)
    private ESButton btnCall;   //呼叫
    @BindView(R.id.btnUpdate)
    private ESButtonOpen btnUpdate; //修改工单
    @BindView(R.id.btnSubmit)
    private ESButton btnSubmit; //提交
    @BindView(R.id.btnBack)
    private ESButton btnBack; //返回
    @BindView(R.id.btnBill)
    private ESButton btnBill;  //工单跟踪
    @BindView(R.id.btnZNK)
    private ESButton btnZNK;  //ic卡查询
    @BindView(R.id.layoutGuangji)
    private LinearLayout panelGJ;
    @BindView(R.id.layoutONU)
    private LinearLayout panelONU;

    @BindView(R.id.restypestr)//资源类型
    private ESTextView restypestr;

    private DataTable table = null;
    private ArrayList<HashMap<String, Object>> list = null;
    private String macAddress = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right title-bar text is the entry to the device page that onRightClick opens.
        this.setTitleText("工单详细信息");
        this.setRightText("设备信息");
        // Runs once per page creation, unlike the phone-state query in onResume, which repeats
        // each time the page comes back to the front.
        WorkUtil.getOptDevices(this, billNo.collect());
    }

    @Override
    public void initView() {
        super.initView();

        btnSubmit.setOnClickListener(this);
        btnBill.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnZNK.setOnClickListener(this);

        // Each call hands ClipTools the view, the text it holds at this moment and a field label
        // for long-press copying.
        ClipTools.addLongClickClip(userCardID, userCardID.getText().toString(),"用户证号",this);
        ClipTools.addLongClickClip(mobil, mobil.getText().toString(),"客户手机",this);
        ClipTools.addLongClickClip(hometel, hometel.getText().toString(),"住宅电话",this);
        ClipTools.addLongClickClip(officetel, officetel.getText().toString(),"办公电话",this);
        ClipTools.addLongClickClip(othertel, othertel.getText().toString(),"其它电话",this);
        ClipTools.addLongClickClip(netaccountno, netaccountno.getText().toString(),"上网账号",this);
        ClipTools.addLongClickClip(netpassword, netpassword.getText().toString(),"上网密码",this);
        ClipTools.addLongClickClip(iptvacountno, iptvacountno.getText().toString(),"互动账号",this);
        ClipTools.addLongClickClip(iptvpassword, iptvpassword.getText().toString(),"互动密码",this);
    }

    @Override
    public void onRefresh(DataCollection dc) {
        // A null collection is replaced by an empty one, so finishWithRefresh always receives an
        // object.
        if(dc == null)
            dc = new DataCollection();
        finishWithRefresh(dc);
    }

    @Override
    public void onBackPressed() {
        // The system back key and the left title-bar button both close the page through
        // finish(false), so the two exits behave the same.
        this.finish(false);
    }

    @Override
    public void onLeftClick() {
        this.finish(false);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        // The device page looks up "billNo" in the parameters it receives, so the bill number
        // collection must be included; userno carries the card id shown on this page.
        DataCollection paramsDc = new DataCollection();
        paramsDc.add(new Data("userno", this.userCardID.getText().toString()));
        paramsDc.addAll(billNo.collect());
        this.pushViewController(WorkYouXian_SanWang_SheBei.class.getName(), paramsDc, true);
    }

    @Override
    public void onClick(View v) {
        // Allocated on every click but filled only in the IC-card branch.
        DataCollection dc = new DataCollection();
        switch (v.getId()) {
            case R.id.btnBack:
                // The return-order page gets the booking time, customer name, card id and bill
                // number, each gathered from its own view.
                DataCollection backData = new DataCollection();
                backData.addAll(bookTimeStr.collect());
                backData.addAll(custName.collect());
                backData.addAll(userCardID.collect());
                backData.addAll(billNo.collect());
                pushViewController(WorkYouXian_FanDan.class.getName(), backData, true);
                break;

            case R.id.btnSubmit:
                // WorkTypeList picks the submit page class from the displayed bill type text, so
                // different order types open different submit forms with the same bill-number
                // parameters.
                this.pushViewController(WorkTypeList.workTypeWithWorkSubmit(billType.getText().toString()).getName(), this.billNo.collect(), true);
                break;

            case R.id.btnBill:
                // Order tracking is left to WorkUtil with only the bill number.
                WorkUtil.getWork(this, billNo.collect());
                break;

            case R.id.btnZNK:
                // The IC-card lookup uses the same userno key that onRightClick sends to the
                // device page.
                dc.add(new Data("userno",userCardID.getText().toString()));
                dc.addAll(billNo.collect());

                this.pushViewController(ICCardList.class.getName(), dc, true);
                break;

            case R.id.btnCall: {
                // The call page's data starts from the customer-name collection. Util.getPhoneList
                // builds the number entry from the views collected under the "ForCall" group, so
                // membership in that group decides which numbers are offered.
                DataCollection callData = custName.collect();
                callData.add(new Data("number",Util.getPhoneList(this.collect("ForCall"))));
                callData.addAll(detailaddr.collect());
                callData.addAll(billNo.collect());
                this.pushViewController(TelephoneCall.class.getName(), callData, true);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, including after the call page pushed from btnCall
        // finishes, so the phone state for this bill is queried again each time.
        WorkUtil.getBillNoCallPhoneState(this, billNo.collect());
    }
}
