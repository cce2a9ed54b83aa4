// Stand-in for the popupbuttonlibrary's PopupAdapter (com.popupbuttonlibrary, not served by any
// registry here): the rows of a popup list, one TextView per row of a DataTable showing the value
// of the named column; the row set with setPressPostion is highlighted.
package com.popupbuttonlibrary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataTable;

public class PopupAdapter extends BaseAdapter {

    private final Context context;
    private final String columnName;
    private DataTable dataTable;
    private int pressPosition = -1;

    /** An adapter whose rows come later through setDataTable. */
    public PopupAdapter(Context context, String columnName) {
        this(context, null, columnName);
    }

    public PopupAdapter(Context context, DataTable dataTable, String columnName) {
        this.context = context;
        this.dataTable = dataTable;
        this.columnName = columnName;
    }

    public void setDataTable(DataTable dataTable) {
        this.dataTable = dataTable;
    }

    /** Highlights the row at position; -1 highlights none. */
    public void setPressPostion(int position) {
        this.pressPosition = position;
    }

    @Override
    public int getCount() {
        return dataTable == null ? 0 : dataTable.size();
    }

    @Override
    public Object getItem(int position) {
        return dataTable.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        Data data = dataTable.get(position).get(columnName);
        textView.setText(data == null ? "" : data.getStringValue());
        if (position == pressPosition) {
            textView.setBackgroundColor(Color.LTGRAY);
            textView.setTextColor(Color.BLUE);
        } else {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(Color.BLACK);
        }
        return textView;
    }
}
