/*
 * Shows one promotion passed in by the launching screen: its name, text, sign-up and run date
 * ranges, and a list of amount and discount tiers. onCreate inflates the layout, initViews binds
 * the views, and loadLadders then fills them from the intent extra. Binding has to come first, or
 * the fills would write to null fields. The back button is the only click handled, and it closes
 * the screen.
 */
package com.gardelin.merchant.activity.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.model.Ladders;
import com.gardelin.merchant.util.DateTimeHelper;
import com.gardelin.merchant.util.PriceFormatter;
import com.gardelin.merchant.util.ViewUtils;

public class ActiveDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView ;
	private ImageView backButton ;
	private TextView subjectView ;
	private TextView contentView ;
	private TextView processEndView ;
	private TextView processBeginView ;
	private TextView beginDateView ;
	private TextView endDateView ;
	private LinearLayout configContainer ;
	/**
	 * Promotion read from the intent. When the extra is missing it stays null, every view keeps
	 * its layout text and no tier rows are added.
	 */
	private Ladders ladders ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_active_detail);
		initViews();
		loadLadders() ;
	}
	
	public void loadLadders() {
		ladders = getIntent().getParcelableExtra("ladders") ;
		if(ladders != null) {
			subjectView.setText(ladders.getName());
			contentView.setText(ladders.getContent());
			// All four dates are filled the same way. A null value leaves the view untouched. A
			// value containing the all-zero date is shown as its first ten characters without
			// parsing. Any other value goes through parseDateTime and then formatDate.
			if(ladders.getJoin_finished_at() != null) {
				endDateView.setText(ladders.getJoin_finished_at().contains("0000-00-00") ? ladders.getJoin_finished_at().substring(0, 10) : 
					DateTimeHelper.formatDate(DateTimeHelper.parseDateTime(ladders.getJoin_finished_at())));
			}
			if(ladders.getJoin_started_at() != null) {
				beginDateView.setText(ladders.getJoin_started_at().contains("0000-00-00") ? ladders.getJoin_started_at().substring(0, 10) : 
					DateTimeHelper.formatDate(DateTimeHelper.parseDateTime(ladders.getJoin_started_at())));
			}
			if(ladders.getStarted_at() != null) {
				processBeginView.setText(ladders.getStarted_at().contains("0000-00-00") ? ladders.getStarted_at().substring(0, 10) : 
					DateTimeHelper.formatDate(DateTimeHelper.parseDateTime(ladders.getStarted_at())));
			}
			if(ladders.getFinished_at() != null) {
				processEndView.setText(ladders.getFinished_at().contains("0000-00-00") ? ladders.getFinished_at().substring(0, 10) : 
					DateTimeHelper.formatDate(DateTimeHelper.parseDateTime(ladders.getFinished_at())));
			}
			// Runs only after a promotion was found, because addConfigViews reads ladders
			// directly.
			addConfigViews() ;
		}
	}
	
	public void initViews() {
		View decorView = getWindow().getDecorView() ;
		titleView = ViewUtils.findView(decorView, R.id.tv_titleBar_name);
		titleView.setText(getString(R.string.str_active_detail));
		backButton = ViewUtils.findView(decorView, R.id.iv_btn_back);
		subjectView = ViewUtils.findView(decorView, R.id.textview_subject) ;
		contentView = ViewUtils.findView(decorView, R.id.textview_content) ;
		processEndView = ViewUtils.findView(decorView, R.id.textview_process_end) ;
		processBeginView = ViewUtils.findView(decorView, R.id.textview_process_begin) ;
		beginDateView = ViewUtils.findView(decorView, R.id.textview_begin_date) ;
		endDateView = ViewUtils.findView(decorView, R.id.textview_end_date) ;
		configContainer = ViewUtils.findView(decorView, R.id.ll_container) ;
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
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
	
	/**
	 * Inflates one row per tier, in list order, and appends it to the container. Each row shows
	 * the minimum amount and the discount, both formatted as yuan. Nothing clears the container,
	 * so a second call would add every row again.
	 */
	private void addConfigViews() {
		for(Ladders.ConfigsBean configsBean : ladders.getConfigs()) {
			// With a null parent, the row's root layout parameters from XML are not applied, and
			// the container's defaults are used.
			View configView = LayoutInflater.from(this).inflate(R.layout.item_peizhi_detail, null) ;
			TextView amountView = (TextView) configView.findViewById(R.id.textview_amount) ;
			TextView discountView = (TextView) configView.findViewById(R.id.textview_disamout) ;
			amountView.setText(PriceFormatter.formatYuan(configsBean.getAmount_min())) ;
			discountView.setText(PriceFormatter.formatYuan(configsBean.getAmount_discount())) ;
			configContainer.addView(configView);
		}
	}
	
}
