package com.gardelin.merchant.activity.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.util.ViewUtils;

public class StatisticsQueryResultActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView backButton;
	TextView titleView;
	private int queryResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_query_result);
		// Carries the type code from StatisticsDetailActivity. It is 100 when absent, and that
		// value, like any outside 1 to 4, leaves the title unchanged.
		queryResult = getIntent().getIntExtra("queryResult", 100);
		
		initViews();
		
		// Called after initViews, so the views are bound before any data work.
		loadData();
	}
	
	public void loadData() {
		
	}

	

	public void initViews() {
		View rootView = getWindow().getDecorView();
		backButton = (ImageView) ViewUtils.findView(rootView, R.id.iv_btn_back);
		titleView = (TextView) ViewUtils.findView(rootView, R.id.tv_titleBar_name);
		
		
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		switch (queryResult) {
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
