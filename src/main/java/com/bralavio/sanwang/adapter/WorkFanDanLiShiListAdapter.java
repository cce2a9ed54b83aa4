/*
 * Shows a fixed DataTable as a list, filling each row with four text fields taken from the record:
 * booktime, bookoper, opertime and rebookmemo. The table is passed to the constructor and never
 * replaced. Rows carry no click handling and no state.
 */
package com.bralavio.sanwang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;

public class WorkFanDanLiShiListAdapter extends RecyclerView.Adapter<WorkFanDanLiShiListAdapter.ViewHolder>{

    private Context context;
    private DataTable table;


    public WorkFanDanLiShiListAdapter(Context context ,  DataTable table){

        this.context = context;
        // The table is kept as given; passing null gives an empty list rather than an error,
        // because getItemCount checks for it.
        this.table = table;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_youxian_fandan_lishi_list_item, parent, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Setting the item's own layout params again makes the recycled view request a fresh
        // layout pass before new text is set.
        holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());

        // Each key is read with get(...).getStringValue() and no null check, so every record must
        // contain all four keys.
        final DataCollection dc = table.get(position);


        holder.booktime.setText(dc.get("booktime").getStringValue().toString());
        holder.bookoper.setText(dc.get("bookoper").getStringValue().toString());
        holder.opertime.setText(dc.get("opertime").getStringValue().toString());
        holder.rebookmemo.setText(dc.get("rebookmemo").getStringValue().toString());


    }

    @Override
    public int getItemCount() {
        return table == null ? 0 : table.size();
    }


    /**
     * Holds the four text views found in the inflated row; binding writes only to these.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        public ESTextView booktime, bookoper, opertime , rebookmemo ;

        private ImageView img ,imgIsCom;

        public ViewHolder(View itemView) {
            super(itemView);

            this.booktime = (ESTextView) itemView.findViewById(R.id.booktime);
            this.bookoper = (ESTextView) itemView.findViewById(R.id.bookoper);
            this.opertime = (ESTextView) itemView.findViewById(R.id.opertime);
            this.rebookmemo = (ESTextView) itemView.findViewById(R.id.rebookmemo);


        }
    }
}
