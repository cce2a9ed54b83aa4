/*
 * Lists bills from a DataTable much like the plain work list, but each row also has a coloured
 * restypestr tag and no combined-bill badge. Icons come from the same WorkTypeList group matching.
 * A tap stores the row index and navigates through com.raldato.base.activity.Context with the
 * stored Context. A combined bill opens WorkFuHeList with a new collection holding its bill number
 * as combillno plus its billed entry, and any other bill opens WorkBillInfo with the full row.
 * remove() deletes the last tapped row.
 */
package com.bralavio.sanwang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.my.bill.WorkBillInfo;
import com.bralavio.sanwang.activity.my.bill.WorkFuHeList;

public class WorkListCallListAdapter extends RecyclerView.Adapter<WorkListCallListAdapter.ViewHolder>{

    private LayoutInflater inflater;
    /**
     * Used only for the static pushViewController call in the click handler. Both constructors
     * fill it, from the Fragment or directly.
     */
    private Context context;
    private DataTable table;
    private int billState;

    /**
     * Index of the last tapped row, starting at 0. remove() uses it.
     */
    private int selectedIndex = 0;

    /**
     * Takes the Fragment's context for navigation but builds the inflater from its activity.
     */
    public WorkListCallListAdapter(Fragment context ,  int billState){
        this.context = context.getContext();
        this.inflater = LayoutInflater.from(context.getActivity());
        this.billState = billState;
    }

    public WorkListCallListAdapter(Context context ,  int billState){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.billState = billState;
    }

    public void setData(DataTable table){
        this.table = table;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_list_call_item, parent, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());

        final DataCollection dc = table.get(position);

        holder.accepttime.setText(dc.get("accepttime").getStringValue().toString());
        holder.custname.setText(dc.get("custname").getStringValue().toString());
        holder.detailaddr.setText(dc.get("detailaddr").getStringValue().toString());
        holder.billNo.setText(dc.get("billNo").getStringValue().toString());
        holder.billtype.setText(dc.get("billtype").getStringValue().toString());
        holder.bussdesc.setText(dc.get("bussdesc").getStringValue().toString());

        String billtype = holder.billtype.getText().toString();

        // This list never shows the combined badge; a combined bill is instead marked through the
        // restypestr tag text further down.
        holder.imgIsCom.setVisibility(View.GONE);

        // Unlike the other keys, restypestr may be absent; an absent value yields empty text
        // instead of a failed lookup.
        holder.restypestr.setText(dc.get("restypestr") == null ? "" : dc.get("restypestr").getStringValue().toString());
        // restype 0, 1 and 2 each pick one of three background drawables. A missing restype, or
        // any other value, leaves the background the recycled view already had.
        if(dc.get("restype")!=null&&dc.get("restype").getIntValue()==0){
         holder.restypestr.setBackgroundResource(R.drawable.button_lvse_rectangle);
        }
        if(dc.get("restype")!=null&&dc.get("restype").getIntValue()==1){
         holder.restypestr.setBackgroundResource(R.drawable.button_juhuangse_rectangle);
        }
        if(dc.get("restype")!=null&&dc.get("restype").getIntValue()==2){
         holder.restypestr.setBackgroundResource(R.drawable.button_hongse_rectangle);
        }

        // Visibility depends only on whether restypestr is present, not on restype.
        if(dc.get("restypestr")!=null) {
            holder.restypestr.setVisibility(View.VISIBLE);
        } else {
            holder.restypestr.setVisibility(View.GONE);
        }
        // A combined bill overrides the tag text with a fixed label. If restypestr is missing, the
        // tag stays GONE even then. For example, iscombill 1 with no restypestr gives no visible
        // tag. iscombill itself is read without a null check, so every record must contain it.
        if(dc.get("iscombill").getIntValue() == 1){
            holder.restypestr.setText("查看子工单");
        }
        // Same group matching as in the plain work list. The loops never break, so the last
        // matching group sets the icon, and an unmatched type keeps the previous image.
        for(String s : WorkTypeList.CUIANZHUANG_BILLTYPE){
            if(s.equals(billtype)){
                holder.img.setImageResource(R.mipmap.icon_nowork_netplay);
            }
        }

