/*
 * Lets the user pick a start and an end date-time for one statistics category, then opens the
 * query result screen. onCreate reads the "item" code, and initViews uses it for the title and
 * wires the time rows, the query button and the back icon to onClick. Each time row opens a date
 * dialog and then a time dialog, which together write "year-month-day hour:minute" into that row's
 * text. The query button forwards the category code and both texts to
 * StatisticsQueryResultActivity.
 */
package com.gardelin.merchant.activity.statistics;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.util.ViewUtils;
import com.gardelin.merchant.widget.ItemView;

import java.util.Calendar;

public class StatisticsDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Rows that open the pickers; their inner tv_left_grayArrow texts hold the chosen values.
	 */
	private ItemView startTimeItem, endTimeItem;
	/**
	 * These texts are both the display and the only store of the chosen times. Their current text
	 * is sent when the query runs.
	 */
	private TextView startTimeText, endTimeText;
	/**
	 * Category code from the caller: 0 for the summary, 1 to 4 for a single category, or 100 when
	 * the extra is missing.
	 */
	private int itemType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_statistics);
		// Read before initViews, because the title switch there depends on it.
		itemType = getIntent().getIntExtra("item", 100);
		initViews();
	}

	public void initViews() {
		View rootView = getWindow().getDecorView();
		TextView titleText = ViewUtils.findView(rootView,
				R.id.tv_titleBar_name);
		ImageView backImageView = ViewUtils.findView(rootView,
				R.id.iv_btn_back);
		startTimeItem = ViewUtils.findView(rootView,
				R.id.item_statisticsTime_start);
		endTimeItem = ViewUtils.findView(rootView,
				R.id.item_statisticsTime_end);

		startTimeText = (TextView) startTimeItem
				.findViewById(R.id.tv_left_grayArrow);
		endTimeText = (TextView) endTimeItem
				.findViewById(R.id.tv_left_grayArrow);

		
		// The query button needs no field; it is found and wired once here.
		ViewUtils.findView(rootView, R.id.btn_checkStatistics).setOnClickListener(this);
		// Until a time is picked, these prompt texts are what the query button sends as start and
		// end.
		startTimeText.setText("选择开始时间");
		endTimeText.setText("选择截止时间");
		startTimeItem.findViewById(R.id.iv_Graygo).setVisibility(View.VISIBLE);
		endTimeItem.findViewById(R.id.iv_Graygo).setVisibility(View.VISIBLE);
		backImageView.setVisibility(View.VISIBLE);

		backImageView.setOnClickListener(this);
		startTimeItem.setOnClickListener(this);
		endTimeItem.setOnClickListener(this);

		// Codes 0 and 100 fall to default and leave the layout's title unchanged.
		switch (itemType) {
		case 1:
			titleText.setText("订单统计");
			break;
		case 2:
			titleText.setText("营业额统计");
			break;
		case 3:
			titleText.setText("用户统计");
			break;
		case 4:
			titleText.setText("菜品销量统计");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_statisticsTime_start:
			// The row's text view is passed in, so one picker routine serves both start and end.
			showDateTimePicker(startTimeText);
			break;
		case R.id.item_statisticsTime_end:
			showDateTimePicker(endTimeText);
			break;
		case R.id.btn_checkStatistics:
			Intent queryIntent = new Intent(this, StatisticsQueryResultActivity.class);
			// The type code goes with the chosen start and end texts.
			queryIntent.putExtra("queryResult", itemType);
			// Sends whatever the text view shows, so the value must already be in the "Y-M-D H:MM"
			// form built by showDateTimePicker.
			queryIntent.putExtra("start", startTimeText.getText().toString());
			queryIntent.putExtra("end", endTimeText.getText().toString());
			startActivity(queryIntent);
			break;
		case R.id.iv_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Chains two dialogs: the date dialog shows first, its callback stores the date and opens the
	 * time dialog, and the time callback appends the time and only then sets timeView. If the time
	 * dialog is dismissed without a choice, timeView is not changed.
	 */
	private void showDateTimePicker(final TextView timeView) {
		// Shared by both callbacks and built fresh on each call, so a new pick starts from an
		// empty buffer.
		final StringBuffer dateStringBuffer = new StringBuffer();

		// Both dialogs start at the current date and time.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Created before the date dialog so the date callback can show it; the final true selects
		// 24-hour mode, so hourOfDay runs from 0 to 23.
		final NoStopTimePickerDialog timePickerDialog = new NoStopTimePickerDialog(
				this, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// True for minutes 0 to 9, which need a leading zero.
						boolean isMinuteSingle = (minute == 0)||(minute == 1)||(minute == 2)||(minute == 3)||(minute == 4)||(minute == 5)||(minute == 6)||(minute == 7)||(minute == 8)||(minute == 9);
						
						if(isMinuteSingle) {
							
							// Only the minute is padded: hour 9, minute 5 gives " 9:05", while
							// hour 14, minute 30 gives " 14:30".
							dateStringBuffer.append(" " + hourOfDay + ":0" + minute);
						} else {
							dateStringBuffer.append(" " + hourOfDay + ":" + minute);
						}
						
						timeView.setText(dateStringBuffer.toString());
					}
				}, hourOfDay, minute, true);
		new NoStopDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Calendar months count from 0, hence the +1; month index 2 and day 5 append
				// "-3-5" after the year, with no zero padding.
				dateStringBuffer.append(year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth);
				// Showing the time dialog from here ensures the date text is in the buffer before
				// the time is appended.
				timePickerDialog.show();
			}
		}, year, monthOfYear, dayOfMonth).show();
	}

	/**
	 * Date dialog whose onStop runs nothing, so the parent class's onStop logic is skipped when
	 * the dialog stops.
	 */
	public class NoStopDatePickerDialog extends DatePickerDialog {

		public NoStopDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		// 空实现，不调用父类 onStop
		@Override
		protected void onStop() {
		}

	}

	/**
	 * Static, unlike the date dialog, so it holds no reference to the enclosing activity; like the
	 * date dialog, its onStop runs nothing.
	 */
	public static class NoStopTimePickerDialog extends TimePickerDialog {

		public NoStopTimePickerDialog(Context context,
				OnTimeSetListener listener, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, listener, hourOfDay, minute, is24HourView);
		}

		// 空实现，不调用父类 onStop
		@Override
		protected void onStop() {
		}
	}

}
