/*
 * Lists one selector level's rows by their faultname and marks the selected row with a check mark
 * and a disabled label. It wraps the DataTable it is given rather than copying it, so a caller
 * that changes that table and calls notifyDataSetChanged sees the new rows.
 */
package com.bralavio.sanwang.widget.selector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.R;

public class SelectorAdapter extends BaseAdapter{
    /**
     * INDEX_INVALID means nothing is selected.
     */
    private int mSelectedIndex = ESSelector.INDEX_INVALID;
    private DataTable mDataTable;

    public SelectorAdapter(DataTable dataTable){
        mDataTable = dataTable;
    }

    public void setSelectedIndex(int index){
        mSelectedIndex = index;
    }

    @Override
    public int getCount() {
        return mDataTable.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataTable.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position serves as one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectorHolder holder;
        // View-holder pattern: child views are looked up once per inflated row and reused through
        // the tag when ListView recycles the row.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_item, parent, false);
            holder = new SelectorHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.img_CheckMark = (ImageView)convertView.findViewById(R.id.imageViewCheckMark);
            convertView.setTag(holder);
        }else{
            holder = (SelectorHolder)convertView.getTag();
        }
        DataCollection dataCollection = (DataCollection)getItem(position);
        holder.textView.setText(dataCollection.get("faultname").getStringValue().toString());
        // Selection is matched by seqno, not position, so every row sharing the selected row's
        // seqno is marked. With no selection, no row is looked up.
        String chooseItemSeqno = (mSelectedIndex < 0 ? "" : mDataTable.get(mSelectedIndex).get("seqno").getStringValue().toString());
        String itemSeqno = dataCollection.get("seqno").getStringValue().toString();
        boolean isEqual = chooseItemSeqno.equals(itemSeqno);
        holder.textView.setEnabled(!isEqual);
        holder.img_CheckMark.setVisibility(isEqual ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public class SelectorHolder{
        ImageView img_CheckMark;
        TextView textView;
    }
}
