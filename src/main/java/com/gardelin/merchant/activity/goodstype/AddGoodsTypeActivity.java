/*
 * Creates a goods category from a form that holds a name and an optional number. On save it checks
 * the name, fills a reused RequestParams with the stored shop id and both field values, and sends
 * them through HttpUtils.putWithLog to the food_types endpoint. responseHandler shows the progress
 * indicator while the request runs. When the request ends it closes the screen with RESULT_OK on
 * success, or with RESULT_CANCELED after error handling on failure.
 */
package com.gardelin.merchant.activity.goodstype;

import com.gardelin.merchant.config.AppConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.ToastUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class AddGoodsTypeActivity extends BaseActivity implements View.OnClickListener{
	private TextView titleView;
	private TextView saveView;
	private ImageView backView;
	private EditText nameEdit;
	private EditText numEdit;
	/**
	 * Created on the first save and then reused; each save puts the same four keys again, so each
	 * key holds the latest value.
	 */
	RequestParams requestParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goodstype_add);
		initViews();
		initData();
	}
	
	/**
	 * Called after initViews in onCreate; a new category has nothing to prefill, unlike the edit
	 * screen that shares this layout.
	 */
	public void initData(){
		
	}

	/**
	 * Looks views up in the decor view, so setContentView must already have run; this screen sets
	 * its own title and confirm label on the shared add layout.
	 */
	public void initViews(){
		View view = this.getWindow().getDecorView();
		nameEdit = ViewUtils.findView(view, R.id.et_type_name);
		numEdit = ViewUtils.findView(view, R.id.et_type_num);
		titleView = ViewUtils.findView(view, R.id.tv_titleBar_name);
		saveView = ViewUtils.findView(view, R.id.tv_save);
		backView = ViewUtils.findView(view, R.id.iv_btn_back);
		
		titleView.setText("新增菜品分类");
		saveView.setText("确认");
		
		saveView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);
		
		backView.setOnClickListener(this);
		saveView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_save:
			// Blocks a second submit while this one is handled; only the empty-name path turns it
			// back on, since both response callbacks finish the screen.
			saveView.setClickable(false);
			String name = nameEdit.getText().toString().trim();
			String num = numEdit.getText().toString().trim();
			// Only the name is checked; an empty number is still sent as is.
			if (TextUtils.isEmpty(name)) {
				ToastUtils.showToast(AppContextUtils.getAppContext(), "输入内容不能为空");
				saveView.setClickable(true);
				return;
			}
			if (requestParams == null) {
				requestParams = new RequestParams();
			}
			// The shop id is read from preferences under key shopid, and -1 is sent when it was
			// never stored.
			requestParams.put("merchant_id", preferences.getInt("shopid", -1));
			// The typed number goes into the id field as a raw string, without parsing.
			requestParams.put("id", num);
			requestParams.put("name", name);
			requestParams.put("img", "");
			HttpUtils.putWithLog(AppConfig.serverUrl + "/merchant/food_types", requestParams, responseHandler);
			break;
		default:
			break;
		}

	}
	/**
	 * The same handler serves every save: onStart shows progress, and each outcome hides it and
	 * ends the screen.
	 */
	private ResponseHandlerInterface responseHandler = new TextHttpResponseHandler() {
		public void onStart() {
			showProgress();
			super.onStart();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			hideProgress();
			CommonUtils.handleHttpError(tag, AddGoodsTypeActivity.this, statusCode,
					responseString, throwable);
			// A failure still closes the form with RESULT_CANCELED, so the caller keeps its
			// current list.
			setResult(RESULT_CANCELED);
			finish();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			showToast("增加成功！");
				// RESULT_OK is what makes GoodsTypeManageActivity reload its list from page 1.
				setResult(RESULT_OK);
				finish();
				hideProgress();
		}
	};
	
	
}
