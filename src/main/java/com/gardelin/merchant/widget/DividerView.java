/*
 * A plain View with a fixed light gray background. Its width follows the parent's measure spec as
 * usual, and its measured height is always one pixel.
 */
package com.gardelin.merchant.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * 1 像素的分割线
 */
public class DividerView extends View {

    public DividerView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#E0E0E0"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 1);
    }
}
