/*
 * Writes the date chosen in a DatePickerDialog into the given TextView as year-month-day, with
 * month and day padded to two digits.
 */
package com.gardelin.merchant.picker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

/**
 * 日期选择弹窗回调类
 */
public class DateTextListener implements DatePickerDialog.OnDateSetListener {

    private TextView dateTextView;

    private Context context;

    public DateTextListener(Context context, TextView textView) {
        super();
        this.dateTextView = textView;
        this.context = context;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        // The dialog reports a zero-based month, so it is raised by one before padding. For
        // example, month index 8 becomes "09", and day 5 becomes "05".
        dateTextView.setText(String.valueOf(year) + "-"
                + String.valueOf((month + 1 < 10) ? ("0" + (month + 1))
                : (month + 1)) + "-"
                + String.valueOf(day < 10 ? ("0" + String.valueOf(day))
                : String.valueOf(day)));
    }
}
