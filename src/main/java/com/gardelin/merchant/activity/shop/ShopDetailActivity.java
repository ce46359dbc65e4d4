/*
 * Edits a shop's basic details: name, shop type, industry, phone, QQ and description. onCreate
 * builds the views, then fillForm fills them from the ShopDto in the "shopDetailBean" extra. Type
 * and industry are picked in separate screens launched for a result; onActivityResult reads the
 * picked object from myApplication.getUserData(). submit checks the name and phone, then PUTs the
 * form to the merchant endpoint. On success the screen shows the server's message, sets RESULT_OK
 * and closes.
 */
package com.gardelin.merchant.activity.shop;

import com.gardelin.merchant.config.AppConfig;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.dto.BaseDto;
import com.gardelin.merchant.dto.ShopDto;
import com.gardelin.merchant.model.BusiType;
import com.gardelin.merchant.model.ShopType;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ToastUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.gardelin.merchant.widget.ItemView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 店铺基本详情界面
 */
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;

    private TextView saveButton;
    private ItemView itemShopName;
    private ItemView itemShopType;
    private ItemView itemBusiType;
    private ItemView itemShopTel;
    private ItemView itemShopQq;

    private TextView shopNameView;
    private TextView shopTypeView;
    private TextView busiTypeView;
    private EditText telInput;
    private EditText qqInput;

    // 商户描述
    private EditText descriptionInput;

    /**
     * Created on the first valid submit and reused after that.
     */
    private RequestParams requestParams;

    // 选择的商户类型、行业
    private ShopType shopType;
    /**
     * Null until the industry picker returns one; busitype_id is sent only while it is set.
     */
    private BusiType busiType;

    /**
     * submit reads the manager id and the current type id from it, so it must not be null when
     * saving.
     */
    private ShopDto shopDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shop_detail);
        initViews();
        fillForm();
    }


    /**
     * 初始化所有view，并设置不同的textView中的文字
     */
    public void initViews() {
        View rootView = getWindow().getDecorView();

        titleView = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
        saveButton = ViewUtils.findView(rootView, R.id.tv_save);

        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);

        itemShopName = ViewUtils.findView(rootView, R.id.item_shopName);
        itemShopType = ViewUtils.findView(rootView, R.id.item_shopType);
        itemBusiType = ViewUtils.findView(rootView, R.id.item_busiType);
        itemShopTel = ViewUtils.findView(rootView, R.id.item_shopTel);
        itemShopQq = ViewUtils.findView(rootView, R.id.item_shopQQ);

        // The rows share the tv_right and et_input ids, so each lookup is scoped to its own row.
        shopNameView = (TextView) itemShopName.findViewById(R.id.tv_right);
        telInput = (EditText) itemShopTel.findViewById(R.id.et_input);
        telInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        qqInput = (EditText) itemShopQq.findViewById(R.id.et_input);
        descriptionInput = ViewUtils.findView(rootView, R.id.et_shop_des);

        shopTypeView = (TextView) itemShopType.findViewById(R.id.tv_right);
        busiTypeView = (TextView) itemBusiType.findViewById(R.id.tv_right);

        saveButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("基本信息");
        shopNameView.setVisibility(View.VISIBLE);
        telInput.setVisibility(View.VISIBLE);
        qqInput.setVisibility(View.VISIBLE);
        qqInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        shopTypeView.setVisibility(View.VISIBLE);
        busiTypeView.setVisibility(View.VISIBLE);

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        itemShopType.setOnClickListener(this);
        itemBusiType.setOnClickListener(this);
    }

    /**
     * 用intent带过来的shopDetailBean填充表单
     */
    public void fillForm() {
        // When the extra is missing, the form stays blank.
        shopDetail = (ShopDto) getIntent().getSerializableExtra("shopDetailBean");

        if (shopDetail != null) {
            shopNameView.setText(shopDetail.data.getName());
            telInput.setText(shopDetail.data.getMobile());
            qqInput.setText(shopDetail.data.getQq());
            descriptionInput.setText(shopDetail.data.getDescription());
            // Only the type text is prefilled; the industry field stays empty until a pick.
            shopTypeView.setText(shopDetail.data.getType_id_text());
        }
    }


    /**
     * 本Activity中View的点击方法
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_shopType:
                // 选择商户类型
                Intent shopTypeIntent = new Intent(this, ShopTypeActivity.class);
                // Request code 0; onActivityResult also expects result code 0 from this picker.
                startActivityForResult(shopTypeIntent, 0);
                break;
            case R.id.item_busiType:
                // 选择商户行业
                Intent busiTypeIntent = new Intent(this, BusiTypeActivity.class);
                // Request code 1, matched with result code 1 in onActivityResult.
                startActivityForResult(busiTypeIntent, 1);
                break;
            case R.id.iv_btn_back:
                finish();
                break;
            case R.id.tv_save:
                // When offline, saving does nothing here.
                if (NetworkUtils.isNetworkConnected(this)) {
                    submit();
                }
                break;
            default:
                break;

        }
    }

    /**
     * 发送请求，服务器更新资料
     */
    public void submit() {
        saveButton.setClickable(false);

        String shopname = shopNameView.getText().toString().trim();
        String shoptype = shopTypeView.getText().toString().trim();
        String mobileText = telInput.getText().toString().trim();
        String qqText = qqInput.getText().toString().trim();
        String descriptionText = descriptionInput.getText().toString().trim();

        // 验证必填项
        if (TextUtils.isEmpty(shopname) || TextUtils.isEmpty(mobileText)) {
            ToastUtils.showToast(getApplicationContext(), "输入内容不能为空！");
            saveButton.setClickable(true);
        } else {
            if (requestParams == null) {
                requestParams = new RequestParams();
            }
            // Precondition: shopDetail is non-null, i.e. the extra was supplied.
            requestParams.put("manager_id", shopDetail.data.getManager_id());
            requestParams.put("name", shopname);
            // With no type picked, the shop's current type id is sent; the fallback object is kept
            // in shopType, so later saves reuse it.
            if (shopType == null) {
                shopType = new ShopType();
                shopType.shoptypeId = shopDetail.data.getType_id();
            }
            requestParams.put("type_id", shopType.shoptypeId);
            if (busiType != null) {
                requestParams.put("busitype_id", busiType.busitypeId);
            }
            requestParams.put("mobile", mobileText);
            requestParams.put("qq", qqText);
            requestParams.put("description", descriptionText);

            HttpUtils.putForm(AppConfig.serverUrl + "/merchant/merchant", requestParams, responseHandler);
            // Re-enabled as soon as putForm returns, not when the response arrives.
            saveButton.setClickable(true);
        }
    }

    private ResponseHandlerInterface responseHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            CommonUtils.handleHttpError(tag, ShopDetailActivity.this, statusCode, responseString, throwable);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // The message is shown only when the body parses and carries one; RESULT_OK is set
            // whatever the body contains.
            BaseDto result = JsonUtils.fromJson(responseString, BaseDto.class);
            if (result != null && result.message != null) {
                showToast(result.message);
            }
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * 从其他的Activity中得到返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker's result code matches the request code it was started with.
        if (requestCode == 0 && resultCode == 0) {
            // 商户类型
            ShopType picked = (ShopType) myApplication.getUserData();
            // A null result leaves the shown and the sent type unchanged.
            if (picked != null) {
                // A picked type replaces the fallback, so submit sends the new type's id.
                shopType = picked;
                shopTypeView.setText(shopType.shopname);
            }
        } else if (requestCode == 1 && resultCode == 1) {
            // 商户业务（行业）
            busiType = (BusiType) myApplication.getUserData();
            // Unlike the type branch, a null pick clears busiType, so submit stops sending
            // busitype_id.
            if (busiType != null) {
                busiTypeView.setText(busiType.businame);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only delegates to the superclass; the picked shopType and busiType are not saved here,
        // so a recreated screen starts without them.
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

}
