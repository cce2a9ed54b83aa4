/*
 * Loads bills page by page from a local stored procedure and shows them in a pull-to-refresh list,
 * filtered by operator, department, updated 0 and state 0. A pull down resets the start to 0 and
 * rebuilds the table, while a pull up asks for the rows after those already held. Both go through
 * receiveNewBillList, which also adds the search conditions last received by orderRefreshListener.
 * insert fills each fetched row with display fields, then a server lookup per bill replaces its
 * placeholder call state, writes it back with spBillInfoCallUpdate and asks the handler to redraw
 * the list.
 */
package com.bralavio.sanwang.activity.my.bill;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.activity.home.Main_TabHost_WorkList_Select;
import com.bralavio.sanwang.adapter.WorkListCallListAdapter;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.listener.OrderRefreshListener;
import com.bralavio.sanwang.listener.OrderRefreshListenerHandler;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.bralavio.sanwang.work.WorkUtil;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableRecyclerView;

/**
 * 工单列表
 */

@SetContentView(R.layout.main_tabhost_worklist)
public class NoWorkList extends Fragment implements OrderRefreshListener {
    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    private PullToRefreshLayout refreshLayout;
    /**
     * The single table the adapter shows. A refresh clears it and load-more appends to it; it is
     * only assigned in bindListView.
     */
    private DataTable dataTable;
    /**
     * Created on the first first-page load and reused after that.
     */
    private WorkListCallListAdapter adapter;

    public int pageNumStart; // 记录起始位置
    private Boolean isPulldown = true; // true 为下拉刷新，false 为加载更多
    private int count = 0;
    private DataCollection conditions; // 工单查询的条件 (billtype, createtime)

    public NoWorkList() {

    }

