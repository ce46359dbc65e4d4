/*
 * Lets the merchant view the shop's delivery price and fee, edit the price, and save it to the
 * server. fillConfig fills both fields from the ShopDto passed as the "detailBean" extra, and the
 * save step also reads that object for the merchant id. Saving sends the price through one shared
 * response handler, which shows progress while the request runs and closes the screen once it
 * succeeds.
 */
package com.gardelin.merchant.activity.deliveryfee;

import com.gardelin.merchant.config.AppConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.dto.ShopDto;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ToastUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;

import java.text.NumberFormat;

public class DeliveryFeeActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView, saveView;
	private ImageView backView;
	private EditText priceEdit, feeEdit;
	/**
	 * Created on the first save and reused by later saves, which put the same two keys again.
	 */
	private RequestParams params;
	/**
	 * Set by fillConfig during onCreate; a save reads its data id, so saving depends on this extra
	 * having been passed.
	 */
	private ShopDto shop;
	private RelativeLayout personLayout;
	NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_delivery_fee);
		initViews();
		fillConfig();
		currencyFormat.setMaximumIntegerDigits(2);
	}
	public void fillConfig(){
		shop = (ShopDto)getIntent().getExtras().getSerializable("detailBean");
		if (shop != null && shop.data != null && shop.data.getConfig() != null) {
			// The config holds amounts in hundredths and the field shows whole units, so a stored
			// 1500 is shown as 15.0.
			priceEdit.setText("" + Float.parseFloat("" + shop.data.getConfig().getDeliver_price()) / 100.0F);
			feeEdit.setText("" + Float.parseFloat("" + shop.data.getConfig().getDeliver_fee()) / 100.0F);
		}
		
	}
	
	public void initViews() {
		View root = getWindow().getDecorView();
		titleView = ViewUtils.findView(root, R.id.tv_titleBar_name);
		backView = ViewUtils.findView(root, R.id.iv_btn_back);
		saveView = ViewUtils.findView(root, R.id.tv_save);
		personLayout= ViewUtils.findView(root, R.id.rl_peison);
		personLayout.setVisibility(View.GONE);
		priceEdit = ViewUtils.findView(root, R.id.et_deliverpice);
		feeEdit = ViewUtils.findView(root, R.id.et_deliverfee);
		titleView.setText(R.string.deliver_title);
		backView.setVisibility(View.VISIBLE);
		saveView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		saveView.setOnClickListener(this);
		limitDecimalPlaces(priceEdit);
		limitDecimalPlaces(feeEdit);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn_back:	
			finish();
			break;
		case R.id.tv_save:
			// Offline, a tap on save does nothing here and no request is sent.
			if (!NetworkUtils.isNetworkConnected(this)) break;
			String deliverPrice = priceEdit.getText().toString().trim();
            if (TextUtils.isEmpty(deliverPrice)) {					
                ToastUtils.showToast(getApplicationContext(), "输入内容不能为空");
            } else {
            	if(params == null)
            		params = new RequestParams();
            	// Converts the entered value back to hundredths for the server, so "12.5" is sent
            	// as 1250.0.
            	params.put("deliver_price",Float.parseFloat(deliverPrice)*100);
            	params.put("merchant_id", shop.data.getId());
            	HttpUtils.putForm(AppConfig.serverUrl + "/merchant/config", params, responseHandler);
            }
			break;
		}
	}
	private ResponseHandlerInterface responseHandler = new TextHttpResponseHandler() {
		
		@Override
		public void onStart() {
			// Runs as the request starts, so the progress shows for the whole call; onFailure or
			// onSuccess hides it.
			showProgress();
			super.onStart();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			hideProgress();
			// Passes the error to the shared handler with this activity's tag, and the screen
			// stays open so the user can save again.
			CommonUtils.handleHttpError(tag, DeliveryFeeActivity.this,
					statusCode, responseString, throwable);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			showToast("修改成功");
			hideProgress();
			// The screen closes only after the success toast, which returns the user to the
			// previous screen.
			finish();
		}
		
	};
}
