/*
 * Gathers work-order search conditions (order type, creation date and a hidden search-state
 * number) and hands them to OrderRefreshListenerHandler before closing. names and values are
 * parallel arrays bound to the billtype spinner: position i shows names[i] and submits values[i].
 * The first entry, "所有工单", maps to the empty string, and each other entry maps to
 * WorkTypeList.joinQuoted of one type list. The date field starts at today and opens a picker when
 * tapped. OK collects the screen's fields with collect("ForSave") and passes them on together with
 * searchState parsed as an int.
 */
package com.bralavio.sanwang.activity.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESDateTimePicker;
import com.raldato.widgets.ESHiddenFeild;
import com.raldato.widgets.ESSpinner;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.adapter.WorkTypeList;
import com.bralavio.sanwang.listener.OrderRefreshListenerHandler;

/**
 * 工单查询
 */
@SetContentView(R.layout.work_search)
public class WorkSearch extends Activity implements View.OnClickListener{
    @BindView(R.id.btnOK)
    private Button btnOK;

    @BindView(R.id.billtype)
    private ESSpinner billtype;
    @BindView(R.id.createtime)
    private ESTextView createtime;
    @BindView(R.id.searchState)
    private ESHiddenFeild searchState;

    /**
     * Both arrays have 16 entries in the same order; a new type must be added at the same position
     * in both, or labels will submit the wrong value.
     */
    private String[] names = {"所有工单","有线维修","有线装机","有线移机",
            "有线一体机", "有线开通", "宽带郊区维修","宽带市区维修", "宽带装机", "宽带移机", "宽带开通", "三网维修", "三网装机",
            "三网移机", "复合工单", "催单" };

    private String[] values = {"", WorkTypeList.joinQuoted(WorkTypeList.YOUXIAN_WEIXIU_BILLTYPE), WorkTypeList.joinQuoted(WorkTypeList.YOUXIAN_ZHUANGJI_BILLTYPE), WorkTypeList.joinQuoted(WorkTypeList.YOUXIAN_YIJI_BILLTYPE),
                WorkTypeList.joinQuoted(WorkTypeList.YOUXIAN_YITIJI_BILLTYPE), WorkTypeList.joinQuoted(WorkTypeList.YOUXIAN_KAITONG_BILLTYPE), WorkTypeList.joinQuoted(WorkTypeList.KUANDAI_JIAOQU_WEIXIU_BILLTYPE), WorkTypeList.joinQuoted(WorkTypeList.KUANDAI_SHIQU_WEIXIU_BILLTYPE),
                WorkTypeList.joinQuoted(WorkTypeList.KUANDAI_ZHUANGJI_BILLTYPE), WorkTypeList.joinQuoted(WorkTypeList.KUANDAI_YIJI_BILLTYPE), WorkTypeList.joinQuoted(WorkTypeList.KUANDAI_KAITONG_BILLTYPE),
                WorkTypeList.joinQuoted(WorkTypeList.SANWANG_WEIXIU_BILLTYPE), WorkTypeList.joinQuoted(WorkTypeList.SANWANG_ZHUANGJI_BILLTYPE), WorkTypeList.joinQuoted(WorkTypeList.SANWANG_YIJI_BILLTYPE)
                , WorkTypeList.joinQuoted(WorkTypeList.FUHE_BILLTYPE), WorkTypeList.joinQuoted(WorkTypeList.CUIANZHUANG_BILLTYPE)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("工单查询");
        billtype.bind(names,values,this);
        createtime.setText(DateTimeHelper.getToday());
        createtime.setOnClickListener(this);
        btnOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.createtime:
                //隐藏日期选择器中的第一个子视图
                ESDateTimePicker dtpkr = new ESDateTimePicker(WorkSearch.this,"");
                // Hides the first view found two levels down in the picker's first child. The
                // casts assume both of those levels are ViewGroups.
                if (dtpkr.getDatePicker() != null) {
                    ViewGroup tabLayout = (ViewGroup) dtpkr.getDatePicker()
                            .getChildAt(0);
                    ViewGroup weekLinearLayout = (ViewGroup) tabLayout
                            .getChildAt(0);
                    View weekView = weekLinearLayout.getChildAt(0);
                    weekView.setVisibility(View.GONE);
                }
                // The picker writes the chosen date back into createtime.
                dtpkr.dateTimePickDialog(createtime);

                break;
            case R.id.btnOK:
                //通过当前列表生成查询条件
                DataCollection receiveDataConditons = collect("ForSave");
                // parseInt throws if searchState is empty or not a number, and then finish is
                // never reached, so the hidden field must hold an integer.
                OrderRefreshListenerHandler.iteration(Integer.parseInt(searchState.getText().toString())
                        ,receiveDataConditons);
                finish();
                break;

        }
    }
}