    /**
     * Message 1 is sent after a bill's call-state lookup has updated its row, and it redraws the
     * list; other message codes do nothing here.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registers this fragment with OrderRefreshListenerHandler so it can receive
        // orderRefreshListener calls.
        OrderRefreshListenerHandler.add(this);
        setUINavigationBarVisibility(View.GONE);
        bindListView();
        setTitleText("未提工单");
        return this.getRootView();
    }

    @Override
    public void orderRefreshListener(int operation, DataCollection operationResult) {
        // 工单查询 of this tab (0): its conditions stay for the reloads that follow
        if (operation == 0) {
            conditions = operationResult;
            // autoRefresh takes the pull-down path, so the search reloads from the first page with
            // the new conditions.
            refreshLayout.autoRefresh();
        }
    }

    private void bindListView() {
        dataTable = new DataTable();
        //实现下拉刷新监听
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The work is posted with zero delay, so it runs on a later pass of the main
                // looper instead of inside the pull callback.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A pull down starts over: offset 0, replace mode and an empty table
                        // before the query runs.
                        pageNumStart = 0;
                        isPulldown = true;
                        dataTable.clear();
                        receiveNewBillList();
                    }
                };
                handler.sendEmptyMessageDelayed(0, 0);

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The next page starts after the rows already loaded (the adapter's table):
                        // with 20 rows loaded, pageNumStart becomes 20.
                        pageNumStart = dataTable.size();
                        isPulldown = false;
                        receiveNewBillList();
                    }
                };
                handler.sendEmptyMessageDelayed(0, 0);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // The first load is started as a pull down, and because pageNumStart is 0 that load
        // creates the adapter.
        refreshLayout.autoRefresh();
    }

    /**
     * Builds the query parameters, runs spBillInfoCallList through CatvApplication.DB, which
     * returns its table directly, then enriches the rows and appends them. A first page
     * (pageNumStart 0) installs the adapter and ends the pull-down indicator; any later page only
     * notifies the adapter and ends the load-more indicator.
     */
    public void receiveNewBillList() {

        try {

            DataCollection dataCollection = new DataCollection();
            // The offset is sent as text, for example "20" when 20 rows are already loaded.
            dataCollection.add(new Data("pageNumStart", String.valueOf(pageNumStart)));
            dataCollection.add(new Data("operid", Users.getOperNo(this.getContext())));
            dataCollection.add(new Data("updated", "0"));
            dataCollection.add(new Data("state", "0"));
            dataCollection.add(new Data("deptID", Users.getDeptID(getActivity())));
            // Conditions from the last search come after the fixed filters and stay in use until
            // another search replaces them.
            if (conditions != null) {
                dataCollection.addAll(conditions);
            }
            // For a pull down the table is cleared again here; for load-more the old rows stay and
            // the new page is appended after them.
            if (isPulldown == true) {
                dataTable.clear();
            }
            DataTable dataTables;
            // The table comes back as the return value, so the query runs on the calling thread,
            // which is the main looper when reached through the pull handlers.
            dataTables = CatvApplication.DB.executeTable("spBillInfoCallList", dataCollection);
            dataTable.addAll(insert(dataTables));
            if (pageNumStart == 0) {
                if (adapter == null) {
                    adapter = new WorkListCallListAdapter(NoWorkList.this, 1);
                }
                adapter.setData(dataTable);
                recyclerView.setAdapter(adapter);
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                adapter.notifyDataSetChanged();
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

        } catch (Exception e) {
            // The indicator that matches the page is still closed, so a failed query does not
            // leave the list loading. String.valueOf turns a null message into the text null.
            Log.e("下载工单错误", String.valueOf(e.getMessage()));
            if (pageNumStart == 0) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }
    }

    /**
     * Fills every fetched row in place and returns the same table. For a combined bill (iscombill
     * 1), billNo is copied to combillno and its child info is loaded. Then each row gets fixed
     * display fields, the operator's params, a placeholder call state (restype 1, 正在获取...) and a
     * call-state lookup.
     */
    private DataTable insert(DataTable dataTable) {
        count = 0;
        for (DataCollection dataCollection : dataTable) {

            if (dataCollection.get("iscombill").getIntValue() == 1){
                dataCollection.add(new Data("combillno", dataCollection.get("billNo").getStringValue()));
                WorkUtil.get_YiTi_ChildWorkInfo(getActivity(),dataCollection,false);
            }
            dataCollection.add(new Data("billed", 0));//是否有电子工单
            dataCollection.add(new Data("billtypename", dataCollection.get("Bussdesc").getValue()));
            dataCollection.add(new Data("state", 1));
            dataCollection.addAll(Users.getParams(getActivity()));
            dataCollection.add(new Data("restype", 1));
            dataCollection.add(new Data("restypestr","正在获取..."));
            // One lookup is started per row, so a page of 20 rows starts 20 server tasks.
            getBillNoCallPhoneState(dataCollection,dataTable);
        }
        return dataTable;
    }

    /**
     *
     * @param dataCollection  返回主要详情的dataCollection
     * @param dataTable    返回明细列表
     */
    private void getBillNoCallPhoneState(final DataCollection dataCollection, final DataTable dataTable) {
        try {
            final DataCollection params = new DataCollection();
            params.add(dataCollection.get("billno"));
            if (dataCollection.get("restype").getIntValue() >0){
                new AsyncTaskServer(getActivity(), params, ActionType.es工单拨号状态, true) {
                    @Override
                    public void onSuccess(DataTable dataTable) {
                        // This dataTable is the server's answer, not the page table held by the
                        // fragment.
                        if (dataTable != null){
                            DataCollection dc = dataTable.getFirst();
                            dataCollection.get("restype").setValue(dc.get("restype").getIntValue());
                            dataCollection.get("restypestr").setValue(dc.get("restypestr").getStringValue());
                            dataCollection.add(params.get("billno"));
                            CatvApplication.DB.execute("spBillInfoCallUpdate", dataCollection);
                        }
                        handler.sendEmptyMessageAtTime(1,500);
                    }

                    @Override
                    public void onFail(int state, String message) throws Exception {
                        Log.e("失败",message);

                    }
                }.execute();
            }

        } catch (Exception e2) {
        }
    }

    @Override
    public void onRightClick() {
        // The right button opens Main_TabHost_WorkList_Select with state 1.
        DataCollection dc = new DataCollection();
        dc.add(new Data("state", 1));
        this.pushViewController(Main_TabHost_WorkList_Select.class.getName(), dc, true);
    }

}
