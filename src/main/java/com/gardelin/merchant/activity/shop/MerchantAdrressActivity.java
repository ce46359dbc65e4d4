/*
 * Edits the shop's address. It shows an address passed in by the caller, lets the user pick a new
 * map location on a separate screen, and saves the result to the server. The chosen location is
 * held in the address field and replaced whenever the picker returns. The detail line is whatever
 * the edit box holds at submit time. When the server confirms with status 200, the screen sets
 * RESULT_OK and closes, and analytics session tracking follows resume and pause.
 */
package com.gardelin.merchant.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.activity.address.MoreAddressActivity;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.BaseDto;
import com.gardelin.merchant.handler.BaseResponseHandler;
import com.gardelin.merchant.model.Address;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

/**
 * 商家地址详情.
 */
public class MerchantAdrressActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private ImageView backButton;
	private TextView submitView;
	private TextView addressMapView;
	private LinearLayout mapChooser;
	private EditText detailEdit;
	private Address address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_adress_merchant);
		initViews();
	}

	public void initViews() {
		View decorView = getWindow().getDecorView();
		titleView = ViewUtils.findView(decorView,R.id.tv_titleBar_name);
		backButton = ViewUtils.findView(decorView,R.id.iv_btn_back);
		submitView = ViewUtils.findView(decorView,R.id.tv_goods_submit);
		addressMapView = ViewUtils.findView(decorView,R.id.tv_address_map);
		detailEdit = ViewUtils.findView(decorView,R.id.et_address_detail);
		mapChooser = ViewUtils.findView(decorView,R.id.ll_choose_address_map);
		
		titleView.setText("商家地址");
		submitView.setVisibility(View.VISIBLE);
		submitView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		mapChooser.setOnClickListener(this);

		// The caller's address is optional; without it the map text starts empty and submitting
		// asks the user to choose one.
		address = (Address)getIntent().getSerializableExtra(AppConfig.paramKey);
		
		if(address != null){
			showAddress(address);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_choose_address_map:
			//选择地址
			Intent mapIntent = new Intent(this,MoreAddressActivity.class);
			// Request code 0 is the one onActivityResult matches.
			startActivityForResult(mapIntent, 0);
			break;
		case R.id.iv_btn_back:
			finish();
			break;
		case R.id.tv_goods_submit:
			//保存当前界面
			submitAddress();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so any data returned under request code 0 replaces the
		// current address.
		if (data != null) {
			switch (requestCode) {
			case 0:
				address = (Address)data.getSerializableExtra(AppConfig.paramKey);
				showAddress(address);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示地址信息
	 */
	public void showAddress(Address address) {
		addressMapView.setText(address.getAddress_map());
		String detail = address.getAddress_detail();
		// An empty detail leaves whatever the edit box already holds.
		if(!TextUtils.isEmpty(detail)){
			detailEdit.setText(detail);
		}
	}

	public void submitAddress() {
		// The checks run in order: a map text must be shown, the device must be online, and an
		// address object must exist. If the last check fails, nothing is sent and no message is
		// shown.
		if(!TextUtils.isEmpty(addressMapView.getText().toString())){
			if(NetworkUtils.isNetworkConnected(getApplicationContext())){
				if(address != null){
					showProgress("保存中...");
					RequestParams requestParams = new RequestParams();
					requestParams.put("country", address.getCountry());
					requestParams.put("province", address.getProvince());
					requestParams.put("city", address.getCity());
					requestParams.put("county", address.getCounty());
					requestParams.put("address_amap", address.getAddress_map());
					// Sends the trimmed edit box text, so the user's edits take the place of the
					// address's own detail field.
					requestParams.put("address",  detailEdit.getText().toString().trim());
					requestParams.put("lng", Double.valueOf(address.getLng()));
					requestParams.put("lat", Double.valueOf(address.getLat()));
					// Sent as a form PUT. Progress is shown before the call and hidden in
					// onFinish, which runs after either success or failure.
					HttpUtils.putForm(AppConfig.serverUrl + "/merchant/merchant", requestParams,
							new SaveAddressHandler());
				}
			}else{
				showToast(getString(R.string.str_no_connection));
			}
		}else{
			showToast("请选择地址");
		}

	}
	
	private class SaveAddressHandler extends BaseResponseHandler {
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			showToast("保存失败");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			BaseDto dto = JsonUtils.fromJson(responseString, BaseDto.class);
			// Only a parsed body with status 200 closes the screen; any other body leaves the user
			// on it with no message.
			if (dto != null && dto.status == 200) {
				showToast("修改成功");
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			hideProgress();
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
