/*
 * Shows a paged list of work orders fetched through AsyncTaskServer, with three popup filters:
 * bill type in two levels, grid, and whether the order was rebooked. The popup options are queried
 * through CatvApplication.DB while onCreate runs. Each filter choice stores its value in a field,
 * resets paging and calls receiveNewBillList. A pull-down reload starts again at offset 0, while a
 * load-more asks for rows from the current row count. These paths share pageNumStart, isPulldown
 * and dataTable. receiveNewBillList reads these fields when its response arrives, so the last
 * request decides whether rows are replaced or appended.
 */
package com.bralavio.sanwang.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DataType;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESHiddenFeild;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.adapter.WorkListSelectAdapter;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableRecyclerView;
import com.popupbuttonlibrary.PopupButton;
import com.popupbuttonlibrary.adapter.PopupAdapter;

/**
 * 工单筛选
 */
@SetContentView(R.layout.activity_main__tab_host__work_list__select)
public class Main_TabHost_WorkList_Select extends Activity {

    // 是否为下拉刷新（否则为加载更多）
    private Boolean isPulldown = true;

    /**
     * Row offset sent as pageNumStart. A value of 0 marks a fresh first page, and the success and
     * fail handlers use it to choose between the refresh and load-more indicators.
     */
    private int pageNumStart;
    /**
     * Filter values sent with each request. They stay null until the user picks from the matching
     * popup. billclassName is only used to label the button when a child's 全部 row is chosen.
     */
    private String actionType, billclass, billtype, twogrid, ifrebook, billclassName;

    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    private PullToRefreshLayout refreshLayout;
    @BindView(R.id.state)
    private ESHiddenFeild state;
    @BindView(R.id.btnType)
    private PopupButton btnType;


    /**
     * Parent rows of the bill-type popup, and the children of the last clicked parent. dtTypeChild
     * is replaced on each parent click, so the listeners read the field at click time.
     */
    private DataTable dtTypeParent, dtTypeChild;

    @BindView(R.id.btnGrid)
    private PopupButton btnGrid;
    /**
     * Grid rows under the user's grid, plus an appended 全部 row.
     */
    private DataTable dtGrid;

    @BindView(R.id.btnIfRebook)
    private PopupButton btnIfRebook;

    /**
     * Created on the first successful first-page load and reused after that.
     */
    private WorkListSelectAdapter adapter;

