/*
 * Shows a list fetched from the server with the parameters this screen was opened with.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.adapter.WorkFanDanLiShiListAdapter;
import com.bralavio.sanwang.utils.AsyncTaskServer;

@SetContentView(R.layout.work_youxian_fandan)
public class WorkYouXian_FanDan_LiShi extends Activity {
	@BindView(R.id.listView)
	private RecyclerView listView;
	private WorkFanDanLiShiListAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("改约历史");
		bindListView();
	}

	private void bindListView() {
		try {
			// Sends the received parameters unchanged with ActionType.es设备查询.
			new AsyncTaskServer(this, getReceiveDataParams(), ActionType.es设备查询, true) {

				@Override
				public void onSuccess(DataTable data) {
					try {
						// A null or empty result leaves the RecyclerView without an adapter.
						// Errors here and in onFail are swallowed without any message.
						if (data != null && data.size() > 0) {
							// A new adapter is built for each result. This request runs only from
							// onCreate.
							adapter = new WorkFanDanLiShiListAdapter(WorkYouXian_FanDan_LiShi.this, data);
							listView.setAdapter(adapter);
						}
					} catch (Exception e) {

					}
				}

				@Override
				public void onFail(int code, String message) throws Exception {

				}

			}.execute();
		} catch (Exception e) {

		}
	}

}
