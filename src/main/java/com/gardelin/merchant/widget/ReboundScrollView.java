/*
 * Overscroll is drawn by translating the first child. The down position is stored in lastY, later
 * moves turn into translation once the view cannot scroll further that way, and release or cancel
 * animates back to zero over 300 ms. Normal scrolling resumes only after the offset is back to
 * zero.
 */
package com.gardelin.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 回弹的 ScrollView：滚到顶部或底部后继续拖动时内容跟随移动，松手后弹回原位
 */
public class ReboundScrollView extends ScrollView {
    private float lastY;

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down position is taken in dispatch, which sees every event, because a child may
        // consume the down before onTouchEvent runs, leaving lastY stale.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content != null) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                float offset = content.getTranslationY();
                // 拖动距离减半，移动方向反转时先收回已拉出的距离
                if (offset > 0 || (dy > 0 && !canScrollVertically(-1))) {
                    // Clamping stops a pull-back from crossing to the other side. For example,
                    // offset 10 and a move of -30 give max(0, 10 - 15) = 0; returning true keeps
                    // ScrollView from also scrolling.
                    content.setTranslationY(Math.max(0, offset + dy / 2));
                    return true;
                }
                if (offset < 0 || (dy < 0 && !canScrollVertically(1))) {
                    content.setTranslationY(Math.min(0, offset + dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content.getTranslationY() != 0) {
                    content.animate().translationY(0).setDuration(300).start();
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
