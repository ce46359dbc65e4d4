/*
 * A horizontal, vertically centered row that inflates view_item_view into itself. It fills the
 * left label from the itemText attribute and exposes only the check box's state, through setCheck
 * and isChecked, which both go straight to the cached item_cb view.
 */
package com.gardelin.merchant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;

/**
 * 设置项样式的一行：左边文字来自布局属性 itemText，右边的文字、输入框、开关、勾选框和箭头默认隐藏，由页面按需显示
 */
public class ItemView extends LinearLayout {
    private CheckBox checkBox;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_item_view, this, true);
        checkBox = (CheckBox) findViewById(R.id.item_cb);

        // When the layout omits itemText, getString yields null and the left label is left empty;
        // the TypedArray is recycled right after this single read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        ((TextView) findViewById(R.id.tv_left)).setText(a.getString(R.styleable.ItemView_itemText));
        a.recycle();
    }

    public void setCheck(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
