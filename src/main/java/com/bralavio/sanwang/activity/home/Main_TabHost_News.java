/*
 * Shows the message tab as a pull-to-refresh list. Each open and each pull-down fetches messages
 * from the server through AsyncTaskServer. A non-empty result replaces the list adapter, stores
 * every row locally through spMessageAdd, records the sequence number through spDataCheckAdd and
 * then syncs with the server via PushBillMessage. onRefresh lets a caller clear the list, and
 * getData fills it from the stored messages of the current operator, falling back to a server
 * fetch when none are stored and isNew is true.
 */
package com.bralavio.sanwang.activity.home;

import android.app.Activity;
import android.os.Bundle;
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
import com.bralavio.sanwang.adapter.NewsListAdapter;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.bralavio.sanwang.utils.NSXAsyncTask;
import com.bralavio.sanwang.utils.PushBillMessage;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableRecyclerView;
import com.zyao89.view.zloading.ZLoadingView;

@SetContentView(R.layout.main_tabhost_news)
public class Main_TabHost_News extends Fragment{

    private NewsListAdapter adapter;
    private Activity activity = null;
    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    private PullToRefreshLayout refreshLayout;
    @BindView(R.id.loadingView)
    private ZLoadingView loadingView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // activity is kept for the server-sync call made later from the fetch callback.
        activity = this.getActivity();
        init();
        setTitleText("消息");

        return getRootView();
    }

    private void init(){
        // An empty adapter is attached first; each non-empty fetch swaps in a new one.
        this.adapter = new NewsListAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener(){
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout){
                receiveNewMessage();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout){

            }
        });

        // The first fetch starts as soon as the list is set up, without waiting for a pull.
        receiveNewMessage();
    }

    public void receiveNewMessage(){
        // The loading view stays visible until one of the callback branches hides it.
        this.loadingView.setVisibility(View.VISIBLE);
        new AsyncTaskServer(this.getActivity(), new DataCollection(), ActionType.es消息获取, true){
            @Override
            public void onSuccess(DataTable data)throws Exception{
                // A null or empty result only hides the loading view and ends the refresh.
                if (data != null && data.size() > 0){
                    // Each result gets a new adapter, so it replaces the shown list instead of
                    // adding to it.
                    adapter = new NewsListAdapter(Main_TabHost_News.this);
                    adapter.setData(data);
                    recyclerView.setAdapter(adapter);
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                    // Each row is inserted separately; after all rows, the NETSEQNO check record
                    // is added and then the server sync runs.
                    for (DataCollection collection : data){
                        CatvApplication.DB.execute("spMessageAdd", collection);
                        Log.i("插入消息","消息插入完毕");
                    }

                    DataCollection param = new DataCollection();
                    param.add(new Data("NETSEQNO", netSeqNo));
                    CatvApplication.DB.execute("spDataCheckAdd", param);
                    //向服务器同步
                    new PushBillMessage(activity).synchronous2Server();
                    Log.i("插入消息验证","验证插入完毕");
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }

            @Override
            public void onFail(int faultCode, String faultMsg)throws Exception{
                // A failed fetch ends the refresh with the same SUCCEED state as a successful one.
                loadingView.setVisibility(View.GONE);
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.execute();
    }

    /**
     * Only a param whose remove entry is true clears the adapter. A null param, a missing entry, a
     * false value or a null adapter leaves the list as it is.
     */
    @Override
    public void onRefresh(DataCollection param){
        if (param != null){
            if (param.get("remove") != null && param.get("remove").getBooleanValue()){
                if (adapter != null){
                    adapter.remove();
                }
            }
        }
    }

    /**
     * Reads the stored messages of the current operator number through spMessageList. If there are
     * rows, a new adapter shows them; if there are none and isNew is true, a server fetch starts
     * instead. doInBackground returns null, both callbacks are empty, and any exception from
     * creating or starting the task is swallowed.
     */
    private void getData(boolean isNew){
        try{
            new NSXAsyncTask(getActivity()){
                @Override
                protected Boolean doInBackground(){
                    DataCollection info = new DataCollection();
                    info.add(new Data("OperID", Users.getOperNo(Main_TabHost_News.this.getActivity())));
                    DataTable dataTable = CatvApplication.DB.executeTable("spMessageList", info);
                    if (dataTable != null && dataTable.size() != 0){
                        adapter = new NewsListAdapter(Main_TabHost_News.this);
                        adapter.setData(dataTable);
                        recyclerView.setAdapter(adapter);
                    }else{
                        if (isNew){
                            receiveNewMessage();
                        }
                    }
                    return null;
                }

                @Override
                public void onSuccess(Object result)throws Exception{
                }

                @Override
                public void onFail()throws Exception{
                }
            }.execute();
        }catch (Exception e){
        }
    }
}
