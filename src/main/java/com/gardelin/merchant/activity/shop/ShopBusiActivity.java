/*
 * Edits a shop's business settings: open state, WeChat ordering, delivery, business weekdays,
 * delivery distance, preparation time and three opening slots. The ShopDto comes in the
 * "shopDetailBean" extra. loadShopDetail either fills the form through fillForm or, when there is
 * no extra, shows only the "closed" icons. Toggle rows flip local 0/1 fields and swap their icons,
 * and time fields open a picker. The weekday row launches BusiWeekActivity, and onActivityResult
 * writes the returned text back into both the form and the ShopDto. On save, submitConfig
 * validates the form and PUTs it to the config endpoint. Success shows a toast and closes the
 * screen.
 */
package com.gardelin.merchant.activity.shop;

import com.gardelin.merchant.config.AppConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.dto.ShopDto;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.DateTimeHelper;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ToastUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.gardelin.merchant.widget.ItemView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 营业信息
 */
public class ShopBusiActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private TextView saveButton;

    /**
     * Hidden in initViews and made visible only at the end of fillForm, so it stays hidden when no
     * shop extra was passed.
     */
    private LinearLayout contentRoot;

    // 营业状态开关
    private ItemView stateItem;
    private ImageView stateOpenIcon;
    private ImageView stateCloseIcon;

    // 是否接受微信点餐开关
    private ItemView wechatItem;
    private ImageView wechatOpenIcon;
    private ImageView wechatCloseIcon;

    // 是否配送开关
    private ItemView deliveryItem;
    private ImageView deliveryOpenIcon;
    private ImageView deliveryCloseIcon;

    //营业时间设置
    private ItemView busiWeekItem;
    private TextView busiWeekView;
    /**
     * Set from the weekday text in submitConfig just before it is sent.
     */
    private String busiWeek;

    //配送距离
    private ItemView distanceItem;
    private TextView distanceText;

    //制作时长
    private ItemView cookedTimeItem;
    private EditText cookedTimeInput;

    //营业时段设置
    private TextView firstBeginTime;
    private TextView firstEndTime;
    private TextView secondBeginTime;
    private TextView secondEndTime;
    private TextView thirdBeginTime;
    private TextView thirdEndTime;

    //shopDetailBean，根据带过来的shopDetailBean
    private ShopDto shopDetail;

    //店铺状态
    private int state = 0;//默认状态为0
    /**
     * Same 0/1 rule as state; fillForm copies it from the config, and onClick flips it only when
     * it is 0 or 1.
     */
    private int wechatState = 0;
    private int deliveryState = 0;
    /**
     * Created on the first save that passes validation and reused by later saves.
     */
    private RequestParams requestParams = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shop_busi);
        initViews();
        // Must follow initViews, because both of its branches change icon views that initViews
        // looks up.
        loadShopDetail();
    }

    /**
     * 根据拿到的shopDetail来填充表单
     */
    public void fillForm() {
        // Without a config the three toggles keep their default of 0 (closed).
        if (shopDetail.data.getConfig() != null) {//默认为0
            state = shopDetail.data.getConfig().getState();
            wechatState = shopDetail.data.getConfig().getIs_wechat();
            deliveryState = shopDetail.data.getConfig().getIs_deliver();
        }
        // For 0 or 1 exactly one icon of each pair is visible; any other value hides both.
        stateCloseIcon.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        stateOpenIcon.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        wechatCloseIcon.setVisibility(wechatState == 0 ? View.VISIBLE : View.GONE);
        wechatOpenIcon.setVisibility(wechatState == 1 ? View.VISIBLE : View.GONE);
        deliveryCloseIcon.setVisibility(deliveryState == 0 ? View.VISIBLE : View.GONE);
        deliveryOpenIcon.setVisibility(deliveryState == 1 ? View.VISIBLE : View.GONE);

        // Without a config the rest of the form stays empty.
        if (shopDetail.data.getConfig() != null) {
            // The server value is in meters and is shown in kilometers, e.g. 2500 becomes "2.5".
            float distance = Float.parseFloat("" + shopDetail.data.getConfig().getDistance()) / 1000;
            distanceText.setText("" + distance);//米换算为公里显示
            cookedTimeInput.setText("" + shopDetail.data.getConfig().getCooked_time());
            busiWeekView.setText(shopDetail.data.getConfig().getBusi_week());
            String time1 = shopDetail.data.getConfig().getTime1();
            if (time1 != null) {
                // "09:00-14:00" splits into a begin and an end time; any other number of parts
                // leaves both fields unchanged.
                String[] timeOne = time1.split("-");
                if (timeOne.length == 2) {
                    firstBeginTime.setText(timeOne[0] == null ? "" : timeOne[0]);
                    firstEndTime.setText(timeOne[1] == null ? "" : timeOne[1]);
                }
            }
            String time2 = shopDetail.data.getConfig().getTime2();
            if (time2 != null) {
                String[] timeTwo = time2.split("-");
                if (timeTwo.length == 2) {
                    secondBeginTime.setText(timeTwo[0] == null ? "" : timeTwo[0]);
                    secondEndTime.setText(timeTwo[1] == null ? "" : timeTwo[1]);
                }
            }
            String time3 = shopDetail.data.getConfig().getTime3();
            if (time3 != null) {
                String[] timeThree = time3.split("-");
                if (timeThree.length == 2) {
                    thirdBeginTime.setText(timeThree[0] == null ? "" : timeThree[0]);
                    thirdEndTime.setText(timeThree[1] == null ? "" : timeThree[1]);
                }
            }
        }

        // The form is revealed only after its fields are filled.
        contentRoot.setVisibility(View.VISIBLE);
    }

    /**
     * 从intent中拿到shopDetail
     */
    public void loadShopDetail() {
        // Null when the launching screen passed no such extra.
        shopDetail = (ShopDto) getIntent().getSerializableExtra("shopDetailBean");
        if (shopDetail == null) {
            // With no shop, all three toggles show closed, the remaining fields stay empty and
            // contentRoot stays hidden.
            stateCloseIcon.setVisibility(View.VISIBLE);
            wechatCloseIcon.setVisibility(View.VISIBLE);
            deliveryCloseIcon.setVisibility(View.VISIBLE);
        } else {
            fillForm();
        }
    }

    public void initViews() {
        View rootView = getWindow().getDecorView();

        firstEndTime = ViewUtils.findView(rootView, R.id.first_end_time);
        firstBeginTime = ViewUtils.findView(rootView, R.id.first_begin_time);
        firstBeginTime.setOnClickListener(this);
        firstEndTime.setOnClickListener(this);

        secondBeginTime = ViewUtils.findView(rootView, R.id.second_begin_time);
        secondEndTime = ViewUtils.findView(rootView, R.id.second_end_time);
        secondBeginTime.setOnClickListener(this);
        secondEndTime.setOnClickListener(this);

        thirdBeginTime = ViewUtils.findView(rootView, R.id.third_begin_time);
        thirdEndTime = ViewUtils.findView(rootView, R.id.third_end_time);
        thirdBeginTime.setOnClickListener(this);
        thirdEndTime.setOnClickListener(this);

        titleView = ViewUtils.findView(rootView, R.id.tv_titleBar_name);

        contentRoot = ViewUtils.findView(rootView, R.id.ll_root);
        contentRoot.setVisibility(View.GONE);

        saveButton = ViewUtils.findView(rootView, R.id.tv_save);
        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
        stateItem = ViewUtils.findView(rootView, R.id.item_shop_state);
        wechatItem = ViewUtils.findView(rootView, R.id.item_isWeixin);
        // The WeChat and delivery rows are hidden, but their states are still sent on save.
        wechatItem.setVisibility(View.GONE);
        deliveryItem = ViewUtils.findView(rootView, R.id.item_shop_delivery);
        deliveryItem.setVisibility(View.GONE);
        busiWeekItem = ViewUtils.findView(rootView, R.id.item_busi_week);
        distanceItem = ViewUtils.findView(rootView, R.id.item_distance);
        cookedTimeItem = ViewUtils.findView(rootView, R.id.item_cookietime);

        // The three toggle rows use the same iv_open and iv_close ids, so each lookup is scoped to
        // its own row instead of the root view.
        stateOpenIcon = (ImageView) stateItem.findViewById(R.id.iv_open);
        stateCloseIcon = (ImageView) stateItem.findViewById(R.id.iv_close);
        wechatOpenIcon = (ImageView) wechatItem.findViewById(R.id.iv_open);
        wechatCloseIcon = (ImageView) wechatItem.findViewById(R.id.iv_close);
        deliveryOpenIcon = (ImageView) deliveryItem.findViewById(R.id.iv_open);
        deliveryCloseIcon = (ImageView) deliveryItem.findViewById(R.id.iv_close);
        busiWeekView = (TextView) busiWeekItem.findViewById(R.id.tv_text);
        busiWeekView.setVisibility(View.VISIBLE);
        busiWeekItem.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);
        distanceText = (TextView) distanceItem.findViewById(R.id.tv_input);
        cookedTimeInput = (EditText) cookedTimeItem.findViewById(R.id.et_input);
        cookedTimeInput.setVisibility(View.VISIBLE);
        cookedTimeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        distanceText.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("营业信息");

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        busiWeekItem.setOnClickListener(this);
        stateItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        deliveryItem.setOnClickListener(this);
    }

    // 各控件的点击处理
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 店铺是否营业
            case R.id.item_shop_state:
                // Tapping flips between 0 and 1 and swaps the icons; the new value is only sent
                // when the user saves.
                if (state == 0) {
                    stateCloseIcon.setVisibility(View.GONE);
                    stateOpenIcon.setVisibility(View.VISIBLE);
                    state = 1;
                    if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    }
                } else if (state == 1) {
                    stateCloseIcon.setVisibility(View.VISIBLE);
                    stateOpenIcon.setVisibility(View.GONE);
                    state = 0;
                    if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    }
                }
                break;
            // 是否接受微信点单
            case R.id.item_isWeixin:
                if (wechatState == 0) {
                    wechatCloseIcon.setVisibility(View.GONE);
                    wechatOpenIcon.setVisibility(View.VISIBLE);
                    wechatState = 1;
                    if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    }
                } else if (wechatState == 1) {
                    wechatCloseIcon.setVisibility(View.VISIBLE);
                    wechatOpenIcon.setVisibility(View.GONE);
                    wechatState = 0;
                    if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    }
                }
                break;
            // 店铺是否配送
            case R.id.item_shop_delivery:
                if (deliveryState == 0) {
                    deliveryCloseIcon.setVisibility(View.GONE);
                    deliveryOpenIcon.setVisibility(View.VISIBLE);
                    deliveryState = 1;
                    if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    }
                } else if (deliveryState == 1) {
                    deliveryCloseIcon.setVisibility(View.VISIBLE);
                    deliveryOpenIcon.setVisibility(View.GONE);
                    deliveryState = 0;
                    if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    }
                }
                break;
            // 进入设置营业时间周期方法 并将shopDetail传递
            case R.id.item_busi_week:
                // The same ShopDto is forwarded, so the weekday page starts from the current
                // value.
                Intent busiWeekIntent = new Intent(this, BusiWeekActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("shopDetailBean", shopDetail);
                busiWeekIntent.putExtras(bundle);
                // onActivityResult checks only for result code 200, not for this request code.
                startActivityForResult(busiWeekIntent, 0);
                break;
            case R.id.first_begin_time:
            case R.id.first_end_time:
            case R.id.second_begin_time:
            case R.id.second_end_time:
            case R.id.third_begin_time:
            case R.id.third_end_time:
                // The chosen time is written straight into whichever of the six time views was
                // tapped.
                DateTimeHelper.showTimePicker(this, contentRoot, (TextView) view, new DateTimeHelper.TimeSelectListener() {
                    @Override
                    public void onTimeSelected(String selectedTime) {
                        ((TextView) view).setText(selectedTime);
                    }
                });
                break;
            case R.id.iv_btn_back:
                finish();
                break;
            case R.id.tv_save:
                // When offline, saving does nothing here.
                if (NetworkUtils.isNetworkConnected(this)) {
                    submitConfig();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by every save; onSuccess shows a toast and closes the screen without checking the
     * status or body.
     */
    private ResponseHandlerInterface responseHandler = new TextHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Error reporting is passed to CommonUtils along with this activity's tag.
            CommonUtils.handleHttpError(tag, ShopBusiActivity.this, statusCode, responseString, throwable);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            showToast("修改成功");
            finish();
        }
    };

    /* 点击发送请求 修改店铺营业信息 */
    public void submitConfig() {
        // Disabled while the form is checked and re-enabled on every branch.
        saveButton.setClickable(false);

        // 获取配送距离
        String distance = distanceText.getText().toString().trim();
        busiWeek = busiWeekView.getText().toString().trim();
        // The weekday is checked before the distance, so only the first failing check shows a
        // toast.
        if (TextUtils.isEmpty(busiWeek)) {
            ToastUtils.showToast(getApplicationContext(), "营业星期不能为空");
            saveButton.setClickable(true);
        } else if (TextUtils.isEmpty(distance)) {
            ToastUtils.showToast(getApplicationContext(), "输入内容不能为空");
            saveButton.setClickable(true);
        } else {
            if (requestParams == null) {
                requestParams = new RequestParams();
            }
            // Precondition: a shop with a non-null config was passed in.
            requestParams.put("merchant_id", shopDetail.data.getConfig().getMerchant_id());
            requestParams.put("state", state);
            requestParams.put("is_wechat", wechatState);
            requestParams.put("is_deliver", deliveryState);
            requestParams.put("busi_week", busiWeek);   // 营业星期
            // Converts kilometers back to meters, e.g. "2.5" becomes 2500.0; text that is not a
            // number makes parseFloat throw NumberFormatException.
            requestParams.put("distance", Float.parseFloat(distance) * 1000);  // 换算为米
            // Each slot is sent as "begin-end", the same form that fillForm splits apart.
            requestParams.put("time1", firstBeginTime.getText() + "-" + firstEndTime.getText());
            requestParams.put("time2", secondBeginTime.getText() + "-" + secondEndTime.getText());
            requestParams.put("time3", thirdBeginTime.getText() + "-" + thirdEndTime.getText());
            requestParams.put("cooked_time", cookedTimeInput.getText());
            HttpUtils.putForm(AppConfig.serverUrl + "/merchant/config", requestParams, responseHandler);
            // Re-enabled as soon as putForm returns, not when the response arrives.
            saveButton.setClickable(true);
        }
    }

    // 从营业星期页面返回时，得到返回数据并赋值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the result code this screen expects from the weekday page.
        if (resultCode == 200) {
            if (shopDetail != null) {
                Bundle weekBundle = data.getExtras();
                String weekString = weekBundle.getString("weekString");
                // Updating the cached ShopDto too means reopening the weekday page starts from the
                // new value.
                shopDetail.data.getConfig().setBusi_week(weekString);
                busiWeekView.setText(weekString);
            }
        }
    }
}
