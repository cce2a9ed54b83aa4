/*
 * Shows one work bill's call records: first it fetches the bill's dial state by billno and hands
 * the first row to release, then it loads pages of call records with pull-to-refresh. Each server
 * page is appended to dataTable. After each page, local records from spSendMessageCallList are
 * merged in by insert, skipping any whose callphone is already listed. pageNumStart and
 * isPulldown, both set in the pull callbacks, decide whether a response starts a new list or
 * extends the current one. onResume starts another refresh from the first page.
 */
package com.bralavio.sanwang.activity.my.bill;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.adapter.WorkBillCallListAdapter;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableRecyclerView;

import java.util.Iterator;

@SetContentView(R.layout.work_bill_info)
public class WorkBillInfo extends Activity {

    @BindView(R.id.detailAddr)
    private ESTextView detailaddr;

    @BindView(R.id.userCardID)
    private ESTextView userCardID;

    @BindView(R.id.custName)
    private ESTextView custName;

    @BindView(R.id.billTypeName)
    private ESTextView billTypeName;

    @BindView(R.id.acceptTime)
    private ESTextView acceptTime;

    @BindView(R.id.restypestr)
    private ESTextView restypestr;

    @BindView(R.id.refreshLayout)
    private PullToRefreshLayout refreshLayout;

    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;

    /**
     * Created on the first page load and then kept; later loads reuse it with the same dataTable.
     */
    private WorkBillCallListAdapter adapter;
    /**
     * The rows shown in the list. The adapter holds this same table, so changes only need a
     * notifyDataSetChanged.
     */
    private DataTable dataTable;
    /**
     * True for a pull-down refresh, where a response replaces the rows. False for load-more, where
     * it appends.
     */
    private Boolean isPulldown = true;
    /**
     * The offset sent as "pageNumStart". 0 means the first page; otherwise it is the number of
     * rows already listed.
     */
    public int pageNumStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before bindListView. Only the "billno" item of the received params goes into
        // the request.
        getBillNoCallPhoneState(getReceiveDataParams());
        bindListView();
        setTitleText("通话记录详情");
        setRightText("手动上传");
    }

    private void getBillNoCallPhoneState(DataCollection params){
        try {
            DataCollection billNoParams = new DataCollection();
            billNoParams.add(getReceiveDataParams().get("billno"));
            new AsyncTaskServer(this, billNoParams, ActionType.es工单拨号状态, true) {
                @Override
                public void onSuccess(DataTable result) {
                    // A null or empty result leaves the screen unchanged. Only the first row is
                    // used.
                    if (result != null && result.size() > 0) {
                        DataCollection first =  result.get(0);
                        WorkBillInfo.this.release(first);
                    }
                }

                @Override
                public void onFail(int code, String msg) throws Exception {
                    Log.e("失败",msg);
                }
            }.execute();
        } catch (Exception e) {
        }
    }
    private void bindListView(){

        this.dataTable = new DataTable();
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            // 刷新
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Posting with zero delay runs the reload on a later pass of the main thread's
                // queue, after the pull callback has returned.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pageNumStart = 0;
                        isPulldown = true;
                        // The rows are also cleared in onSuccess while isPulldown is true, so a
                        // refresh never keeps old rows.
                        dataTable.clear();
                        receiveNewBillList();
                    }
                }.sendEmptyMessageDelayed(0, 0);
            }

            // 加载
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The next page starts after the rows already loaded (the adapter's table).
                        // For example, with 20 rows listed the request starts at 20.
                        pageNumStart = dataTable.size();
                        isPulldown = false;
                        receiveNewBillList();
                    }
                }.sendEmptyMessageDelayed(0, 0);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);

        // Starts the first refresh through the pull listener set above, so the first page loads
        // with pageNumStart 0.
        refreshLayout.autoRefresh();
    }

    public void receiveNewBillList(){
        try {
            // The received row with the page start of this request.
            DataCollection params = new DataCollection();
            // Every received item goes to the server, with the page offset added after them.
            params.addAll(getReceiveDataParams());
            params.add(new Data("pageNumStart", String.valueOf(pageNumStart)));
            new AsyncTaskServer(this,params,ActionType.es工单通话上传记录,false) {
                @Override
                public void onSuccess(DataTable dt) {
                    try {

                        if (isPulldown) {
                            dataTable.clear();
                        }

                        // The server page is appended before the local merge, so insert can
                        // compare against these rows.
                        dataTable.addAll(dt);

                        // The local query uses the received params, not the page offset, so each
                        // page merges the same local records again. insert's callphone check keeps
                        // those already listed from being added twice.
                        DataTable callTable = CatvApplication.DB.executeTable("spSendMessageCallList",getReceiveDataParams());
                        insert(callTable);

                        // For example, the first load sends 0 and installs the adapter. A
                        // load-more after 20 rows sends 20 and only notifies the adapter.
                        if (pageNumStart == 0) {
                            if (adapter == null) {
                                adapter = new WorkBillCallListAdapter(WorkBillInfo.this, 1);
                            }

                            adapter.setData(dataTable);
                            recyclerView.setAdapter(adapter);

                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            adapter.notifyDataSetChanged();

                            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }

                    } catch (Exception e) {
                        // Any exception while handling the response shows this toast and closes
                        // the refresh indicator.
                        Toast.makeText(WorkBillInfo.this, "暂无问题工单！", Toast.LENGTH_LONG).show();
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }

                @Override
                public void onFail(int preCode, String msg) throws Exception {
                    // On failure only the refresh or load-more indicator is closed, and the listed
                    // rows stay.
                    if (pageNumStart == 0) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }.execute();
        }catch(Exception e){
            Log.e("下载工单错误",e.getMessage());
        }
    }
    /**
     * Adds each local record whose callphone no listed row has; with an empty table every record
     * is added. Each row must have a "callphone" value.
     */
    private void insert(DataTable result){
        if (result != null){
            for (DataCollection dataCollection : result) {
                // A record counts as new until some listed row has the same callphone. For
                // example, with listed A and B and local B and C, only C is appended. Records
                // added earlier in this loop are compared too, so a callphone repeated in the
                // local table is added once.
                boolean isNew = true;
                Iterator<DataCollection> iterator = dataTable.iterator();
                // Scans until the first record with the same call phone
                while(iterator.hasNext()){

                    DataCollection next = iterator.next();

                    String callphone = next.get("callphone").getStringValue();
                    String newCallphone = dataCollection.get("callphone").getStringValue();
                    if(callphone.equals(newCallphone)){
                        isNew = false;
                        break;
                    }
                }
                if(isNew == true){
                    dataTable.add(dataCollection);
                }

            }
        }
    }
    @Override
    public void onRightClick() {
        DataCollection params = new DataCollection();
        params.add(getReceiveDataParams().get("billno"));
        // Opens WorkBillCallList with the received params passed through unchanged.
        pushViewController(WorkBillCallList.class.getName(),getReceiveDataParams(),true);
    }

    @Override
    public void onResume() {
        // Each return to the foreground reloads from page offset 0.
        super.onResume();
        try {
            // The null check guards the case where the layout was not bound.
            if (refreshLayout != null)
                refreshLayout.autoRefresh();
        } catch (Exception e) {
            Log.e("异常：", e.getMessage());
        }
    }
}
