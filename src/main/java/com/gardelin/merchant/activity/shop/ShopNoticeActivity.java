/*
 * Lets the merchant edit the shop notice and send it to the server. loadNotice copies the notice
 * from the record that ShopManageActivity passes in. Tapping save while online disables the button
 * and calls saveNotice, which sends the trimmed text together with the record's manager_id.
 * requestHandler shows progress while the request runs, enables the button again on any outcome,
 * and closes the screen only on status 200.
 */
package com.gardelin.merchant.activity.shop;

import com.gardelin.merchant.config.AppConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ShopNoticeActivity extends BaseActivity implements android.view.View.OnClickListener {

    private ImageView backButton;
    private TextView titleText, saveText;
    private EditText noticeEdit;
    /**
     * Kept from the intent so that saveNotice can read the manager_id.
     */
    private ShopDto shopData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_shop_notice);
        this.initViews();
        this.loadNotice();
    }

    public void loadNotice() {
        // Same key that ShopManageActivity uses when it opens this screen.
        shopData = (ShopDto) this.getIntent().getSerializableExtra("shopDetailBean");
        if (shopData != null) {
            noticeEdit.setText(shopData.data.getNotice());
        }
    }

    public void initViews() {
        View rootView = this.getWindow().getDecorView();
        titleText = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
        saveText = ViewUtils.findView(rootView, R.id.tv_save);
        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
        noticeEdit = ViewUtils.findView(rootView, R.id.et_shop_notice);
        saveText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("商家公告");
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_back:
                this.finish();
                break;
            case R.id.tv_save:
                if (NetworkUtils.isNetworkConnected(this)) {
                    // Disabled to block repeat submissions until saveNotice or a response callback
                    // enables it again. When offline nothing happens and no message is shown.
                    saveText.setClickable(false);
                    saveNotice();
                }
                break;
            default:
                break;
        }
    }

    public void saveNotice() {
        // Trimmed before the check, so whitespace-only input such as "   " becomes "" and is
        // refused with a toast.
        String notice = this.noticeEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(notice)) {
            RequestParams params = new RequestParams();
            params.put("manager_id", shopData.data.getManager_id());
            params.put("notice", notice);
            // The handler below drives progress and the save button for this request.
            HttpUtils.putForm(AppConfig.serverUrl + "/merchant/merchant", params, requestHandler);
        } else {
            saveText.setClickable(true);
            ToastUtils.showToast(getApplicationContext(), "输入内容不能为空");
        }
    }

    /**
     * Built during construction, so it exists before any save can be tapped.
     */
    private ResponseHandlerInterface requestHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String rawJsonResponse, Throwable throwable) {
            hideProgress();
            saveText.setClickable(true);
            // The loopj handler sends failed statuses and connection errors here. CommonUtils gets
            // the status, the body and the throwable.
            CommonUtils.handleHttpError(tag, ShopNoticeActivity.this, statusCode, rawJsonResponse, throwable);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse) {
            hideProgress();
            saveText.setClickable(true);
            // Only 200 closes the screen, which makes ShopManageActivity reload. Another success
            // code such as 204 leaves the screen open with save enabled again.
            if (200 == statusCode) {
                showToast("修改成功");
                ShopNoticeActivity.this.finish();
            }
        }

        @Override
        public void onStart() {
            // Runs when the request starts, so the dialog covers the whole round trip.
            showProgress();
            super.onStart();
        }
    };
}
