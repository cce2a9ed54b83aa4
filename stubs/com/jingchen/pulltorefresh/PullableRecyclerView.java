// Stand-in for the PullToRefresh library's PullableRecyclerView (com.jingchen.pulltorefresh, not
// served by any registry here): a RecyclerView that tells PullToRefreshLayout when it can be pulled.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullableRecyclerView extends RecyclerView {

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A pull down is possible when the list is empty or already shows its first row at the top.
     */
    public boolean canPullDown() {
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            return true;
        }
        return !canScrollVertically(-1);
    }

    /**
     * A pull up (load more) is possible when the list has rows and is scrolled to its end.
     */
    public boolean canPullUp() {
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            return false;
        }
        return !canScrollVertically(1);
    }
}
