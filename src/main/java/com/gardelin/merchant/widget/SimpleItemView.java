/*
 * A horizontal, vertically centered row that can only be created in code. It inflates
 * view_simple_item straight into itself and keeps no state or behavior of its own.
 */
package com.gardelin.merchant.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.gardelin.merchant.R;

/**
 * 简单的一行：左 item_tv、中 tv_mid、右 tv_right，默认隐藏，由页面按需显示
 */
public class SimpleItemView extends LinearLayout {

    public SimpleItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_simple_item, this, true);
    }
}
