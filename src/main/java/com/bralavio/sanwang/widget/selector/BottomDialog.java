/*
 * Shows an ESSelector as a bottom-anchored dialog that spans the screen width and 70% of its
 * height. The deep/table constructor builds the selector and installs a provider that gives the
 * supplied table to the first level and passes each later level the table the selector already
 * fetched. It then uses the selector's view as the dialog content.
 */
package com.bralavio.sanwang.widget.selector;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.R;

public class BottomDialog extends Dialog {

    private TextView view;
    private ESSelector selector;

    public BottomDialog(Context context){
        super(context,R.style.bottom_dialog);
    }
    public BottomDialog(Context context, int deep, final DataTable mDataTable){
        super(context, R.style.bottom_dialog);
        init(context, deep, mDataTable);
    }

    private void init(Context context, int deep, final DataTable mDataTable){
        selector = new ESSelector(context, deep);
        initSelecter(context, mDataTable);
        // Must come after the selector is constructed, because getView is static and returns the
        // view inflated by the most recent ESSelector.
        setContentView(ESSelector.getView());
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a 1920-pixel-high display gives (int)(1920*0.7) = 1344 pixels.
        layoutParams.height = (int)(context.getResources().getDisplayMetrics().heightPixels*0.7);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
    }

    private void initSelecter(final Context context, final DataTable mDataTable){
        selector.setDataProvider(new DataProvider() {
            @Override
            public void provideData(final int tabIndex, final String parentSeqno, final DataTable parentTable, final DataReceiver receiver) {
                // Level 0 gets the table given to the constructor. Deeper levels receive
                // parentTable unchanged, which ESSelector fills with the child rows it queried.
                if (tabIndex == 0){
                    receiver.send(mDataTable);
                    return;
                }
                receiver.send(parentTable);
            }
        });
    }

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BottomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOnSelectedListener(SelectedListener listener){
        selector.setListener(listener);
    }

}
