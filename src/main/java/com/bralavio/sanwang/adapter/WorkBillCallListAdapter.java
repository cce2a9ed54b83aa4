/*
 * Binds a DataTable of call records to a list, one row per record, showing the number, the
 * duration in seconds, the call time, the failure text and a result label; the table arrives
 * through setData after construction and the list is empty until then.
 */
package com.bralavio.sanwang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;

public class WorkBillCallListAdapter extends RecyclerView.Adapter<WorkBillCallListAdapter.ViewHolder>{

    private LayoutInflater inflater;
    private Context context;
    private DataTable table;

    public WorkBillCallListAdapter(Context context ,  int billState){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so rows already on screen
     * stay until the caller refreshes the adapter.
     */
    public void setData(DataTable table){
        this.table = table;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_list_call_list_item, parent, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());

        // The position is always below table.size(), because getItemCount reports that size
        // whenever the table is set.
        DataCollection dc = table.get(position);

        holder.callphone.setText(dc.get("callphone").getStringValue().toString());
        // The raw value is wrapped in a fixed prefix and suffix, so a calllength of "42" is shown
        // as that prefix, then 42, then the seconds suffix.
        holder.calllength.setText("通话时长："
                + dc.get("calllength").getStringValue().toString() + "秒");
        holder.call_calltime.setText(dc.get("calltime").getStringValue().toString());
        holder.faildesc.setText(dc.get("faildesc").getStringValue().toString());
        // Only a result of exactly 1 gets the success label; 0, 2 or any other value gets the
        // failure label.
        int result = dc.get("result").getIntValue();
        holder.result.setText((result==1)?"成功":"失败");

    }

    @Override
    public int getItemCount() {
        // A null table yields zero rows, so onBindViewHolder is never reached before setData is
        // called.
        return table == null ? 0 : table.size();
    }


    /**
     * Looks up the row's text views once per inflated layout, so recycled rows are rebound without
     * searching the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout rootView;

        public ESTextView callphone ,calllength ,call_calltime, result,faildesc;

        public ViewHolder(View itemView) {
            super(itemView);

            this.rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
            this.callphone = (ESTextView) itemView.findViewById(R.id.callphone);
            this.calllength = (ESTextView) itemView.findViewById(R.id.calllength);
            this.call_calltime = (ESTextView) itemView.findViewById(R.id.call_calltime);
            this.result = (ESTextView) itemView.findViewById(R.id.result);
            this.faildesc = (ESTextView) itemView.findViewById(R.id.faildesc);

        }
    }
}
