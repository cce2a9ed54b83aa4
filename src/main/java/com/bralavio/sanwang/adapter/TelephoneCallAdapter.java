/*
 * RecyclerView adapter listing phone numbers from an object array, one per row, each shown through
 * toString(). Tapping a row first checks WorkUtil.checkReadCallLogPermission. If that passes, it
 * sets ESPhoneBroadCast.IS_APP_CALL, reports an off-hook to CallPhoneService with the bill number,
 * the number and the current time in milliseconds, then dials through TelPhoneHelper.
 */
package com.bralavio.sanwang.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.incallui.Log;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.broadcast.ESPhoneBroadCast;
import com.bralavio.sanwang.phoneservice.CallPhoneService;
import com.bralavio.sanwang.utils.TelPhoneHelper;
import com.bralavio.sanwang.work.WorkUtil;

public class TelephoneCallAdapter extends RecyclerView.Adapter<TelephoneCallAdapter.ViewHolder> {
	private Activity context;
	private Object[] table;
	private LayoutInflater inflater;
	private String billNo = "";
	public TelephoneCallAdapter(Activity context,Object[] table,String billNo) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.table = table;
		this.billNo = billNo;
	}

	/**
	 * Accepts a String array, which fits the Object[] field; it only stores it and sends no change
	 * notification.
	 */
	public void setData(String[] table){
		this.table = table;
	}

	@Override
	public TelephoneCallAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.telephone_call_list_item, viewGroup, false);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new TelephoneCallAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final TelephoneCallAdapter.ViewHolder holder, final int position) {
		holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());
		holder.number.setText(table[position].toString());
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//拨打电话
				if(WorkUtil.checkReadCallLogPermission(context)){
					try{
						// Set before the notify and dial steps, so it is already true when the
						// call is placed.
						ESPhoneBroadCast.IS_APP_CALL = true;
						CallPhoneService.notifyCallOffHook(billNo,table[position].toString(),String.valueOf(System.currentTimeMillis()));
						TelPhoneHelper.call(context, table[position].toString());
					}catch(Exception e){
						Log.d("通话记录写入", "通话记录写入失败");
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		if (table == null)
			return 0;
		return table.length;
	}

	public void remove(){
		// Rebinds every row when the array is non-empty; the array itself is left as it is.
		if(table != null && table.length > 0 ){
			notifyDataSetChanged();
		}
	}

	/**
	 * 封装列表的每个item
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout rootView;
		public ESTextView number;
		public ViewHolder(View itemView) {
			super(itemView);
			rootView =  itemView.findViewById(R.id.rootView);
			number = itemView.findViewById(R.id.number);
		}
	}
}
