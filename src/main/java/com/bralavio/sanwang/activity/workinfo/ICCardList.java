/*
 * Shows a pull-to-refresh list of smart card rows for the parameters this screen was opened with.
 * onCreate wires the list and the pull listener, then getICCardList sends one server request. Its
 * success callback tags each returned row and hands the table to a fresh adapter. The first load
 * and both pull gestures go through that same method, and the success, failure and setup-error
 * paths each call refreshComplete so the pull indicator is released.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.SlideActivity;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.adapter.ICCardListAdapter;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableRecyclerView;

@SetContentView(R.layout.iccard_list)
public class ICCardList extends SlideActivity
{
    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;

    @BindView(R.id.refresh_view)
    private PullToRefreshLayout refresh_view;

    private ICCardListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleText("智能卡");

        // A vertical linear layout is used, and setHasFixedSize tells RecyclerView that adapter
        // changes do not alter the list's own size.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        refresh_view.setOnPullListener(onPullListener);

        getICCardList();
    }

    /**
     * Refresh and load-more both reload the whole list. There is no paging, so pulling up fetches
     * the same rows again.
     */
    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener()
    {
        @Override
        public void onRefresh(PullToRefreshLayout refreshView)
        {
            getICCardList();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout refreshView)
        {
            getICCardList();
        }
    };

    private void getICCardList()
    {
        try
        {
            // A new adapter is made for each request but is only attached on success, so a failed
            // request leaves the previously shown adapter in place.
            adapter = new ICCardListAdapter(ICCardList.this);
            new AsyncTaskServer(this, getReceiveDataParams(), ActionType.es获取智能卡,false)
            {
                @Override
                public void onSuccess(DataTable resultTable)
                {
                    try
                    {
                        if(resultTable != null)
                        {
                            for(DataCollection dataCollection : resultTable)
                            {
                                // Each row gets the billno entry from the received params, the
                                // same value for every row.
                                dataCollection.add(getReceiveDataParams().get("billno"));
                            }
                            adapter.setData(resultTable);
                            recyclerView.setAdapter(adapter);
                        }
                        else
                        {
                            // A null table means there is nothing to show, so a short toast
                            // appears and the pull still finishes below.
                            Toast.makeText(ICCardList.this,"暂无智能卡信息",Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(Exception e)
                    {
                        refreshComplete();
                        Toast.makeText(ICCardList.this,"暂无智能卡信息",Toast.LENGTH_LONG).show();
                    }
                    refreshComplete();
                }

                @Override
                public void onFail(int code, String msg) throws Exception
                {
                    // A failed request shows no message and only ends the pull.
                    refreshComplete();
                }
            }.execute();
        }
        catch(Exception e)
        {
            // This is reached if building or starting the request throws; the message is logged
            // and the pull indicator is released.
            refreshComplete();
            Log.e("错误",e.getMessage());
        }

    }

    private void refreshComplete()
    {
        refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

}
