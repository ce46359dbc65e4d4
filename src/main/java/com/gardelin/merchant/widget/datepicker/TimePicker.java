/*
 * Two NumberPickers, hours 0-23 and minutes 0-59, exist only after init builds them. Each wheel's
 * change listener reads both wheels' current values and passes them on. The listener may be set
 * before or after init, since it is looked up at change time. Values show with two digits.
 */
package com.gardelin.merchant.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 时、分选择器：两个滚轮，每次变化都通知 OnTimeChangeListener
 */
public class TimePicker extends LinearLayout {
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private OnTimeChangeListener onChangeListener;

    public interface OnTimeChangeListener {
        void onTimeChanged(int hour, int minute);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 建立时、分两个滚轮并显示给定的时间
     */
    public void init(Context context, int hour, int minute) {
        // Clearing first lets init run again without stacking extra wheels; each call replaces
        // both pickers and their values.
        removeAllViews();
        hourPicker = createPicker(context, 23, hour);
        minutePicker = createPicker(context, 59, minute);
        addView(hourPicker);
        addView(minutePicker);
    }

    public void setOnChangeListener(OnTimeChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private NumberPicker createPicker(Context context, int maxValue, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits, so 7 shows as 07 while 12 stays 12.
                return value < 10 ? "0" + value : "" + value;
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // With no listener set, a change only moves the wheel.
                if (onChangeListener != null) {
                    // Both fields are read when the change fires, after init has assigned them, so
                    // the callback reports the full time and not just the wheel that moved.
                    onChangeListener.onTimeChanged(hourPicker.getValue(), minutePicker.getValue());
                }
            }
        });
        return picker;
    }
}
