/*
 * A work order detail screen with five wired actions: the smart card list, the send-back form,
 * fetching the order, submitting, and calling the customer. initView registers the click handlers
 * and asks WorkUtil for the order's devices. onResume asks for the call state each time the screen
 * comes to the front. Each button builds its own DataCollection and either calls a WorkUtil helper
 * or opens another screen with pushViewController. Back and the left button close with
 * finish(false). onRefresh closes with finishWithRefresh and substitutes an empty collection when
 * it gets null.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.view.View;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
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
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.ClipTools;
import com.bralavio.sanwang.utils.Util;
import com.bralavio.sanwang.work.WorkUtil;

@SetContentView(R.layout.work_youxian_dianshi_kaitong)
public class WorkYouXian_DianShi_KaiTong extends Activity implements View.OnClickListener
{
    @BindView(R.id.acceptTime)
    private ESTextView accepttime;

    @BindView(R.id.billNo)
    private ESTextView billNo;

    @BindView(R.id.billType)
    private ESTextView billType;

    @BindView(R.id.billTypeName)
    private ESTextView billTypeName;

    @BindView(R.id.bookTimeStr)
    private ESTextView bookTimeStr;

    @BindView(R.id.cheapterminalNum)
    private ESTextView cheapterminalNum;

    @BindView(R.id.custName)
    private ESTextView custName;

    @BindView(R.id.detailAddr)
    private ESTextView detailaddr;

    @BindView(R.id.hometel)
    private ESTextView hometel;

    @BindView(R.id.mobil)
    private ESTextView mobil;

    @BindView(R.id.officetel)
    private ESTextView officetel;

    @BindView(R.id.othertel)
    private ESTextView othertel;

    @BindView(R.id.remark)
    private ESTextBox remark;

    @BindView(R.id.state)
    private ESHiddenFeild state;

    @BindView(R.id.terminalNum)
    private ESTextView terminalNum;

    @BindView(R.id.userCardID)
    private ESTextView userCardID;

    @BindView(R.id.rayid)
    private ESTextView rayid;

    @BindView(R.id.restypestr)
    private ESTextView restypestr;

    @BindView(R.id.twogrid)
    private ESTextView twogrid;

    @BindView(R.id.loadPage)
    private ESActionLoadPage loadPage;

    @BindView(R.id.btnBack)
    private ESButton btnBack;

    @BindView(R.id.btnZNK)
    private ESButton btnZNK;

    @BindView(R.id.btnSubmit)
    private ESButton btnSubmit;

    @BindView(R.id.btnBill)
    private ESButton btnBill;

    @BindView(R.id.btnCall)
    private ESButton btnCall;

    @BindView(R.id.btnUpdate)
    private ESButtonOpen btnUpdate;


    private String macAddress = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleText("工单详细信息");

        // Each clip text is read once, here, so a long-press copies the value the view showed when
        // onCreate ran, not any later update.
        ClipTools.addLongClickClip(userCardID, userCardID.getText().toString(), "用户证号", this);
        ClipTools.addLongClickClip(mobil, mobil.getText().toString(), "客户手机", this);
        ClipTools.addLongClickClip(hometel, hometel.getText().toString(), "住宅电话", this);
        ClipTools.addLongClickClip(officetel, officetel.getText().toString(), "办公电话", this);
        ClipTools.addLongClickClip(othertel, othertel.getText().toString(), "其它电话", this);
        ClipTools.addLongClickClip(rayid, rayid.getText().toString(), "光机编号", this);
    }

    @Override
    public void initView()
    {
        super.initView();
        // Click listeners are attached only after super.initView has run.
        btnSubmit.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnBill.setOnClickListener(this);
        btnZNK.setOnClickListener(this);
        btnCall.setOnClickListener(this);

        // The device lookup runs once per initView call and is keyed by the bill number's
        // collected data.
        WorkUtil.getOptDevices(this, billNo.collect());
    }

    @Override
    public void onRefresh(DataCollection data)
    {
        // A null result is replaced with an empty collection, so finishWithRefresh always receives
        // a non-null value.
        finishWithRefresh(data == null ? new DataCollection() : data);
    }

    @Override
    public void onBackPressed()
    {
        finish(false);
    }

    @Override
    public void onLeftClick()
    {
        finish(false);
    }

    @Override
    public void onClick(View v)
    {
        // The bill number and params are built on every click, but only the smart card and submit
        // buttons use params.
        String bNo = billNo.getText().toString();
        DataCollection params = new DataCollection();
        // Cases match view ids, and any id not listed falls to default and does nothing.
        switch(v.getId())
        {
            case R.id.btnZNK:
                // The smart card list is opened with the user card number under userno, plus the
                // bill number's collected data.
                params.add(new Data("userno", userCardID.getText().toString()));
                params.addAll(billNo.collect());
                pushViewController(ICCardList.class.getName(), params, true);
                break;
            case R.id.btnBack:
                // The send-back screen gets the collected data of bookTimeStr, custName,
                // userCardID and billNo, added in that order.
                DataCollection dc = new DataCollection();
                dc.addAll(bookTimeStr.collect());
                dc.addAll(custName.collect());
                dc.addAll(userCardID.collect());
                dc.addAll(billNo.collect());
                pushViewController(WorkYouXian_FanDan.class.getName(), dc, true);
                break;
            case R.id.btnBill:
                WorkUtil.getWork(this, billNo.collect());
                break;
            case R.id.btnSubmit:
                // Submit passes BillNo and OperNo. The screen it opens is the class that
                // WorkTypeList.workTypeWithWorkSubmit returns for the billType text, and its
                // getName() is what pushViewController receives.
                params.add(new Data("BillNo", bNo));
                params.add(new Data("OperNo", Users.getOperNo(this)));
                pushViewController(WorkTypeList.workTypeWithWorkSubmit(billType.getText().toString()).getName(), params, true);
                break;
            case R.id.btnCall:
                // The call payload is built the same way as on the reminder screen: name data, the
                // ForCall phone list, the address, and the bill number.
                DataCollection callData = custName.collect();
                callData.add(new Data("number", Util.getPhoneList(collect("ForCall"))));
                callData.addAll(detailaddr.collect());
                callData.addAll(billNo.collect());
                pushViewController(TelephoneCall.class.getName(), callData, true);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This runs on each resume, so the call state is requested again whenever this screen
        // comes back to the front, including after a pushed screen closes.
        WorkUtil.getBillNoCallPhoneState(this, billNo.collect());
    }


}