    private LayoutInflater inflater;
    /**
     * The single list the adapter shows: filter changes and refreshes clear it, load-more appends
     * to it, and its size is the next offset.
     */
    private DataTable dataTable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the popups are built, since every init*Pop method inflates its popup view
        // with it.
        inflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);

        setTitleText("工单筛选");

        initPopupButton();

        bindListView();
    }

    private void initPopupButton() {
        initBillTypePop();

        initGridPop();

        initIfRebookPop();
    }

    private void bindListView() {
        dataTable = new DataTable();
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The Handler posts the reset to the message queue with no delay, so it runs after
                // the pull callback returns rather than inside it.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        // A refresh restarts at offset 0 and keeps the current filter values.
                        pageNumStart = 0;
                        isPulldown = true;
                        dataTable.clear();

                        receiveNewBillList();

                    }
                }.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        // The next page starts after the rows already loaded (the adapter's table).
                        // With 20 rows loaded, the request asks for rows from offset 20.
                        pageNumStart = dataTable.size();
                        // With isPulldown false, the success handler keeps the existing rows, so
                        // the new page is appended.
                        isPulldown = false;

                        receiveNewBillList();

                    }
                }.sendEmptyMessageDelayed(0, 0);
            }
        });
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        recyclerView.setHasFixedSize(true);

        // 可提工单和可回工单，传过来的state区分工单
        int stateInt = getReceiveDataParams().get("state").getIntValue();
        // A state of 0 selects ActionType.es可提工单下载; any other value selects ActionType.es可回工单下载.
        if (stateInt == 0) {
            actionType = ActionType.es可提工单下载;
        } else {
            actionType = ActionType.es可回工单下载;
        }

        // Called last so that actionType is already set when the refresh reaches
        // receiveNewBillList.
        refreshLayout.autoRefresh();
    }


    /**
     * 初始化工单分类Popup
     */
    private void initBillTypePop() {
        final View view = inflater.inflate(R.layout.popup2, null);

        final ListView parentLv = (ListView) view.findViewById(R.id.parent_lv);
        final ListView childLv = (ListView) view.findViewById(R.id.child_lv);

        // 父标签，返回工单分类列表
        dtTypeParent = new DataTable();
        {
            DataCollection params = new DataCollection();
            // superbilltype 0 asks for top-level types, and CityCode is passed as "-1" typed as
            // Integer.
            params.add(new Data("superbilltype", 0));
            params.add(new Data("CityCode", "-1", DataType.Integer));

            dtTypeParent = CatvApplication.DB.executeTable("spBillTypeInfoList", params);
        }
        // 添加全部，以显示全部工单
        {
            DataCollection allRow = new DataCollection();
            allRow.add(new Data("billtype", ""));
            allRow.add(new Data("billtypename", "全部"));

            // The 全部 row has an empty billtype, so choosing it sets billclass to an empty string.
            dtTypeParent.add(allRow);
        }

        dtTypeChild = new DataTable();

        final PopupAdapter pAdapter = new PopupAdapter(this, dtTypeParent, "billtypename");
        final PopupAdapter cAdapter = new PopupAdapter(this, "billtypename");
        // The child adapter starts on the empty table. It is later pointed at each new result with
        // setDataTable, because dtTypeChild is reassigned rather than refilled.
        cAdapter.setDataTable(dtTypeChild);

        // A press position of -1 matches no row index; clicks later set it to the chosen row.
        pAdapter.setPressPostion(-1);

        parentLv.setAdapter(pAdapter);
        childLv.setAdapter(cAdapter);

        parentLv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view,
                                    int position, long id) {

                pAdapter.setPressPostion(position);
                pAdapter.notifyDataSetChanged();

                dtTypeChild.clear();

                // billclass and billclassName update at once. When the parent has children, no
                // request is sent until a child is picked, so billtype keeps its earlier value
                // until then.
                billclass = dtTypeParent.get(position).get("billtype").getStringValue();
                billclassName = dtTypeParent.get(position).get("billtypename").getStringValue();

                DataCollection params = new DataCollection();
                // This query's CityCode is the user's city code joined with ",-1"; for example, 12
                // gives "12,-1".
                params.add(new Data("CityCode", Users.getCityCode(Main_TabHost_WorkList_Select.this) +
                        ",-1", DataType.Integer));
                params.add(new Data("superbilltype", dtTypeParent.get(position).get("billtype").getStringValue()));
                dtTypeChild = CatvApplication.DB.executeTable("spBillTypeInfoList", params);

                // A parent without children filters on billclass alone with an empty billtype and
                // reloads at once.
                if (dtTypeChild.size() == 0) { // 没有子类，直接返回父类类型

                    btnType.setText(dtTypeParent.get(position).get("billtypename").getStringValue());
                    btnType.hidePopup();

                    billtype = "";

                    pageNumStart = 0;
                    isPulldown = true;
                    dataTable.clear();

                    receiveNewBillList();

                } else {
                    // 在末尾添加全部
                    {
                        // The child 全部 row also has an empty billtype, so picking it filters by
                        // the parent class only.
                        DataCollection allRow = new DataCollection();
                        allRow.add(new Data("billtype", ""));
                        allRow.add(new Data("billtypename", "全部"));

                        dtTypeChild.add(allRow);
                    }

                    cAdapter.setDataTable(dtTypeChild);
                    cAdapter.notifyDataSetChanged();

                    // The child press position goes back to -1 because row indexes now refer to
                    // the new list.
                    cAdapter.setPressPostion(-1);

                    childLv.setSelection(0);
                }
            }
        });

        childLv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view,
                                    int position, long id) {

                cAdapter.setPressPostion(position);
                cAdapter.notifyDataSetChanged();

                billtype = dtTypeChild.get(position).get("billtype").getStringValue();
                // An empty billtype is the value of the appended 全部 row. The label then becomes
                // the parent name plus "-全部", for example "X-全部".
                if ("".equals(billtype)) {
                    btnType.setText(billclassName + "-全部");
                } else {
                    btnType.setText(dtTypeChild.get(position).get("billtypename").getStringValue());
                }
                btnType.hidePopup();

                // Every filter choice resets paging the same way: offset 0, pull-down mode, an
                // empty table, then a new request.
                pageNumStart = 0;
                isPulldown = true;
                dataTable.clear();

                receiveNewBillList();
            }
        });

        btnType.setPopupView(view);
    }

    /**
     * 初始化网格
     */
    private void initGridPop() {
        dtGrid = new DataTable();
        DataCollection params;
        params = new DataCollection();
        // Grids are listed under the value returned by Users.getOneGrid.
        params.add(new Data("supercode", Users.getOneGrid(this)));
        dtGrid = CatvApplication.DB.executeTable("spGridInfoList", params);

        // 加上全部以查询全部
        {
            DataCollection allRow = new DataCollection();
            // This row's gridcode is the text 全部 itself, which receiveNewBillList turns into an
            // empty twogrid.
            allRow.add(new Data("gridcode", "全部"));
            dtGrid.add(allRow);
        }

        final View view = inflater.inflate(R.layout.popup, null);

        final ListView listView = (ListView) view.findViewById(R.id.lv);
        final PopupAdapter adapter = new PopupAdapter(this, dtGrid, "gridcode");

        adapter.setPressPostion(-1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view,
                                    int position, long id) {
                adapter.setPressPostion(position);
                adapter.notifyDataSetChanged();

                btnGrid.setText(dtGrid.get(position).get("gridcode").getStringValue());
                btnGrid.hidePopup();

                // The chosen gridcode text, including 全部, is stored unchanged.
                twogrid = dtGrid.get(position).get("gridcode").getStringValue();

                pageNumStart = 0;
                isPulldown = true;
                dataTable.clear();
                receiveNewBillList();
            }
        });

        btnGrid.setPopupView(view);
    }

    /**
     * 初始化是否改约
     */
    private void initIfRebookPop() {
        // Fixed options: 否 sends "0", 是 sends "1", and 全部 sends an empty ifrebook.
        final DataTable dtIfRebook = new DataTable();
        DataCollection row;
        row = new DataCollection();
        row.add(new Data("isname", "否"));
        row.add(new Data("isrebook", "0"));
        dtIfRebook.add(row);
        row = new DataCollection();
        row.add(new Data("isname", "是"));
        row.add(new Data("isrebook", "1"));
        dtIfRebook.add(row);
        row = new DataCollection();
        row.add(new Data("isname", "全部"));
        row.add(new Data("isrebook", ""));
        dtIfRebook.add(row);

        final View view = inflater.inflate(R.layout.popup, null);

        final ListView listView = (ListView) view.findViewById(R.id.lv);
        final PopupAdapter adapter = new PopupAdapter(this, dtIfRebook, "isname");

        adapter.setPressPostion(-1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view,
                                    int position, long id) {
                adapter.setPressPostion(position);
                adapter.notifyDataSetChanged();

                btnIfRebook.setText(dtIfRebook.get(position).get("isname").getStringValue());
                btnIfRebook.hidePopup();

                ifrebook = dtIfRebook.get(position).get("isrebook").getStringValue();

                pageNumStart = 0;
                isPulldown = true;
                dataTable.clear();
                receiveNewBillList();
            }
        });

        btnIfRebook.setPopupView(view);
    }

    /**
     * 下载新工单
     */
    public void receiveNewBillList() {
        try {
            DataCollection dataParamsbms = new DataCollection();
            // The offset is sent as a string, for example "20" after 20 rows are loaded.
            dataParamsbms.add(new Data("pageNumStart", String.valueOf(pageNumStart)));
            dataParamsbms.add(new Data("billclass", billclass));
            dataParamsbms.add(new Data("billtype", billtype));
            // The grid popup's 全部 label is mapped to an empty twogrid; any other grid code is sent
            // as chosen.
            if ("全部".equals(twogrid)) {
                dataParamsbms.add(new Data("twogrid", ""));
            } else {
                dataParamsbms.add(new Data("twogrid", twogrid));
            }
            dataParamsbms.add(new Data("ifrebook", ifrebook));
            // limitType is always empty, and deptID comes from Users.getDeptID.
            dataParamsbms.add(new Data("limitType", ""));
            dataParamsbms.add(new Data("deptID", Users.getDeptID(this)));

            new AsyncTaskServer(this, dataParamsbms, actionType, false) {
                @Override
                public void onSuccess(DataTable newDataTable) {
                    try {

                        // For a pull-down the table is emptied again before adding, so it holds
                        // only this response's rows.
                        if (isPulldown) {
                            dataTable.clear();
                        }

                        // 取得新数据
                        dataTable.addAll(newDataTable);

                        // Offset 0 takes the first-page path even for a load-more on an empty
                        // list, because pageNumStart is then dataTable.size(), which is 0. That
                        // path sets the adapter and ends the refresh indicator.
                        if (pageNumStart == 0) {
                            if (adapter == null) {
                                // The adapter is built only once. Its mode is the hidden state
                                // field parsed as an int, and a non-numeric value throws and lands
                                // in the catch below.
                                adapter = new WorkListSelectAdapter(Main_TabHost_WorkList_Select.this,
                                        Integer.parseInt(state.getText().toString()));
                            }
                            adapter.setData(dataTable);
                            recyclerView.setAdapter(adapter);
                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            // Load-more only notifies, since the adapter already holds dataTable
                            // and the new rows were appended to it.
                            adapter.notifyDataSetChanged();
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    } catch (Exception ex) {
                        // Any exception while handling the result shows the no-new-bills toast and
                        // ends the refresh indicator, also for a load-more.
                        Toast.makeText(Main_TabHost_WorkList_Select.this, "暂无新工单！", Toast.LENGTH_LONG).show();
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }

                @Override
                public void onFail(int errorcode, String message) throws Exception {
                    // A failed request also ends the refresh or load-more indicator with the
                    // SUCCEED state.
                    if (pageNumStart == 0) {
                        // The indicator that ends matches the request kind: refresh at offset 0,
                        // load-more otherwise.
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }.execute();
        } catch (Exception ex) {
            // Errors while building or starting the request are only logged, and no indicator is
            // ended here.
            Log.e("下载工单错误", ex.getMessage());
        }
    }


}
