/*
 * RecyclerView adapter for a message list backed by a DataTable from setData. Each row shows the
 * creator, creation time, message text, sequence number and status. Tapping a row records its
 * position in selectedIndex and opens NewsInfo with that row. remove() later deletes the row at
 * selectedIndex, removeIndex deletes a given index, and both refresh the whole list.
 */
package com.bralavio.sanwang.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.news.NewsInfo;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {
	/**
	 * Position of the last tapped row; it stays 0 until a row is tapped and is read by remove().
	 */
	private int selectedIndex ;
	private Fragment context;

	private DataTable table;
	private LayoutInflater inflater;
	public NewsListAdapter(Fragment context) {
		this.context = context;
		inflater = LayoutInflater.from(context.getActivity());
	}

	public void setData(DataTable dt){
		table = dt;
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_list_item, viewGroup, false);
		//view的基本布局（整个news_list_item）设置成matchParent
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());
		// getItemCount returns 0 for a null table, so binding only runs once setData has given a
		// table.
		final DataCollection dataCollection = table.get(position);

		dataCollection.get("messstatus").getStringValue().toString().equals("1");
		holder.createoper.setText(dataCollection.get("createoper").getStringValue().toString());
		String date = dataCollection.get("createtime").getStringValue().toString();
		holder.createtime.setText(date);
		holder.message.setText(dataCollection.get("message").getStringValue().toString());
		holder.seqno.setText(dataCollection.get("seqno").getStringValue().toString());
		holder.messstatus.setText(dataCollection.get("messstatus").getStringValue().toString());

		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//设置选定项，用于remove时使用
				selectedIndex = position;
				//点击时跳转到消息详情页面
				DataCollection dc = table.get(position);
				context.pushViewController(NewsInfo.class.getName(),dc,true);
			}
		});
	}

	@Override
	public int getItemCount() {
		if (table == null)
			return 0;
		return table.size();
	}
	public void removeIndex(int index){
		// Any exception from the removal is ignored, and then no refresh takes place.
		try{
			if(table != null){
				table.remove(index);
				notifyDataSetChanged();
			}
		}catch(Exception e){

		}
	}

	public void remove(){
		// For example, tapping row 2 and then calling remove() drops row 2; the full refresh
		// rebinds every row so positions held by click listeners match the new order.
		if(table != null && table.size() > 0 ){
			table.remove(selectedIndex);
			notifyDataSetChanged();
		}
	}

	/**
	 * 封装列表的每个item
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout rootView;
		public ESTextView createoper,createtime,message,seqno,messstatus;
		public ImageView readStateImage;
		public ViewHolder(View itemView) {
			super(itemView);
			rootView =  itemView.findViewById(R.id.rootView);
			readStateImage = itemView.findViewById(R.id.readStateImage);
			createoper = itemView.findViewById(R.id.createoper);
			createtime = itemView.findViewById(R.id.createtime);
			message = itemView.findViewById(R.id.message);
			seqno = itemView.findViewById(R.id.seqno);
			messstatus = itemView.findViewById(R.id.messstatus);
		}
	}
}
