/*
 * A work order detail screen with three actions: calling the customer, fetching the order, and
 * submitting the result. Each action builds a DataCollection from bound views and passes it either
 * to a WorkUtil helper or to another screen through pushViewController. Back and the left button
 * close the screen with finish(false). onRefresh instead closes it with finishWithRefresh,
 * forwarding the data it receives.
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
import com.raldato.widgets.ESHiddenFeild;
import com.raldato.widgets.ESRadioGroup;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.call.TelephoneCall;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.ClipTools;
import com.bralavio.sanwang.utils.Util;
import com.bralavio.sanwang.work.WorkUtil;

@SetContentView(R.layout.work_youxian_cuianzhuang)
public class WorkYouXian_CuiAnZhuang extends Activity implements View.OnClickListener
{
    @BindView(R.id.acceptTime)
    private ESTextView accepttime;

    @BindView(R.id.billNo)
    private ESTextView billNo;

    @BindView(R.id.bussdesc)
    private ESTextView bussdesc;

    @BindView(R.id.custName)
    private ESTextView custName;

    @BindView(R.id.custreflect)
    private ESTextBox custreflect;

    @BindView(R.id.detailAddr)
    private ESTextView detailaddr;

    @BindView(R.id.loadPage)
    private ESActionLoadPage loadPage;

    @BindView(R.id.mobil)
    private ESTextView mobil;

    @BindView(R.id.otherDesc)
    private ESTextBox otherDesc;

    @BindView(R.id.remark)
    private ESTextBox remark;

    @BindView(R.id.userCardID)
    private ESTextView userCardID;

    @BindView(R.id.workResult)
    private ESRadioGroup workResult;

    @BindView(R.id.btnCall)
    private ESButton btnCall;

    @BindView(R.id.btnBill)
    private ESButton btnBill;

    @BindView(R.id.btnSubmit)
    private ESButton btnSubmit;

    @BindView(R.id.state)
    private ESHiddenFeild state;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleText("催安装");

        btnCall.setOnClickListener(this);
        btnBill.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // The text to copy is read once, here, so a long-press copies whatever the view showed
        // when onCreate ran, not any later update.
        ClipTools.addLongClickClip(userCardID, userCardID.getText().toString(), "用户证号", this);
        ClipTools.addLongClickClip(mobil, mobil.getText().toString(), "手机号", this);
    }

    @Override
    public void onRefresh(DataCollection data)
    {
        // Any data delivered through onRefresh closes this screen and forwards that data as its
        // result.
        finishWithRefresh(data);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes through finish(false), unlike onRefresh, which goes through
        // finishWithRefresh with data.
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
        switch(v.getId())
        {
            case R.id.btnCall:
                // The call screen gets the customer name data, a phone list built by
                // Util.getPhoneList from the ForCall group, the address, and the bill number.
                DataCollection dc = custName.collect();
                dc.add(new Data("number", Util.getPhoneList(collect("ForCall"))));
                dc.addAll(detailaddr.collect());
                dc.addAll(billNo.collect());
                pushViewController(TelephoneCall.class.getName(), dc, true);
                break;
            case R.id.btnBill:
                WorkUtil.getWork(this, billNo.collect());
                // state is set before initStateControlWithView runs, so that call sees the new
                // value.
                state.setText("1");
                initStateControlWithView();
                break;
            case R.id.btnSubmit:
                // The ForSave fields are joined with the current user's params from Users before
                // the submit.
                DataCollection data = collect("ForSave");
                data.addAll(Users.getParams(this));
                WorkUtil.submitWork(this, data);
                break;
        }
    }


}
