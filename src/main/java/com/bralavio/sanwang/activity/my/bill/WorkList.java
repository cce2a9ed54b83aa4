/*
 * A tab that lists uploaded work bills from the local database table spBillInfoCallList, paged by
 * pageNumStart, for the current operator and department. The optional conditions sent by an order
 * refresh event narrow the query. Every fetched row gets display fields and defaults in insert. A
 * combined bill is also passed to WorkUtil.get_YiTi_ChildWorkInfo. Each row with a positive
 * restype then requests its dial state from the server, stores the answer with
 * spBillInfoCallUpdate and posts message 1, which makes the handler redraw the list.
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

@SetContentView(R.layout.main_tabhost_worklist)
public class WorkList extends Fragment implements OrderRefreshListener {

    @BindView(R.id.refreshLayout)
    private PullToRefreshLayout refreshLayout;

    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;

    private WorkListCallListAdapter adapter;
    private DataTable dataTable;
    public int pageNumStart;

    /**
     * Message 1 comes from each dial-state response. It needs adapter to exist, which the first
     * page load provides.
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
     * True for a pull-down refresh, where the query result replaces the rows. False for load-more,
     * where it appends.
     */
    private Boolean isPulldown = true;
    private DataCollection conditions; // 工单查询的条件 (billtype, createtime)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registers so orderRefreshListener can receive new query conditions.
        OrderRefreshListenerHandler.add(this);
        // Hides the navigation bar for this fragment.
        setUINavigationBarVisibility(View.GONE);

        this.bindListView();
        setTitleText("已提工单");

        return getRootView();
    }

    private void bindListView() {

        this.dataTable = new DataTable();
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            // 刷新
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The rows are cleared inside receiveNewBillList because isPulldown is set
                        // here.
                        pageNumStart = 0;
                        isPulldown = true;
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

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);

        refreshLayout.autoRefresh();
    }

    /**
     * The database query runs on the calling thread. An exception is logged and ends the refresh
     * or load-more.
     */
    public void receiveNewBillList() {
        try {
            DataCollection params = new DataCollection();
            // The page offset, operator and department are always sent, with updated and state
            // fixed to "1".
            params.add(new Data("pageNumStart",String.valueOf(pageNumStart)));
            params.add(new Data("operid",Users.getOperNo(getContext())));
            params.add(new Data("updated","1"));
            params.add(new Data("state","1"));
            params.add(new Data("deptID",Users.getDeptID(getActivity())));
            // Conditions stay null until an order refresh event with operation 1 arrives. After
            // that, every reload includes them.
            if (conditions != null) {
                params.addAll(conditions);
            }

            if (isPulldown) {
                dataTable.clear();
            }

            DataTable dt = CatvApplication.DB.executeTable("spBillInfoCallList", params);
            // insert returns the same table after changing its rows, so the appended rows are the
            // ones the later dial-state answers update.
            dataTable.addAll(insert(dt));
            // Offset 0 installs the adapter on dataTable. A later page only notifies it, because
            // the adapter already holds the same table.
            if (pageNumStart == 0) {
                if (adapter == null) {
                    adapter = new WorkListCallListAdapter(this, 1);
                }

                adapter.setData(dataTable);
                recyclerView.setAdapter(adapter);

                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                adapter.notifyDataSetChanged();

                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }catch(Exception e){
            // String.valueOf turns a null exception message into the text "null" before logging.
            Log.e("下载工单错误",String.valueOf(e.getMessage()));
            if (pageNumStart == 0) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }
    }
    private int count = 0;
    /**
     * Rows need "iscombill", "Bussdesc" and "billNo". Every row gets billed 1, a display type
     * name, state 1, the user params and restype 1 with a placeholder text. A dial-state request
     * is then started for each row.
     */
    private DataTable insert(DataTable dt) {
        count = 0;
        for (DataCollection dataCollection : dt) {
            if(dataCollection.get("iscombill").getIntValue()==1){

                // A combined bill's own billNo becomes its combillno before the row is handed to
                // WorkUtil.
                dataCollection.add(new Data("combillno",dataCollection.get("billNo").getStringValue()));
                WorkUtil.get_YiTi_ChildWorkInfo(getActivity(),dataCollection,false);

            }
            dataCollection.add(new Data("billed", 1));
            dataCollection.add(new Data("billtypename", dataCollection.get("Bussdesc").getValue()));
            dataCollection.add(new Data("state", 1));
            dataCollection.addAll(Users.getParams(getActivity()));
            // restype is added as 1 just before the call below, which only sends a request when
            // restype is greater than 0.
            dataCollection.add(new Data("restype", 1));
            dataCollection.add(new Data("restypestr", "正在获取..."));
            getBillNoCallPhoneState(dataCollection,dt);
        }
        return dt;
    }
    private void getBillNoCallPhoneState(final DataCollection params, final DataTable table){
        try {
            DataCollection billNoParams = new DataCollection();
            billNoParams.add(params.get("billno"));

            // Rows whose restype is 0 or less start no request and keep their values.
            if(params.get("restype").getIntValue()>0){
                new AsyncTaskServer(getActivity(), billNoParams, ActionType.es工单拨号状态, true) {
                    @Override
                    public void onSuccess(DataTable result) {
                        if (result != null){
                            DataCollection first = result.getFirst();
                            // The row object is the one in dataTable, so the redraw triggered
                            // below shows the new state.
                            params.get("restype").setValue(first.get("restype").getIntValue());
                            params.get("restypestr").setValue(first.get("restypestr").getStringValue());
                            // The row is stored back through spBillInfoCallUpdate so the next
                            // local load reads the new state.
                            params.add(billNoParams.get("billno"));
                            CatvApplication.DB.execute("spBillInfoCallUpdate", params);
                        }
                        // Posts message 1 to the handler above, so the list is redrawn once per
                        // answered row.
                        handler.sendEmptyMessageAtTime(1,500);
                    }

                    @Override
                    public void onFail(int code, String msg) throws Exception {
                        // A failed dial-state request is only logged, and the row keeps its
                        // placeholder text.
                        Log.e("失败",msg);
                    }
                }.execute();
            }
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
        // 工单查询 of this tab (1): its conditions stay for the reloads that follow
        if (operation == 1) {
            conditions = operationResult;
            // Reloads from page offset 0 with the new conditions. Other operation codes are
            // ignored.
            refreshLayout.autoRefresh();
        }
    }
}
