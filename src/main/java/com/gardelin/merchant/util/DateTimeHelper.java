/*
 * Parses and formats dates with fixed patterns, and shows a popup time picker that returns the
 * chosen time as an "H:mm" string. The picker state lives in static fields shared by all calls.
 * showTimePicker seeds those fields from the TextView, the shared timeListener rewrites
 * selectedTime on each change, and the confirm button passes selectedTime to the caller's
 * listener. Opening a second picker therefore resets the value the first would return.
 */
package com.gardelin.merchant.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.widget.datepicker.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeHelper {
	static int selectedHour;
	static int selectedMinute;
	static int initialHour;
	static int initialMinute;
	static String selectedTime;
	/**
	 * Minutes are zero-padded but hours are not, so hour 9 and minute 5 become "9:05".
	 */
	static TimePicker.OnTimeChangeListener timeListener = new TimePicker.OnTimeChangeListener() {

		@Override
		public void onTimeChanged(int hour, int minute) {
			selectedTime = new StringBuilder().append(hour).append(":")
					.append((minute < 10) ? "0" + minute : minute).toString();
		}

	};

	@SuppressLint("SimpleDateFormat")
	public static Date parseDateTime(String dateString) {
		Date resultDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A parse failure is printed and yields null, so callers must check for null.
			resultDate = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultDate;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date parseDate(String dateString) {
		Date resultDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			resultDate = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultDate;
	}

	/**
	 * A null date gives an empty string, as in formatTime.
	 */
	public static String formatDate(Date date) {
		if (date == null)
			return "";
		else
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String formatTime(Date date) {
		if (date == null)
			return "";
		else
			return new SimpleDateFormat("HH:mm").format(date);
	}

	public interface TimeSelectListener {
		public void onTimeSelected(String time);
	}

	public static void showTimePicker(Context context, View parent, TextView timeText, final TimeSelectListener listener) {
		Calendar c = Calendar.getInstance();
		View timePickerView = View.inflate(context, R.layout.dialog_select_time, null);
		TimePicker timePicker = (TimePicker) timePickerView.findViewById(R.id.tp_test);
		// The TextView must already hold "hour:minute" text; without a colon timeParts[1] throws,
		// and non-numeric parts make parseInt throw.
		String currentTime = timeText.getText().toString();
		String[] timeParts = currentTime.split(":");
		selectedHour = initialHour = Integer.parseInt(timeParts[0]);
		selectedMinute = initialMinute = Integer.parseInt(timeParts[1]);
		timePicker.init(context, initialHour, initialMinute);
		// Reset here so confirming without touching the picker returns the starting time, e.g.
		// "14:30".
		selectedTime = new StringBuilder().append(selectedHour).append(":")
				.append((selectedMinute < 10) ? "0" + selectedMinute : selectedMinute).toString();
		final TextView confirmButton = (TextView) timePickerView.findViewById(R.id.tv_ok);
		final TextView cancelButton = (TextView) timePickerView.findViewById(R.id.tv_cancel);
		timePicker.setOnChangeListener(timeListener);
		final PopupWindow popupWindow = new PopupWindow(timePickerView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, Gravity.END);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the static selectedTime at click time, so it holds the last value written
				// by timeListener.
				listener.onTimeSelected(selectedTime);
				popupWindow.dismiss();
			}

		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}

		});
	}
}
