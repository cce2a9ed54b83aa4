/*
 * Shows the same kind of paged, pull-to-refresh bill list as Main_TabHost_NoWorkList. It fetches
 * with ActionType.es可回工单下载 and stores rows through spBilledInfoAdd and spBilledInfoAllDel with
 * state 1. It builds the adapter with type 1 and opens the filter screen with state 1. The pull
 * listener sets pageNumStart and isPulldown. The server callback then uses them to replace or
 * append rows, and to attach the adapter or only notify it. It also sets the navigation bar
 * colour, both for this screen and globally.
 */
package com.bralavio.sanwang.activity.home;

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
import com.raldato.base.activity.UINavigationBar;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.adapter.WorkListAdapter;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.bralavio.sanwang.work.WorkUtil;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableRecyclerView;

/**
 * 已提工单
 *
 */
@SetContentView(R.layout.main_tabhost_worklist)
public class Main_TabHost_WorkList extends Fragment {
	
	@BindView(R.id.recyclerView)
	private PullableRecyclerView recyclerView;
	
	@BindView(R.id.refreshLayout)
	private PullToRefreshLayout refreshLayout;
	
	/**
	 * Pull-down sets this true and load-more sets it false; only true makes the success callback
	 * empty dataTable before appending.
	 */
	private Boolean isPulldown = true;
	private WorkListAdapter adapter;
	/**
	 * Shared with the adapter through setData; later pages are added to this same object in place.
	 */
	private DataTable dataTable;
	/**
	 * 0 for a refresh and the loaded row count for load-more; a value of 0 selects the first-page
	 * branch in both callbacks.
	 */
	public int pageNumStart;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.bindListView();
		
		this.setUINavigationBarBackgroundColor(getResources().getColor(R.color.system_color), true);
		// Writes the colour into the static UINavigationBar.BACKGROUND_COLOR as well, so it stays
		// after this fragment and is seen by every reader of that field.
		UINavigationBar.BACKGROUND_COLOR = getResources().getColor(R.color.system_color);
		this.setTitleText("已提工单");
		this.setRightText("工单筛选");
		return this.getRootView();
	}

	/**
	 * 配置订单数据展示组件
	 */
	private void bindListView() {
		dataTable = new DataTable();
		refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// The zero-delay message defers the reset and fetch to a later turn of the current
				// thread's message loop.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Resetting before the fetch matters because receiveNewBillList and its
						// callbacks read these fields.
						pageNumStart = 0;
						isPulldown = true;
						CatvApplication.DB.execute("spBilledInfoAllDel", Users.getParams(getActivity()));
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
						// The rows already loaded (the adapter's table); none before a first page
						// has loaded.
						pageNumStart = dataTable.size();
						isPulldown = false;
						receiveNewBillList();
					}
				}.sendEmptyMessageDelayed(0, 0);
			}
		});
		
		final LinearLayoutManager manager = new LinearLayoutManager(this.getActivity());
		recyclerView.setLayoutManager(manager);
		recyclerView.setHasFixedSize(true);
		refreshLayout.autoRefresh();
	}

	/**
	 * 调用接口，下载最近的订单
	 */
	public void receiveNewBillList() {
		try {
			DataCollection params = new DataCollection();
			// When the response arrives, the callbacks use the pageNumStart current at that time,
			// not the value sent here.
			params.add(new Data("pageNumStart", String.valueOf(pageNumStart)));
			params.add(new Data("limitType", ""));
			params.add(new Data("deptID", Users.getDeptID(this.getActivity())));

			new AsyncTaskServer(this.getActivity(), params, ActionType.es可回工单下载, false) {
				@Override
				public void onSuccess(DataTable returnData) {
					try {
						/** 1,清空数据 */
						if (isPulldown) {
							dataTable.clear();
						}
						/** 2,数据批量插入数据库 */
						dataTable.addAll(insert(returnData));

						/** 3,数据推送到adapter */
						if (pageNumStart == 0) {
							// A zero offset creates the type-1 adapter once, rebinds it to
							// dataTable and reattaches it; otherwise only a change notification is
							// sent.
							if (adapter == null) {
								adapter = new WorkListAdapter(Main_TabHost_WorkList.this, 1);
							}
							adapter.setData(dataTable);
							recyclerView.setAdapter(adapter);
							refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						}else{
							// Needs pageNumStart above 0, which can only follow an earlier
							// offset-0 success that created the adapter.
							adapter.notifyDataSetChanged();
							refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
					} catch (Exception e) {
						// Any exception in the steps above ends the pull-down indicator, even
						// during a load-more.
						refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}

				@Override
				public void onFail(int state, String msg) throws Exception {
					// The offset picks the indicator: 0 means a refresh and anything else a
					// load-more.
					if (pageNumStart == 0) {
						refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					} else {
						refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}.execute();
		} catch (Exception e) {
			Log.e("下载工单错误", e.getMessage());
		}
	}

	/**
	 * 数据插入到本地数据库中
	 */
	private DataTable insert(DataTable returnData) {
		// Each row gets billtypename from Bussdesc, state 1 and the user parameters before
		// spBilledInfoAdd stores it. restype and restypestr are added only after the store. The
		// changed rows are returned and appended to dataTable.
		for (DataCollection datas : returnData) {
			datas.add(new Data("billtypename", datas.get("Bussdesc").getValue()));
			datas.add(new Data("state", 1));
			datas.addAll(Users.getParams(getActivity()));
			CatvApplication.DB.execute("spBilledInfoAdd", datas);
			datas.add(new Data("restype", 1));
			datas.add(new Data("restypestr", "正在获取..."));
		}
		return returnData;
	}

	/**
	 * Stores each loaded row again through spBillInfoAdd with state 0, unlike insert. It then asks
	 * WorkUtil for the phone state through handler. Unless iscombill is 0, it also sets combillno
	 * from billNo and fetches child info. An exception ends the loop at that row silently.
	 */
	private void updateBillState() {
		try {
			for (DataCollection datas : dataTable) {
				datas.add(new Data("billtypename", datas.get("Bussdesc").getValue()));
				datas.add(new Data("state", 0));
				datas.addAll(Users.getParams(getActivity()));
				CatvApplication.DB.execute("spBillInfoAdd", datas);
				datas.add(new Data("restype", 1));
				datas.add(new Data("restypestr", "正在获取..."));
				WorkUtil.getBillNoCallPhoneState(getActivity(), datas, handler);

				if (datas.get("iscombill") != null && datas.get("iscombill").getIntValue() == 0) {
					continue;
				}
				datas.add(new Data("combillno", datas.get("billNo").getStringValue()));
				WorkUtil.get_WeiTi_ChildWorkInfo(getActivity(), datas, false);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * What 1 redraws the list and ends the load-more indicator; any other code only reaches the
	 * base handler.
	 */
	final Handler handler = 	new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 此界面刷新
	 */
	@Override
	public void onRefresh(DataCollection datas) {
		// Removes through the adapter only when the boolean "remove" entry is true and an adapter
		// exists; null or missing input is ignored.
		try {
			if (datas != null && datas.get("remove") != null && datas.get("remove").getBooleanValue()) {
				if (adapter != null) {
					adapter.remove();
				}
			}
		} catch (Exception e) {
			Log.e("异常：", e.getMessage());
		}
	}

	@Override
	public void onRightClick() {
		DataCollection data = new DataCollection();
		// State 1 tells the filter screen that this list opened it; the unsubmitted list passes 0.
		data.add(new Data("state", 1));
		this.pushViewController(Main_TabHost_WorkList_Select.class.getName(), data, true);
	}
}
