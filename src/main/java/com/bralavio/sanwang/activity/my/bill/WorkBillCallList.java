/*
 * Shows call-log entries whose numbers belong to the bill passed in, queried with the date picked,
 * and uploads them under that bill. A refresh first asks spBillPhoneList through NSXAsyncTaskSQL
 * for the bill's phone numbers, then starts a call-log query with the chosen date as a time value.
 * The answer arrives in onCallsFetched, which keeps only calls to those numbers and appends them
 * to dataTable, the table the adapter shows. Picking a date only changes its text; the list
 * reloads when btnDate is pressed. The right button saves each kept call with CallLogUpload.
 */
package com.bralavio.sanwang.activity.my.bill;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import com.android.dialer.calllog.CallLogQueryHandler;
import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DataIndexer;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESDateTimePicker;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.adapter.MyCallTelPhoneListAdapter;
import com.bralavio.sanwang.phoneservice.CallLogUpload;
import com.bralavio.sanwang.utils.DateUtil;
import com.bralavio.sanwang.utils.NSXAsyncTaskSQL;
import com.bralavio.sanwang.utils.PermisstionUtil;
import com.bralavio.sanwang.utils.Util;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableRecyclerView;

import java.util.LinkedList;
import java.util.List;

@SetContentView(R.layout.work_bill_call_list)
public class WorkBillCallList extends Activity implements CallLogQueryHandler.Listener, View.OnClickListener {

    private CallLogQueryHandler mCallLogQueryHandler;
    private DataIndexer dataIndexer;
    private DataTable dataTable;
    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    private PullToRefreshLayout refreshLayout;
    @BindView(R.id.date)
    private ESTextView date;
    @BindView(R.id.btnDate)
    private Button btnDate;

    private MyCallTelPhoneListAdapter adapter;
    private ESDateTimePicker dateTimePicker;
    /**
     * Numbers returned for the bill; null until the first spBillPhoneList answer arrives.
     */
    private String[] phoneList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitleText("通话记录详情");
        this.setRightText("上传");
        date.setText(DateTimeHelper.getToday());
        date.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        PermisstionUtil.requestPermissionOfPhone(this, new PermisstionUtil.OnPermissionResult() {
            @Override
            public void onSuccess(int reqCode) {
                ToastHelper.toastShow(WorkBillCallList.this, "权限请求成功");
            }

            @Override
            public void onFail(int reqCode) {
                ToastHelper.toastShow(WorkBillCallList.this, "权限请求失败");
            }
        });
        // The call-log handler is created before bindListView, because its autoRefresh leads to
        // bindCallList, which uses the handler.
        initCallLogHandler();
        bindListView();
    }

    private void initCallLogHandler() {
        try {
            dataIndexer = new DataIndexer();
            dataTable = new DataTable();
            ContentResolver mContentResolver = this.getContentResolver();
            // The activity is passed both as context and as the listener that receives the query
            // results.
            this.mCallLogQueryHandler = new CallLogQueryHandler(this, mContentResolver, this, -1);
        } catch (Exception e) {
        }
    }

    private void bindListView() {
        // This new table replaces the one made in initCallLogHandler and is the table later given
        // to the adapter.
        dataTable = new DataTable();
        //实现下拉刷新监听
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                    // Rows of the previous fetch are cleared before the new one, since
                    // onCallsFetched only appends.
                    dataTable.clear();
                    bindCallList();
                    }
                };
                handler.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more posts a message whose handler does nothing, so pulling up loads no
                // further rows.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                    }
                };
                handler.sendEmptyMessageDelayed(0, 0);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        refreshLayout.autoRefresh();
    }

    private void bindCallList() {
        try {
            // The parameters this activity was opened with are passed to the procedure.
            new NSXAsyncTaskSQL(this, "spBillPhoneList",getReceiveDataParams()) {

                @Override
                public void onSuccess(DataTable table) throws Exception {
                    // The numbers are read from the first returned row only.
                    phoneList = Util.getPhoneList(table.get(0));
                   // The yyyy-MM-dd text of the date view is turned into a long by DateUtil and
                   // passed on as text.
                   String time =  DateUtil.convertTimeToLong(date.getText().toString()).toString();

                    // The calls arrive later in onCallsFetched, so the adapter is set here while
                    // the table is still empty for this refresh.
                    mCallLogQueryHandler.fetchCalls("",time,-1, 0L);
                    // The adapter wraps the same dataTable object, so rows appended later show
                    // after a notify.
                    if (adapter == null) {
                        adapter = new MyCallTelPhoneListAdapter(WorkBillCallList.this, dataTable);
                    }
                    recyclerView.setAdapter(adapter);
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

                @Override
                public void onFail() throws Exception {
                    // The table was already cleared before this fetch, so after a failure the list
                    // shows nothing.
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                }
            }.execute();
        } catch (Exception e) {
            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onRightClick() {
        ToastHelper.toastShow(this, "正在上传工单通话记录");
        ESProgressDialog esProgressDialog = new ESProgressDialog(this, "正在上传工单通话记录");
        try {
            super.onRightClick();
            esProgressDialog.show();
            // The bill number comes from the parameters this activity was opened with.
            String billNo = this.getReceiveDataParams().get("billno").getStringValue();

                for (DataCollection dc:dataTable){
                    CallLogUpload callLogUpload = new CallLogUpload();
                    // Each shown row is saved with its number, its raw date stamp, that stamp
                    // formatted by Util.stampToDate, and its duration.
                    callLogUpload.save(billNo,dc.get("number").getStringValue(),
                            dc.get("date").getStringValue(), Util.stampToDate(dc.get("date").getStringValue())
                            , dc.get("duration").getIntValue());

                }
            ToastHelper.toastShow(this, "完成上传工单通话记录");

        } catch (Exception ex) {
            // A save that threw ends the upload; the calls after it are not sent.
            ToastHelper.toastShow(this, "上传工单通话记录失败");
        }finally {
            // The dismissal runs even when a save threw.
            esProgressDialog.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date:
                if (dateTimePicker == null) {
                    // The picker is built once with its time part hidden, so the date text keeps
                    // the yyyy-MM-dd form that bindCallList parses.
                    dateTimePicker = new ESDateTimePicker(this, "");
                    dateTimePicker.getTimePicker().setVisibility(View.GONE);
                    dateTimePicker.setDateTimeFormat("yyyy-MM-dd");
                }
                dateTimePicker.dateTimePickDialog(date);
                break;
            case R.id.btnDate:
                // Reloads the list using the date now shown in the text view.
                refreshLayout.autoRefresh();
                break;
        }
    }

    @Override
    public boolean onCallsFetched(Cursor cursor) {

        if (cursor != null){
            dataIndexer.loadDataSource(cursor);
            DataTable dt =  dataIndexer.getAllData();
            DataTable dataTableTemp = new DataTable();
            List<String> list = new LinkedList<>();
            for (String pl:phoneList){
                if (!list.contains(pl)){
                    for (DataCollection dc:dt){
                        if (dc.get("number").getStringValue().equals(pl))
                            dataTableTemp.add(dc);
                    }
                    list.add(pl);
                }
            }
            dataTable.addAll(dataTableTemp);
            // The query answers after the adapter was set, so the list is told of the new rows.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return false;
    }

    /**
     * Missed-call and voicemail results from the handler are not used by this screen.
     */
    @Override
    public void onMissedCallsUnreadCountFetched(Cursor cursor) {

    }

    @Override
    public void onVoicemailStatusFetched(Cursor cursor) {

    }

    @Override
    public void onVoicemailUnreadCountFetched(Cursor cursor) {

    }
}
