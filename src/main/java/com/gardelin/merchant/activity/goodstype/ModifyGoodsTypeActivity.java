/*
 * Edits one goods category, opened with its name and id as extras. It prefills the name. Save
 * sends the edited name through HttpUtils.putForm to the food_types path for that id. Delete shows
 * a confirmation dialog first and then calls HttpUtils.delete. Both actions share one
 * RequestParams and one responseHandler, which shows progress and closes the screen with
 * RESULT_OK, or with RESULT_CANCELED after error handling.
 */
package com.gardelin.merchant.activity.goodstype;

import com.gardelin.merchant.config.AppConfig;

import android.content.DialogInterface;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class ModifyGoodsTypeActivity extends BaseActivity implements View.OnClickListener{
	private TextView titleView;
	private TextView saveView;
	private TextView deleteView;
	private ImageView backView;
	private EditText nameEdit;
	private EditText numEdit;
	/**
	 * Created on first use by either action; the delete path adds only the id.
	 */
	RequestParams requestParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the add layout; this screen makes the delete button visible, and the add screen
		// leaves its visibility untouched.
		setContentView(R.layout.layout_goodstype_add);
		initViews();
		initData();
	}
	
	public void initData(){
		// Only the name is prefilled; numEdit stays empty and this screen never reads it.
		nameEdit.setText(getIntent().getStringExtra("typeName"));
	}

	public void initViews(){
		View view = this.getWindow().getDecorView();
		nameEdit = ViewUtils.findView(view, R.id.et_type_name);
		numEdit = ViewUtils.findView(view, R.id.et_type_num);
		titleView = ViewUtils.findView(view, R.id.tv_titleBar_name);
		saveView = ViewUtils.findView(view, R.id.tv_save);
		backView = ViewUtils.findView(view, R.id.iv_btn_back);
		deleteView = ViewUtils.findView(view, R.id.tv_delete);
		
		titleView.setText("修改菜品分类");
		saveView.setText("保存");
		
		saveView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);
		deleteView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		saveView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_save:
			String name = nameEdit.getText().toString().trim();
			// Only the name is checked; an empty name shows a toast and nothing is sent.
			if (TextUtils.isEmpty(name)) {
				ToastUtils.showToast(AppContextUtils.getAppContext(), "输入内容不能为空");
				return;
			}
			if (requestParams == null) {
				requestParams = new RequestParams();
			}
			// Unlike the add screen, the shop id goes under key shopid rather than merchant_id,
			// and -1 is sent when it was never stored.
			requestParams.put("shopid", preferences.getInt("shopid", -1));
			requestParams.put("name", name);
			requestParams.put("id", getIntent().getIntExtra("typeId", -100));
			// Example: with typeId 7 the URL ends in /merchant/food_types/7 and the body id is
			// also 7; a missing extra gives -100 in both.
			HttpUtils.putForm(AppConfig.serverUrl + "/merchant/food_types/" + getIntent().getIntExtra("typeId", -100), requestParams, responseHandler);
			break;
		case R.id.tv_delete:
			// Nothing is sent until the user confirms in the dialog.
			showAlertDialog("删除菜品分类","确定要删除菜品分类吗？",true, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (requestParams == null) {
						requestParams = new RequestParams();
					}
					requestParams.put("id", getIntent().getIntExtra("typeId", -100));
					HttpUtils.delete(AppConfig.serverUrl + "/merchant/food_types/" + getIntent().getIntExtra("typeId", -100), requestParams, responseHandler);
				}
			});
			break;
		default:
			break;
		}

	}
	/**
	 * Shared by save and delete, so the caller cannot tell which one succeeded; it only reloads.
	 */
	private AsyncHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
		public void onStart() {
			showProgress();
			super.onStart();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			hideProgress();
			CommonUtils.handleHttpError(tag, ModifyGoodsTypeActivity.this, statusCode,
					responseString, throwable);
			// A failure still closes the screen with RESULT_CANCELED, so the manage list is not
			// reloaded.
			setResult(RESULT_CANCELED);
			finish();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// Unlike the add screen, success shows no toast; RESULT_OK makes the manage list
			// reload from page 1.
			setResult(RESULT_OK);
			finish();
			hideProgress();
		}
	};
	
	
}
