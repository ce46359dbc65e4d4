// Stand-in for MaterialRefreshLayout (no served artifact): a FrameLayout around a list (its first
// child). Pulling down while the child is at its top calls onRefresh; pulling up while it is at its
// end, with load-more on, calls onRefreshLoadMore. The child follows the finger and stays shifted
// while the refresh or load runs, until finishRefresh / finishRefreshLoadMore.
// Written from the callers in this project; only the members they use.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {
    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = -1;

    private final int touchSlop;
    private final float triggerDistance; // how far a pull must go to start a refresh or load
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private volatile boolean refreshing;
    private volatile boolean loadingMore;
    private float downY;
    private int dragMode = NONE;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * getResources().getDisplayMetrics().density;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean isLoadMore) {
        this.loadMore = isLoadMore;
    }

    // Callers may end a refresh from a worker thread, so the view is moved back through post().
    public void finishRefresh() {
        refreshing = false;
        post(settle);
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        post(settle);
    }

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            View child = getChildAt(0);
            if (child != null && !refreshing && !loadingMore) child.setTranslationY(0);
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragMode == NONE) {
            // Reached when no child took the touch: keep the gesture to see whether it is a pull.
            return track(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        View child = getChildAt(0);
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (child != null) {
                    child.setTranslationY(dragMode == PULL_DOWN ? Math.max(0, dy) / 2 : Math.min(0, dy) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean pulledFarEnough = Math.abs(dy) >= triggerDistance && Math.signum(dy) == dragMode;
                int mode = dragMode;
                dragMode = NONE;
                if (pulledFarEnough && listener != null) {
                    if (child != null) child.setTranslationY(mode * triggerDistance / 2);
                    if (mode == PULL_DOWN) {
                        refreshing = true;
                        listener.onRefresh(this);
                    } else {
                        loadingMore = true;
                        listener.onRefreshLoadMore(this);
                    }
                } else if (child != null) {
                    child.setTranslationY(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                if (child != null) child.setTranslationY(0);
                return true;
        }
        return true;
    }

    /** Records the touch start and returns true once the finger has moved into a pull. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                View child = getChildAt(0);
                if (!isEnabled() || child == null || refreshing || loadingMore) return false;
                float dy = ev.getY() - downY;
                if (dy > touchSlop && !child.canScrollVertically(-1)) {
                    dragMode = PULL_DOWN;
                } else if (dy < -touchSlop && loadMore && !child.canScrollVertically(1)) {
                    dragMode = PULL_UP;
                }
                return dragMode != NONE;
        }
        return false;
    }
}
