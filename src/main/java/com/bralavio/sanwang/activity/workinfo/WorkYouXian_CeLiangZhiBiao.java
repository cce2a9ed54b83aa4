/*
 * A form of measurement text boxes that hands its values back to the screen that opened it.
 * Nothing here validates or transforms the entries. The left button asks for confirmation first,
 * while the right button does not. Both end by running collect("ForSave") and passing the result
 * to finishWithRefresh, which closes the screen with that data.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.view.View;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESAlert;
import com.raldato.widgets.ESTextBox;
import com.bralavio.sanwang.R;

@SetContentView(R.layout.work_youxian_celiangzhibiao)
public class WorkYouXian_CeLiangZhiBiao extends Activity
{
    /**
     * These text boxes are only bound by annotation, and no method below refers to any of them by
     * name.
     */
    @BindView(R.id.ber_rld)
    private ESTextBox ber_rld;

    @BindView(R.id.ber_yhd)
    private ESTextBox ber_yhd;

    @BindView(R.id.dp_rld)
    private ESTextBox dp_rld;

    @BindView(R.id.dp_yhd)
    private ESTextBox dp_yhd;

    @BindView(R.id.fxllsj)
    private ESTextBox fxllsj;

    @BindView(R.id.llsj_rld)
    private ESTextBox llsj_rld;

    @BindView(R.id.llsj_yhd)
    private ESTextBox llsj_yhd;

    @BindView(R.id.mer_rld)
    private ESTextBox mer_rld;

    @BindView(R.id.mer_yhd)
    private ESTextBox mer_yhd;

    @BindView(R.id.ptgjsjjsgl)
    private ESTextBox ptgjsjjsgl;

    @BindView(R.id.ptgjsjmerber)
    private ESTextBox ptgjsjmerber;

    @BindView(R.id.rld_rld)
    private ESTextBox rld_rld;

    @BindView(R.id.shygz_jsgl)
    private ESTextBox shygz_jsgl;

    @BindView(R.id.shygz_merber)
    private ESTextBox shygz_merber;

    @BindView(R.id.shygz_scdp)
    private ESTextBox shygz_scdp;

    @BindView(R.id.sx_rld)
    private ESTextBox sx_rld;

    @BindView(R.id.sx_yhd)
    private ESTextBox sx_yhd;

    @BindView(R.id.sxxsl)
    private ESTextBox sxxsl;

    @BindView(R.id.xx_rld)
    private ESTextBox xx_rld;

    @BindView(R.id.xx_yhd)
    private ESTextBox xx_yhd;

    @BindView(R.id.xzb)
    private ESTextBox xzb;

    @BindView(R.id.xzb_rld)
    private ESTextBox xzb_rld;

    @BindView(R.id.xzb_yhd)
    private ESTextBox xzb_yhd;

    @BindView(R.id.zsgr_rld)
    private ESTextBox zsgr_rld;

    @BindView(R.id.zsgr_yhd)
    private ESTextBox zsgr_yhd;

    @BindView(R.id.zxpd187mhzber)
    private ESTextBox zxpd187mhzber;

    @BindView(R.id.zxpd187mhzdp)
    private ESTextBox zxpd187mhzdp;

    @BindView(R.id.zxpd187mhzmer)
    private ESTextBox zxpd187mhzmer;

    @BindView(R.id.zxpd522mhzber)
    private ESTextBox zxpd522mhzber;

    @BindView(R.id.zxpd522mhzdp)
    private ESTextBox zxpd522mhzdp;

    @BindView(R.id.zxpd522mhzmer)
    private ESTextBox zxpd522mhzmer;

    @BindView(R.id.zxpd850mhzber)
    private ESTextBox zxpd850mhzber;

    @BindView(R.id.zxpd850mhzdp)
    private ESTextBox zxpd850mhzdp;

    @BindView(R.id.zxpd850mhzmer)
    private ESTextBox zxpd850mhzmer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleText("测量指标");
        // setRightText gives the title bar a right-hand button, and a tap on it is handled by
        // onRightClick.
        setRightText("保存");
    }

    @Override
    public void onLeftClick()
    {
        ESAlert alert = new ESAlert(this,"指标","请确认填写正确的指标！");
        alert.setOnAcceptButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Values are collected at the moment accept is pressed, not when the alert opens,
                // so the data reflects the boxes as they are then.
                DataCollection dc = collect("ForSave");
                finishWithRefresh(dc);
            }
        });
        alert.show();

    }

    @Override
    public void onRightClick()
    {
        // The base handler runs first, then the values are collected and returned without any
        // confirmation.
        super.onRightClick();
        DataCollection dc = collect("ForSave");
        finishWithRefresh(dc);
    }
    
}