        for(String s : WorkTypeList.YOUXIAN_WEIXIU_BILLTYPE){
            if(s.equals(billtype)){
                holder.img.setImageResource(R.mipmap.icon_nowork_netplay);
            }
        }

        for(String s : WorkTypeList.YOUXIAN_KAITONG_BILLTYPE){
            if(s.equals(billtype)){
                holder.img.setImageResource(R.mipmap.icon_nowork_netplay);
            }
        }

        for(String s : WorkTypeList.KUANDAI_BILLTYPE){
            if(s.equals(billtype)){
                holder.img.setImageResource(R.mipmap.icon_nowork_wired);
            }
        }


        for(String s : WorkTypeList.SANWANG_BILLTYPE){
            if(s.equals(billtype)){
                holder.img.setImageResource(R.mipmap.icon_nowork_sw);
            }
        }
        for(String s : WorkTypeList.SANWANG_ZHUANGJI_BILLTYPE){
            if(s.equals(billtype)){
                holder.img.setImageResource(R.mipmap.icon_nowork_sw);
            }
        }
        for(String s : WorkTypeList.SANWANG_WEIXIU_BILLTYPE){
            if(s.equals(billtype)){
                holder.img.setImageResource(R.mipmap.icon_nowork_sw);
            }
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;

                // The row is read again at click time, so navigation uses the current table entry
                // at the position captured at bind time.
                DataCollection data = table.get(position);
                // A combined bill opens the list of its child bills
                if(data.get("iscombill").getIntValue()==1){
                    // Builds a fresh collection rather than passing the row: combillno holds the
                    // bill number, and the row's billed entry is added alongside it.
                    DataCollection combillno = new DataCollection();
                    combillno.add(new Data("combillno",data.get("billNo").getStringValue()));
                    combillno.add(data.get("billed"));
                    com.raldato.base.activity.Context.pushViewController(context, WorkFuHeList.class.getName(), combillno, true);
                }else{
                    // Non-combined bills hand the whole row to the detail screen.
                    com.raldato.base.activity.Context.pushViewController(context, WorkBillInfo.class.getName(), data, true);
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return table == null ? 0 : table.size();
    }



    /**
     * Deletes the row at selectedIndex only when the index is within the table. For example, 2
     * rows and index 2 does nothing. The full refresh that follows also rebinds the positions
     * captured by click handlers.
     */
    public void remove(){
        if(this.table!=null&&this.table.size()>0&&this.table.size()> selectedIndex) {
            this.table.remove(selectedIndex);
            this.notifyDataSetChanged();
        }


    }


    /**
     * Caches the row's views. Unlike the plain work list, restypestr keeps its layout visibility
     * here and is shown or hidden per row during binding.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout rootView;
        private ImageView img , imgIsCom;
        public ESTextView accepttime , custname  , detailaddr , billNo , billtypename;

        public ESTextView restypestr ,billtype ,bussdesc;

        public ViewHolder(View itemView) {
            super(itemView);

            this.rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
            this.img = (ImageView) itemView.findViewById(R.id.billTypeImage);
            this.accepttime = (ESTextView) itemView.findViewById(R.id.acceptTime);
            this.custname = (ESTextView) itemView.findViewById(R.id.custName);
            this.billtype = (ESTextView) itemView.findViewById(R.id.billType);
            this.billtypename = (ESTextView) itemView.findViewById(R.id.billTypeName);
            this.bussdesc = (ESTextView) itemView.findViewById(R.id.bussdesc);
            this.detailaddr = (ESTextView) itemView.findViewById(R.id.detailAddr);
            this.billNo = (ESTextView) itemView.findViewById(R.id.billNo);
            this.restypestr = (ESTextView) itemView.findViewById(R.id.restypestr);
            this.imgIsCom = (ImageView) itemView.findViewById(R.id.imgIsCom);



        }
    }
}
