/*
 * Shows shop statistics for the time range picked on the detail screen. onCreate reads the
 * category code and calls initViews, which sets the back icon and a title chosen by that code.
 * loadData then sends the shop id with the "start" and "end" extras and writes order count, amount
 * and added users from the response into three text views. HTTP failures go to
 * CommonUtils.handleHttpError, and an unparseable body shows the error toast.
 */
package com.gardelin.merchant.activity.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.StatisticsDto;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class StatisticsQueryResultActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView backButton;
	TextView titleView;
	/**
	 * Category code sent as "queryResult"; it falls back to 100 when absent and is used only to
	 * pick the title.
	 */
	private int itemType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_query_result);
		// Read before initViews so the title switch sees the passed code.
		itemType = getIntent().getIntExtra("queryResult", 100);
		
		initViews();
		
		loadData();
	}
	
	public void loadData() {
		// The same figures as today's, for the start and end picked on the detail screen.
		RequestParams params = new RequestParams();
		// Uses the same preferences key and -1 default as StastisticsActivity.
		params.put("shopid", preferences.getInt("shopid", -1));
		// The strings are sent exactly as shown on the detail screen, for example "Y-3-5 9:05",
		// with no parsing here.
		params.put("start", getIntent().getStringExtra("start"));
		params.put("end", getIntent().getStringExtra("end"));
		// No connectivity check is made here, unlike StastisticsActivity; an offline request ends
		// in onFailure.
		HttpUtils.getWithParams(AppConfig.serverUrl + "/merchant/hf/m/shop/todayordercount", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// tag comes from BaseActivity; the status code, body and exception are all handed
				// on for handling there.
				CommonUtils.handleHttpError(tag, StatisticsQueryResultActivity.this, statusCode, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				StatisticsDto statisticsDto = JsonUtils.fromJson(responseString, StatisticsDto.class);
				// The three views are looked up on each success instead of being kept in fields;
				// data is read without a null check.
				if (statisticsDto != null) {
					((TextView) findViewById(R.id.tv_order_count)).setText(statisticsDto.data.orderCount + "");
					((TextView) findViewById(R.id.tv_money_amount)).setText(statisticsDto.data.amount + "");
					((TextView) findViewById(R.id.tv_user_add)).setText(statisticsDto.data.adduser + "");
				} else {
					// Reached when the body does not parse into a StatisticsDto.
					showErrorToast();
				}
			}
		});
	}

	

	public void initViews() {
		View rootView = getWindow().getDecorView();
		backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
		titleView = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
		
		
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		// Codes 0 and 100 keep the layout's title, matching the switch in
		// StatisticsDetailActivity.
		switch (itemType) {
		case 1:
			titleView.setText("订单统计");
			break;
		case 2:
			titleView.setText("营业额统计");
			break;
		case 3:
			titleView.setText("用户统计");
			break;
		case 4:
			titleView.setText("菜品销量统计");
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
