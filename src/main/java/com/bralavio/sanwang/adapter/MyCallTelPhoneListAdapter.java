/*
 * RecyclerView adapter showing call-log rows held in a DataTable given at construction. Each row
 * shows the number, the location joined to the formatted call time, the duration in seconds, and
 * an icon for an incoming, outgoing or missed call. Binding runs inside a try, so a bad row logs
 * the error instead of crashing the list.
 */
package com.bralavio.sanwang.adapter;

import android.app.Activity;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.utils.DateUtil;

public class MyCallTelPhoneListAdapter extends RecyclerView.Adapter<MyCallTelPhoneListAdapter.ViewHolder> {
	private Activity context;
	private LayoutInflater inflater;
	private DataTable calls;
	private int selectedIndex;
	public MyCallTelPhoneListAdapter(Activity context,DataTable calls) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.calls = calls;
	}

	@Override
	public MyCallTelPhoneListAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.work_list_call_list_item_new, viewGroup, false);
		//view的基本布局（整个work_list_call_list_item_new）设置成matchParent
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new MyCallTelPhoneListAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final MyCallTelPhoneListAdapter.ViewHolder holder, final int position) {
		try {
			holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());
			holder.number.setText(calls.get(position).get("number").getStringValue());
			// The date field must be a numeric string for Long.valueOf; a non-numeric value throws
			// and ends this row's binding in the catch.
			String time = DateUtil.convertToDateString(Long.valueOf(calls.get(position).get("date").getStringValue()),"MM月dd日 HH时mm分ss秒");
			// Location and time are joined by "、", so the location always comes first.
			holder.date.setText(calls.get(position).get("geocoded_location").getStringValue()+"、"+time);
			// The raw duration gets "秒" appended, so "45" is shown as "45秒".
			holder.duration.setText(calls.get(position).get("duration").getStringValue()+"秒");
			calls.get(position).get("type");
			// Incoming, outgoing and missed calls each pick an icon. Any other type shows none.
			holder.call_type_icon.setImageDrawable(null);
			if(calls.get(position).get("type").getIntValue() == CallLog.Calls.INCOMING_TYPE){
				holder.call_type_icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.btn_particulars_phone));
			}
			if(calls.get(position).get("type").getIntValue() == CallLog.Calls.OUTGOING_TYPE){
				holder.call_type_icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.phone_call));
			}
			if(calls.get(position).get("type").getIntValue() == CallLog.Calls.MISSED_TYPE){
				holder.call_type_icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.telephone));
			}
		} catch (Exception e) {
			// A failure stops binding partway through: views set before it show the new row, and
			// the rest keep what the recycled holder showed before.
			Log.e("",e.getMessage());
		}
	}

	@Override
	public int getItemCount() {
		// A null table means an empty list.
		if (calls == null)
			return 0;
		// The table is only set in the constructor, so the count follows whatever that table
		// holds.
		return calls.size();
	}


	/**
	 * 封装列表的每个item
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout rootView;
		public ESTextView number,date,duration,billNo;
		public ImageView call_type_icon;
		public ViewHolder(View itemView) {
			super(itemView);
			rootView =  itemView.findViewById(R.id.rootView);
			number = itemView.findViewById(R.id.number);
			date = itemView.findViewById(R.id.date);
			duration = itemView.findViewById(R.id.duration);
			call_type_icon = itemView.findViewById(R.id.call_type_icon);
		}
	}
}
