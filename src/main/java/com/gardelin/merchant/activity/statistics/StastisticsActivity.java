/*
 * Shows the shop's figures for today and sends taps on to the detail screen. onCreate inflates the
 * layout, initViews binds and wires the views, and then loadTodayOrderCount fills three text views
 * from the server, so the views must be bound before any response arrives. The summary block and
 * the four item rows each start StatisticsDetailActivity with an "item" code from 0 to 4. The back
 * icon closes the screen.
 */
package com.gardelin.merchant.activity.statistics;

import com.gardelin.merchant.config.AppConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.dto.StatisticsDto;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.gardelin.merchant.widget.ItemView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class StastisticsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Rows whose grey arrow is switched on in initViews; a click on one opens the detail screen
	 * with codes 1 to 4.
	 */
	private ItemView orderItem, moneyItem, customerItem, saleItem;
	/**
	 * Targets of the network response: order count, amount and added users, in that order.
	 */
	private TextView orderCountView, amountView, userAddView;
	private LinearLayout statisticsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_stastistics);
		initViews();
		// Runs after initViews because the response handler writes straight into orderCountView,
		// amountView and userAddView.
		loadTodayOrderCount();
	}

	public void loadTodayOrderCount() {
		// When offline, nothing is requested and no message is shown, so the three views keep
		// their layout text.
		if(NetworkUtils.isNetworkConnected(this)) {
			
			// preferences is inherited from BaseActivity, and -1 is sent when no shop id was ever
			// stored.
			int shopId = preferences.getInt("shopid", -1);
			RequestParams params = new RequestParams();
			params.put("shopid", shopId);
			
			HttpUtils.getWithParams(AppConfig.serverUrl + "/merchant/hf/m/shop/todayordercount", params, new TextHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					// Every HTTP failure, whatever its status code, gets the same generic toast.
					showErrorToast();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					StatisticsDto statisticsDto = JsonUtils.fromJson(responseString, StatisticsDto.class);
					// A null result from JsonUtils.fromJson is handled like a failed request. A
					// non-null dto has its data field read without a check.
					if(statisticsDto != null) {
						
						// Concatenating with "" turns each field into its string form for setText.
						orderCountView.setText(statisticsDto.data.orderCount + "");
						amountView.setText(statisticsDto.data.amount + "");
						userAddView.setText(statisticsDto.data.adduser + "");
					} else {
						showErrorToast();
					}
				}
			});
		}
	}

	/**
	 * Looks views up on the window's decor view, so setContentView must already have run.
	 */
	public void initViews() {
		View rootView = getWindow().getDecorView();
		TextView titleText = ViewUtils.findView(rootView,
				R.id.tv_titleBar_name);
		ImageView backImageView = ViewUtils.findView(rootView,
				R.id.iv_btn_back);
		orderCountView = ViewUtils.findView(rootView,
				R.id.tv_order_count);
		amountView = ViewUtils.findView(rootView,
				R.id.tv_money_amount);
		userAddView = ViewUtils.findView(rootView,
				R.id.tv_user_add);
		statisticsLayout = ViewUtils.findView(rootView,R.id.ll_statistics);

		orderItem = ViewUtils.findView(rootView,
				R.id.item_orderStatistics);
		moneyItem = ViewUtils.findView(rootView,
				R.id.item_moneyStatistics);
		customerItem = ViewUtils.findView(rootView,
				R.id.item_customerStatistics);
		saleItem = ViewUtils.findView(rootView,
				R.id.item_saleStatistics);



		// Shows each row's grey arrow icon, the same treatment StatisticsDetailActivity gives its
		// time rows.
		orderItem.findViewById(R.id.iv_Graygo).setVisibility(View.VISIBLE);
		moneyItem.findViewById(R.id.iv_Graygo).setVisibility(View.VISIBLE);
		customerItem.findViewById(R.id.iv_Graygo).setVisibility(View.VISIBLE);
		saleItem.findViewById(R.id.iv_Graygo).setVisibility(View.VISIBLE);

		// Sets the fixed title text for this screen.
		titleText.setText("统计");
		backImageView.setVisibility(View.VISIBLE);

		backImageView.setOnClickListener(this);

		orderItem.setOnClickListener(this);
		moneyItem.setOnClickListener(this);
		customerItem.setOnClickListener(this);
		saleItem.setOnClickListener(this);
		// The whole summary block is clickable as well, and this activity is the only listener, so
		// onClick tells the sources apart by view id.
		statisticsLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Maps each clickable view to an "item" code that StatisticsDetailActivity reads and uses
		// for its title.
		switch (v.getId()) {
		case R.id.ll_statistics:
			Intent summaryIntent = new Intent(this, StatisticsDetailActivity.class);
			// Code 0 has no case in StatisticsDetailActivity's title switch, so that screen keeps
			// the layout's title for the summary.
			summaryIntent.putExtra("item", 0);
			startActivity(summaryIntent);
			break;
		case R.id.item_orderStatistics:
			Intent orderIntent = new Intent(this, StatisticsDetailActivity.class);
			orderIntent.putExtra("item", 1);
			startActivity(orderIntent);
			break;
		case R.id.item_moneyStatistics:
			Intent turnoverIntent = new Intent(this, StatisticsDetailActivity.class);
			turnoverIntent.putExtra("item", 2);
			startActivity(turnoverIntent);
			break;
		case R.id.item_customerStatistics:
			Intent userIntent = new Intent(this, StatisticsDetailActivity.class);
			userIntent.putExtra("item", 3);
			startActivity(userIntent);
			break;
		case R.id.item_saleStatistics:
			Intent salesIntent = new Intent(this, StatisticsDetailActivity.class);
			salesIntent.putExtra("item", 4);
			startActivity(salesIntent);
			break;

		// The back icon only finishes this activity and starts nothing else.
		case R.id.iv_btn_back:
			finish();
			break;
		default:
			break;
		}

	}
}
