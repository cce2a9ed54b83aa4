/*
 * Lists the child work bills of a combined bill, page by page, with pull-to-refresh. The received
 * "billed" value picks which download action is used. insert adjusts each page's rows in place and
 * starts one dial-state request per row. Each dial-state response writes restype and restypestr
 * into its row object, which is already in dataTable, then posts message 1 so the handler
 * refreshes the adapter. The screen registers with OrderRefreshListenerHandler, but its callback
 * does nothing.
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
import com.raldato.widgets.ESProgressDialog;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.activity.home.Main_TabHost_WorkList_Select;
import com.bralavio.sanwang.adapter.WorkListCallListAdapter;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.listener.OrderRefreshListener;
import com.bralavio.sanwang.listener.OrderRefreshListenerHandler;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableRecyclerView;

@SetContentView(R.layout.main_tabhost_worklist)
public class WorkFuHeList extends Activity implements OrderRefreshListener {

    @BindView(R.id.refreshLayout)
    private PullToRefreshLayout refreshLayout;

    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;

    private WorkListCallListAdapter adapter;
    private DataTable dataTable;
    public int pageNumStart;

    /**
     * Message 1 is posted by each dial-state response. It needs adapter to exist, which the first
     * page's onSuccess provides.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * True for a pull-down refresh, where the response replaces the rows. False for load-more,
     * where it appends.
     */
    private Boolean isPulldown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for order refresh events, which orderRefreshListener below receives without
        // acting on them.
        OrderRefreshListenerHandler.add(this);

        this.bindListView();
        setTitleText("复合工单");
    }

    private void bindListView() {

        this.dataTable = new DataTable();
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            // 刷新
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Zero-delay posting runs the reload later on the main thread, after the pull
                // callback returns.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pageNumStart = 0;
                        isPulldown = true;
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

        refreshLayout.autoRefresh();
    }

    /**
     * The returned table is always the new empty one. Loaded rows reach dataTable only when the
     * asynchronous response arrives.
     */
    public DataTable receiveNewBillList() {
        DataTable table = new DataTable();
        try {
            // A new dialog is shown for each request and dismissed in both onSuccess and onFail.
            final ESProgressDialog progressDialog = new ESProgressDialog(this, "正在提取子工单");
            progressDialog.show();

            String action = ActionType.es可提子工单下载;
            // A billed value of 1 selects es可回子工单下载; any other value keeps es可提子工单下载. If "billed"
            // is absent, the outer catch shows the failure toast.
            if (getReceiveDataParams().get("billed").getIntValue() == 1) {
                action = ActionType.es可回子工单下载;
            }
            // The received combillno and billed with the page start of this request.
            DataCollection params = new DataCollection();
            params.addAll(getReceiveDataParams());
            params.add(new Data("pageNumStart", String.valueOf(pageNumStart)));
            new AsyncTaskServer(this, params, action, true) {
                @Override
                public void onSuccess(DataTable dt) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    try {

                        if (isPulldown) {
                            dataTable.clear();
                        }

                        // insert changes the rows of dt in place and returns dt itself, so the
                        // appended rows are the ones the dial-state responses update later.
                        dataTable.addAll(insert(dt));

                        // Page offset 0 installs the adapter on dataTable. A later page only
                        // notifies it, because the adapter already holds the same table.
                        if (pageNumStart == 0) {
                            if (adapter == null) {
                                adapter = new WorkListCallListAdapter(WorkFuHeList.this, 1);
                            }

                            adapter.setData(dataTable);
                            recyclerView.setAdapter(adapter);

                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            adapter.notifyDataSetChanged();

                            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }

                    } catch (Exception e) {
                        // Any exception while handling the response ends with this toast and
                        // closes the refresh indicator.
                        Toast.makeText(WorkFuHeList.this, "暂无问题工单！", Toast.LENGTH_LONG).show();
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }

                @Override
                public void onFail(int preCode, String msg) throws Exception {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // On failure the rows stay; only the indicator that matches the request is
                    // closed, and the server message is shown.
                    if (pageNumStart == 0) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    Toast.makeText(WorkFuHeList.this, msg, Toast.LENGTH_SHORT).show();
                }
            }.execute();
        } catch (Exception e) {
            Toast.makeText(this, "提取子工单信息失败", Toast.LENGTH_SHORT).show();
        }
        return table;
    }

    private int count = 0;

    /**
     * Each row needs "iscombill", "Bussdesc" and "billno". The row is marked as not a combined
     * bill, given a display type name, state 1 and the user params, and set to restype 1 with a
     * placeholder text until its dial state arrives. A page of 10 rows starts 10 dial-state
     * requests.
     */
    private DataTable insert(DataTable dt) {
        count = 0;

        for (DataCollection dataCollection : dt) {
            dataCollection.get("iscombill").setValue(0);
            // billtypename takes the raw value of Bussdesc, whatever its type.
            dataCollection.add(new Data("billtypename", dataCollection.get("Bussdesc").getValue()));
            dataCollection.add(new Data("state", 1));
            dataCollection.addAll(Users.getParams(this));
            dataCollection.add(new Data("restype", 1));
            dataCollection.add(new Data("restypestr", "正在获取..."));
            getBillNoCallPhoneState(dataCollection,dt);
        }
        return dt;
    }

    private void getBillNoCallPhoneState(final DataCollection params,final DataTable table){
        try {
            DataCollection billNoParams = new DataCollection();
            billNoParams.add(params.get("billno"));
            new AsyncTaskServer(this, billNoParams, ActionType.es工单拨号状态, true) {
                @Override
                public void onSuccess(DataTable result) {
                    // A null result leaves the placeholder restype and restypestr in the row.
                    if (result != null){
                        DataCollection first = result.getFirst();
                        // The row object changed here is the one held in dataTable, so the next
                        // adapter refresh shows the new state.
                        params.get("restype").setValue(first.get("restype").getIntValue());
                        params.get("restypestr").setValue(first.get("restypestr").getStringValue());
                    }
                    // Each response posts message 1 to the handler above, so the list is redrawn
                    // once per row.
                    handler.sendEmptyMessageAtTime(1, 500);
                }

                @Override
                public void onFail(int code, String msg) throws Exception {
                    Log.e("失败",msg);
                }
            }.execute();
        } catch (Exception e) {
        }
    }
    @Override
    public void onRightClick() {
        DataCollection params = new DataCollection();
        // Opens Main_TabHost_WorkList_Select with state 1.
        params.add(new Data("state", 1));
        pushViewController(Main_TabHost_WorkList_Select.class.getName(), params, true);
    }

    @Override
    public void orderRefreshListener(int operation, DataCollection operationResult) {

    }
}
