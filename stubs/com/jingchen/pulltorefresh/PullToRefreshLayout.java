// Stand-in for the PullToRefresh library's PullToRefreshLayout (com.jingchen.pulltorefresh, not
// served by any registry here): a layout around one PullableRecyclerView. A drag down while the
// list is at its top calls OnPullListener.onRefresh, a drag up at the list's end calls onLoadMore;
// refreshFinish/loadmoreFinish end that state, autoRefresh starts a refresh from code.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class PullToRefreshLayout extends RelativeLayout {

    /** Result passed to refreshFinish / loadmoreFinish. */
    public static final int SUCCEED = 0;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnPullListener onPullListener;
    private int state = STATE_IDLE;
    private float downY;
    private final int touchSlop;
    /** Distance (px) a drag must cover to trigger a refresh or a load. */
    private final float triggerDistance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnPullListener(OnPullListener listener) {
        onPullListener = listener;
    }

    /**
     * Starts a refresh as if the user had pulled down: the listener's onRefresh runs from the main
     * looper.
     */
    public void autoRefresh() {
        state = STATE_REFRESHING;
        offsetContent(triggerDistance / 2);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onPullListener != null) {
                    onPullListener.onRefresh(PullToRefreshLayout.this);
                }
            }
        });
    }

    public void refreshFinish(int refreshResult) {
        finish();
    }

    public void loadmoreFinish(int refreshResult) {
        finish();
    }

    private void finish() {
        state = STATE_IDLE;
        offsetContent(0);
    }

    /** The layout's one child. */
    private PullableRecyclerView content() {
        return (PullableRecyclerView) getChildAt(0);
    }

    private void offsetContent(float y) {
        content().setTranslationY(y);
    }

    /** Decides from a move whether a pull starts; returns true when one does. */
    private boolean startPull(float dy) {
        if (state != STATE_IDLE) {
            return false;
        }
        if (dy > touchSlop && content().canPullDown()) {
            state = STATE_PULL_DOWN;
            return true;
        }
        if (dy < -touchSlop && content().canPullUp()) {
            state = STATE_PULL_UP;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - downY);
        }
        return state == STATE_PULL_DOWN || state == STATE_PULL_UP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_IDLE) {
                    startPull(dy);
                }
                if (state == STATE_PULL_DOWN) {
                    offsetContent(Math.max(0, dy) / 2);
                } else if (state == STATE_PULL_UP) {
                    offsetContent(Math.min(0, dy) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (state == STATE_PULL_DOWN && released && dy >= triggerDistance) {
                    state = STATE_REFRESHING;
                    offsetContent(triggerDistance / 2);
                    if (onPullListener != null) {
                        onPullListener.onRefresh(this);
                    }
                } else if (state == STATE_PULL_UP && released && -dy >= triggerDistance) {
                    state = STATE_LOADING;
                    offsetContent(-triggerDistance / 2);
                    if (onPullListener != null) {
                        onPullListener.onLoadMore(this);
                    }
                } else if (state == STATE_PULL_DOWN || state == STATE_PULL_UP) {
                    finish();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
