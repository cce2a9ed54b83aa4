/*
 * Shows work-order rows from a DataTable in a RecyclerView and opens the matching detail screen
 * when a row is tapped. setData supplies the table, onBindViewHolder copies each row's fields into
 * a ViewHolder and picks the combined-bill and bill-type icons, and the click handler stamps the
 * adapter's bill state onto the row before pushing it to the next screen through the Activity. The
 * tapped position is kept in selectedIndex so that a later remove() call can drop that row and
 * refresh the list.
 */
package com.bralavio.sanwang.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldato.base.activity.Activity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;

/**
 * 工单列表与选择页面的adapter
 */
public class WorkListSelectAdapter extends RecyclerView.Adapter<WorkListSelectAdapter.ViewHolder> {

	private Activity context;
	private DataTable table;
	private LayoutInflater inflater;
	/**
	 * Position of the last tapped row, read by remove(); it stays 0 until a row is tapped.
	 */
	private int selectedIndex;
	/**
	 * Bill state given at construction; it is written into a row as both billstate and state when
	 * that row is opened.
	 */
	private int billState;

	public WorkListSelectAdapter(Activity context, int state) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.billState = state;
	}

	/**
	 * Only the reference is replaced and the view is not told to redraw, so the caller must notify
	 * the adapter after setting or changing the table.
	 */
	public void setData(DataTable table) {
		this.table = table;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_list_item, parent, false);
		// Forces full width and content height on each new row view.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ViewHolder(view);
	}
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());
		// Each key read below must be present with a non-null string value, since toString is
		// called on each result.
		DataCollection data = this.table.get(position);
		holder.accepttime.setText(data.get("accepttime").getStringValue().toString());
		holder.custname.setText(data.get("custname").getStringValue().toString());
		holder.detailaddr.setText(data.get("detailaddr").getStringValue().toString());
		holder.billNo.setText(data.get("billNo").getStringValue().toString());
		holder.billtype.setText(data.get("billtype").getStringValue().toString());
		holder.bussdesc.setText(data.get("bussdesc").getStringValue().toString());

		// The type is read back from the text view just filled, so it equals the row's billtype
		// string.
		String billtypeString = holder.billtype.getText().toString();
		// 是否组合工单
		if(data.get("iscombill").getIntValue() == 0)
			holder.imgIsCom.setImageResource(R.mipmap.icon_bill_putong);
		else if(data.get("iscombill").getIntValue() == 1)
			holder.imgIsCom.setImageResource(R.mipmap.icon_bill_fuhe);

		// 判断是 宽代or传摘装or 有线 or三网
		for (String string : WorkTypeList.CUIANZHUANG_BILLTYPE) {
			// Every match overwrites img, so a type found in several lists ends with the icon of
			// the last matching loop; a type in both KUANDAI_BILLTYPE and SANWANG_BILLTYPE would
			// show icon_nowork_sw.
			if(string.equals(billtypeString)){
				holder.img.setImageResource(R.mipmap.icon_nowork_netplay);
			}
		}
		for (String string : WorkTypeList.YOUXIAN_WEIXIU_BILLTYPE) {
			if(string.equals(billtypeString)){
				holder.img.setImageResource(R.mipmap.icon_nowork_netplay);
			}
		}
		for (String string : WorkTypeList.YOUXIAN_KAITONG_BILLTYPE) {
			if(string.equals(billtypeString)){
				holder.img.setImageResource(R.mipmap.icon_nowork_netplay);
			}
		}
		for (String string : WorkTypeList.KUANDAI_BILLTYPE) {
			if(string.equals(billtypeString)){
				holder.img.setImageResource(R.mipmap.icon_nowork_wired);
			}
		}

		for (String string : WorkTypeList.SANWANG_BILLTYPE) {
			if(string.equals(billtypeString)){
				holder.img.setImageResource(R.mipmap.icon_nowork_sw);
			}
		}
		for (String string : WorkTypeList.SANWANG_ZHUANGJI_BILLTYPE) {
			if(string.equals(billtypeString)){
				holder.img.setImageResource(R.mipmap.icon_nowork_sw);
			}
		}
		for (String string : WorkTypeList.SANWANG_WEIXIU_BILLTYPE) {
			if(string.equals(billtypeString)){
				holder.img.setImageResource(R.mipmap.icon_nowork_sw);
			}
		}

		//跳转
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the value captured when this row was bound, and remove() later
				// deletes the row at this index.
				selectedIndex = position;
				// The fields are added to the row object held in the table itself, and that same
				// object is passed on to the next screen.
				DataCollection row = table.get(position);
				String billtype = row.get("billtype").getStringValue().toString();
				if(table.get(position).get("iscombill").getIntValue()==1){//组合工单
					row.add(new Data("billstate", billState));
					row.add(new Data("state", billState));
				}
				row.add(new Data("billstate", billState));
				row.add(new Data("state", billState));
				// WorkTypeList resolves the bill type to the screen whose name is pushed, with the
				// row as its parameters.
				context.pushViewController(WorkTypeList.workTypeWithWorkInfo(billtype).getName(), row, true);


			}
		});

	}


	@Override
	public int getItemCount() {
		// A table that was never set counts as an empty list.
		if(table == null) return 0;
		return table.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout rootView;
		private ImageView img;
		private ImageView imgIsCom;
		public ESTextView accepttime;
		public ESTextView custname;
		public ESTextView detailaddr;
		public ESTextView billNo;
		public ESTextView billtype;
		public ESTextView billtypename;
		public ESTextView bussdesc;

		public ViewHolder(View itemView) {
			super(itemView);
			rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
			img = (ImageView) itemView.findViewById(R.id.billTypeImage);
			accepttime = (ESTextView) itemView.findViewById(R.id.acceptTime);
			custname = (ESTextView) itemView.findViewById(R.id.custName);
			billtype = (ESTextView) itemView.findViewById(R.id.billType);
			billtypename = (ESTextView) itemView.findViewById(R.id.billTypeName);
			bussdesc = (ESTextView) itemView.findViewById(R.id.bussdesc);
			detailaddr = (ESTextView) itemView.findViewById(R.id.detailAddr);
			billNo = (ESTextView) itemView.findViewById(R.id.billNo);
			imgIsCom = (ImageView) itemView.findViewById(R.id.imgIsCom);
		}
	}

	/**
	 * The row at selectedIndex is removed and every row is rebound; if no row has been tapped yet,
	 * this removes row 0.
	 */
	public void remove() {//把选中项移除列表
		if(table!=null && table.size()>0){
			table.remove(selectedIndex);
			notifyDataSetChanged();
		}
	}

}
