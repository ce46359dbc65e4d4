/*
 * Collects a name, a price, an on-shelf flag and an optional category, then sends them in a single
 * form request. onCreate binds the views first and then fills them from the Intent, because
 * initData writes into those views. A save goes through responseHandler, which shows progress and
 * closes the screen once the server answers. Only the back button closes it before then.
 */
package com.gardelin.merchant.activity.goods;

import com.gardelin.merchant.config.AppConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.activity.goodstype.GoodsTypeChooseActivity;
import com.gardelin.merchant.model.Goods;
import com.gardelin.merchant.model.GoodsType;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.ToastUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Form for adding a goods item, or editing the one passed in the "Goods" extra when "update" is
 * true. The category comes from GoodsTypeChooseActivity through myApplication. It finishes with
 * RESULT_OK only after the server accepts the save, so the caller reloads only then.
 */
public class GoodsAddActivity extends BaseActivity implements View.OnClickListener{
	private TextView titleView;
	private TextView saveView;
	private ImageView backView;
	private EditText nameEdit;
	private EditText priceEdit;
	private TextView typeView;
	private CheckBox stateBox;
	private boolean update;
	private Goods goods;
	private GoodsType goodsType;
	/**
	 * Created on the first save and reused after that. Each save puts the same keys again, so a
	 * key added earlier, such as type_id, stays in place.
	 */
	RequestParams requestParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goods_add);
		initViews();
		initData();
	}

	public void initData(){
		update = getIntent().getBooleanExtra("update", false);
		goods = (Goods) getIntent().getSerializableExtra("Goods");
		// The form is prefilled only when the "update" flag and the Goods extra are both present.
		// With the flag but no Goods, the screen acts as an add form.
		if (update && goods != null) {
			titleView.setText("修改菜品");
			saveView.setText("保存");
			nameEdit.setText(goods.getName());
			// The stored price is in cents and is shown in yuan. For example, 1250 / 100.0 gives
			// 12.5, so the field shows "12.5".
			priceEdit.setText(String.valueOf(goods.getPrice() / 100.0));
			// State 0 means on shelf, so the box is checked. Any other state leaves it unchecked.
			stateBox.setChecked(goods.getState() == 0);
		}
	}

	public void initViews(){
		View view = this.getWindow().getDecorView();
		nameEdit = ViewUtils.findView(view, R.id.et_goods_name);
		priceEdit = ViewUtils.findView(view, R.id.et_goods_price);
		typeView = ViewUtils.findView(view, R.id.tv_goods_type);
		stateBox = ViewUtils.findView(view, R.id.cb_goods_state);
		titleView = ViewUtils.findView(view, R.id.tv_titleBar_name);
		saveView = ViewUtils.findView(view, R.id.tv_save);
		backView = ViewUtils.findView(view, R.id.iv_btn_back);

		// These are the add-mode texts. In edit mode, initData runs afterwards and replaces them.
		titleView.setText("新增菜品");
		saveView.setText("确认");

		saveView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);

		limitDecimalPlaces(priceEdit);
		backView.setOnClickListener(this);
		saveView.setOnClickListener(this);
		typeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn_back:
			// Leaving by the back button reports RESULT_CANCELED, so the caller can tell that
			// nothing was saved.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_goods_type:
			// The request code 100 is the one onActivityResult checks before it reads the chosen
			// category.
			startActivityForResult(new Intent(this, GoodsTypeChooseActivity.class), 100);
			break;
		case R.id.tv_save:
			String name = nameEdit.getText().toString().trim();
			String price = priceEdit.getText().toString().trim();
			// Both fields are trimmed first, so text made only of spaces counts as empty and
			// nothing is sent.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(price)) {
				ToastUtils.showToast(AppContextUtils.getAppContext(), "输入内容不能为空");
				return;
			}
			if (requestParams == null) {
				requestParams = new RequestParams();
			}
			// The merchant id comes from the stored "shopid". If it is missing, -1 is sent.
			requestParams.put("merchant_id", preferences.getInt("shopid", -1));
			requestParams.put("name", name);
			// Typed in yuan, sent in cents.
			requestParams.put("price", Math.round(Float.parseFloat(price) * 100));
			// A checked box sends 0 (on shelf), and an unchecked box sends 1, which is the reverse
			// of the mapping used when the form is prefilled.
			requestParams.put("state", stateBox.isChecked() ? 0 : 1);
			// type_id is sent only after a category has been picked on this screen. An edit that
			// never opens the chooser sends no type_id.
			if (goodsType != null) {
				requestParams.put("type_id", goodsType.getId());
			}
			// An edit puts the form to the item's own path and also sends its id. A new item goes
			// to the collection path. Both requests use the same handler.
			if (update && goods != null) {
				requestParams.put("id", goods.getId());
				HttpUtils.putForm(AppConfig.serverUrl + "/merchant/foods/" + goods.getId(), requestParams, responseHandler);
			} else {
				HttpUtils.putWithLog(AppConfig.serverUrl + "/merchant/foods", requestParams, responseHandler);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser leaves its pick on the application before RESULT_OK.
		if (requestCode == 100 && resultCode == RESULT_OK && myApplication.getUserData() instanceof GoodsType) {
			goodsType = (GoodsType) myApplication.getUserData();
			typeView.setText(goodsType.getName());
		}
	}

	/**
	 * Shared by both the add and the edit requests. onStart shows progress. Either outcome ends
	 * the activity, so a failed save also closes the form and drops what was typed.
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
			CommonUtils.handleHttpError(tag, GoodsAddActivity.this, statusCode,
					responseString, throwable);
			setResult(RESULT_CANCELED);
			finish();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// The message is chosen by mode. An edit reports "修改成功！" and a new item reports
			// "增加成功！".
			showToast(update ? "修改成功！" : "增加成功！");
			setResult(RESULT_OK);
			finish();
			hideProgress();
		}
	};
}
