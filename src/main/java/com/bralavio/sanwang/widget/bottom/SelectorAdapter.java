/*
 * Lists one level's rows for the picker, showing each row's faultname column and a check mark on
 * the chosen row. It reads straight from the DataTable it was given, so changes ESSelector makes
 * to that table appear after notifyDataSetChanged. The chosen row is matched by its seqno value
 * rather than by position.
 */
package com.bralavio.sanwang.widget.bottom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.R;

public class SelectorAdapter extends BaseAdapter {
    private DataTable mDataTable;
    /**
     * INDEX_INVALID means no row is checked.
     */
    private int mSelectedIndex = ESSelector.INDEX_INVALID;

    public SelectorAdapter(DataTable dataTable) {
        mDataTable = dataTable;
    }

    /**
     * Callers must follow this with notifyDataSetChanged for rows to redraw, as ESSelector does.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }


    @Override
    public int getCount() {
        return mDataTable.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataTable.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SelectorHolder holder = null;
        // Views are recycled through a holder kept in the tag, so findViewById runs only once per
        // inflated row.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.selector_item, viewGroup, false);
            holder = new SelectorHolder();
            holder.textView = (TextView) view.findViewById(R.id.textView);
            holder.img_CheckMark = (ImageView) view.findViewById(R.id.imageViewCheckMark);

            view.setTag(holder);
        } else {
            holder = (SelectorHolder) view.getTag();
        }
        DataCollection item = (DataCollection) getItem(position);
        holder.textView.setText(item.get("faultname").getStringValue().toString());
        // The chosen row's seqno is looked up by index in the current table on every bind, and any
        // row sharing that seqno is marked.
        String selectItemSeqno = mSelectedIndex >= 0 ? mDataTable.get(mSelectedIndex).get("seqno").getStringValue().toString() : "";

        boolean isSelect = selectItemSeqno.equals(item.get("seqno").getStringValue().toString());
        // Both branches set the text state and the mark, since recycled views keep whatever a
        // previous row left on them.
        holder.textView.setEnabled(!isSelect);
        holder.img_CheckMark.setVisibility(isSelect ? View.VISIBLE : View.GONE);

        return view;
    }

    public class SelectorHolder {
        TextView textView;
        ImageView img_CheckMark;
    }
}
