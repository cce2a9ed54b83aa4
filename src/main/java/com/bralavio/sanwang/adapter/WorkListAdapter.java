/*
 * Lists bills from a DataTable. Each row shows the record's text fields, a badge for ordinary or
 * combined bills, and an icon chosen by matching the bill type against the WorkTypeList groups.
 * Tapping a row stores its index and asks the host Fragment to push the screen that WorkTypeList
 * maps to that bill type, passing the row's DataCollection. For combined bills, the adapter's
 * billState is added to that collection first. remove() later deletes the row at the stored index,
 * so it acts on the last row tapped.
 */
package com.bralavio.sanwang.adapter;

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

public class WorkListAdapter extends RecyclerView.Adapter<WorkListAdapter.ViewHolder>{

    private LayoutInflater inflater;
    /**
     * The host Fragment serves two purposes: it supplies the activity for the inflater and it
     * performs the screen push when a row is tapped.
     */
    private Fragment context;
    private DataTable table;
    /**
     * Fixed per adapter and only used on tap, where it is attached to combined bills as the
     * "billstate" entry.
     */
    private int billState;

    /**
     * Index of the last tapped row. It starts at 0, so calling remove() before any tap deletes the
     * first row.
     */
    private int selectedIndex = 0;

    public WorkListAdapter(Fragment context ,  int billState){
        this.context = context;
        this.inflater = LayoutInflater.from(context.getActivity());
        this.billState = billState;
    }

    /**
     * Does not notify the RecyclerView; the caller must refresh the list after changing the data.
     */
    public void setData(DataTable table){
        this.table = table;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_list_item, parent, false);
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

        // The type is read back from the view, so the icon lookup below uses exactly the text that
        // is displayed.
        String billtype = holder.billtype.getText().toString();

        // iscombill 0 selects the ordinary badge and 1 the combined badge; any other value leaves
        // whatever image the recycled holder already had.
        if(dc.get("iscombill").getIntValue()==0){
            holder.imgIsCom.setImageResource(R.mipmap.icon_bill_putong);
        }else if(dc.get("iscombill").getIntValue()==1){
            holder.imgIsCom.setImageResource(R.mipmap.icon_bill_fuhe);
        }

        // The seven loops run in order and none stops early, so a type found in several groups
        // gets the icon of the last group matched. For example, a type listed in both
        // KUANDAI_BILLTYPE and SANWANG_BILLTYPE ends with the sw icon. A type in no group keeps
        // the holder's previous image.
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

        // The click handler captures the position from bind time, so it depends on the list being
        // rebound after rows shift, which remove() does through notifyDataSetChanged.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before navigating so that a later remove() call targets this row.
                selectedIndex = position;

                // The row is fetched again at click time rather than reusing the bind-time
                // variable, so the screen receives the table's current entry at that index.
                DataCollection dc = table.get(position);

                String bt = dc.get("billtype").getStringValue().toString();
                if(table.get(position).get("iscombill").getIntValue()==1){
                    // Only combined bills (iscombill 1) get the adapter's billState added; other
                    // rows are passed on unchanged.
                    dc.add(new Data("billstate",billState));
                }

                // workTypeWithWorkInfo turns the bill type string into a class, and its name tells
                // the Fragment which screen to push with this row's data.
                context.pushViewController(WorkTypeList.workTypeWithWorkInfo(bt).getName() , dc , true);
            }
        });

    }

    @Override
    public int getItemCount() {
        return table == null ? 0 : table.size();
    }



    /**
     * Deletes the last-tapped row only while the index is still in range. For example, with 3 rows
     * and selectedIndex 3 nothing happens. The whole list is then redrawn, so the positions
     * captured by click handlers are rebound.
     */
    public void remove(){
        if(this.table!=null&&this.table.size()>0&&this.table.size()> selectedIndex) {
            this.table.remove(selectedIndex);
            this.notifyDataSetChanged();
        }


    }


    /**
     * Caches the row's views. The restypestr tag exists in the shared layout but is not used by
     * this list.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout rootView;
        private ImageView img ,imgIsCom;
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

            // Hidden once when the holder is created; binding in this adapter never makes it
            // visible again.
            this.restypestr.setVisibility(View.GONE);


        }
    }
    
}
