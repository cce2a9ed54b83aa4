/*
 * RecyclerView adapter that lists card rows from a DataTable. Each row shows the card number, card
 * type, a used or unused image and the zfk field, with alternating blue and green backgrounds.
 * Tapping a row opens WorkYouXian_CA_ShouQuan with that row's DataCollection, and a long press
 * copies the card number to the clipboard. setData only stores the table and sends no change
 * notification; a null table gives an empty list.
 */
package com.bralavio.sanwang.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldato.base.activity.Activity;
import com.raldato.base.activity.Context;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.change.WorkYouXian_CA_ShouQuan;

public class ICCardListAdapter extends RecyclerView.Adapter<ICCardListAdapter.ViewHolder> {
	private Activity context;
	private DataTable table;
	private LayoutInflater inflater;
	public ICCardListAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(DataTable dt){
		table = dt;
	}

	@Override
	public ICCardListAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
		// Inflated against the parent without attaching; the width is then forced to match the
		// parent, while the height wraps the content.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iccard_list_item, viewGroup, false);
		//view的基本布局（整个iccard_list_item）设置成matchParent
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ICCardListAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ICCardListAdapter.ViewHolder holder, final int position) {
		holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());
		// A null row skips the text and image binding but still gets its background and both
		// listeners.
		final DataCollection dataCollection = table.get(position);
		if (dataCollection != null) {
			holder.znkh.setText(dataCollection.get("znkh").getStringValue().toString());
			holder.znklx.setText(dataCollection.get("znklx").getStringValue().toString());
			// Only the exact status "已用" shows img_used; every other value shows img_unused.
			if(dataCollection.get("znkzt").getStringValue().equals("已用")){
				holder.znkzt.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_used));
			}else{
				holder.znkzt.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_unused));
			}
			holder.zfk.setText(dataCollection.get("zfk").getStringValue().toString());
		}
		//隔一个背景高亮
		if (position % 2 == 0) {
			holder.rootView.setBackgroundResource(R.drawable.listview_lightblue_item);
		} else {
			holder.rootView.setBackgroundResource(R.drawable.listview_lightgreen_item);
		}
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//点击时跳转到另一个页面
				Context.pushViewController(context, WorkYouXian_CA_ShouQuan.class.getName(),dataCollection,true);
			}
		});

		holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cmb = (ClipboardManager)context.getSystemService(context.CLIPBOARD_SERVICE);
				// Copies the number as shown in the row; returning true consumes the long press,
				// so the tap listener does not also fire.
				cmb.setPrimaryClip(ClipData.newPlainText("Label", holder.znkh.getText().toString()));
				ToastHelper.toastShow(context,"复制智能卡号成功");
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		if (table == null)
			return 0;
		return table.size();
	}

	/**
	 * 封装列表的每个item
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Views looked up once per holder and reused each time the holder is bound to a new
		 * position.
		 */
		public LinearLayout rootView;
		public ESTextView znkh;
		public ESTextView znklx;
		public ImageView znkzt;
		public ESTextView zfk;
		public ViewHolder(View itemView) {
			super(itemView);
			rootView =  itemView.findViewById(R.id.rootView);
			znkh = itemView.findViewById(R.id.znkh);
			znklx = itemView.findViewById(R.id.znklx);
			znkzt = itemView.findViewById(R.id.znkzt);
			zfk = itemView.findViewById(R.id.zfk);
		}
	}
}
