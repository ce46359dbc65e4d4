/*
 * The right compound drawable slot doubles as the icon's visibility flag. A TextWatcher refreshes
 * that slot after every edit. The touch handler treats a release as a tap on the icon only while
 * the slot is filled, so the two always agree.
 */
package com.gardelin.merchant.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.gardelin.merchant.R;

/**
 * 带清除按钮的输入框：有文字时右侧显示清除图标，点击图标清空文字
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(R.drawable.item_clear);
        // setCompoundDrawables draws with the drawable's own bounds, so without these bounds the
        // icon would have zero size and not show.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Text from the layout attributes is set by the super constructor before the watcher
        // exists, so the icon is evaluated once here as well.
        updateClearIcon();
    }

    // 保留左、上、下图标，只切换右侧的清除图标
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is everything right of width minus total right padding, which includes the
        // drawable. For example, width 300 and right padding 40 accept x from 260 on.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
