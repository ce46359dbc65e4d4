/*
 * Shows the merchant's account summary. onCreate sets the layout, looks up the text views and then
 * starts two independent HTTP requests whose handlers fill those views: AccountHandler writes
 * total income from the accounts endpoint, and BillHandler writes the bill figures returned for a
 * form post that carries today's date. Both handlers act only on a 200 body or a 404 failure, and
 * a 404 is shown as zero amounts; other statuses leave the views as laid out. Tapping the bill row
 * opens ShopBillsActivity, and the back button closes the screen.
 */
package com.gardelin.merchant.activity.shop;

import com.gardelin.merchant.config.AppConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.dto.ShopAccountDto;
import com.gardelin.merchant.dto.ShopBillDto;
import com.gardelin.merchant.model.ShopBillModel;
import com.gardelin.merchant.util.DateTimeHelper;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.PriceFormatter;
import com.gardelin.merchant.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

/**
 * 商家账户详情
 */
public class ShopAccountActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    /**
     * Total income, written only by AccountHandler.
     */
    private TextView incomeView;
    /**
     * Written by BillHandler from the first bill entry, together with the four totals below.
     */
    private TextView yesterdayIncomeView;
    // 支付总额
    private TextView payAmountView;
    // 配送费总额
    private TextView deliveryFeeView;
    // 活动总额
    private TextView activitiesAmountView;
    // 服务费总额
    private TextView serviceAmountView;
    /**
     * Clickable row that opens the bills list through onClick.
     */
    private RelativeLayout shopBillLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_shop_account);

        // initViews has to run before loadData, because both response handlers write into the
        // fields it fills and would otherwise meet null views.
        initViews();
        loadData();
    }

    public void initViews() {
        // The decor view contains the layout just set, so every id below is searched in it.
        View rootView = getWindow().getDecorView();

        titleView = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
        incomeView = ViewUtils.findView(rootView, R.id.tv_income);
        yesterdayIncomeView = ViewUtils.findView(rootView, R.id.tv_income_yesterday);
        payAmountView = ViewUtils.findView(rootView, R.id.tv_pay_amount);
        deliveryFeeView = ViewUtils.findView(rootView, R.id.tv_deliverfee_amount);
        activitiesAmountView = ViewUtils.findView(rootView, R.id.tv_activities_amount);
        serviceAmountView = ViewUtils.findView(rootView, R.id.tv_service_amount);

        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
        shopBillLayout = ViewUtils.findView(rootView, R.id.rl_shop_bill);
        shopBillLayout.setOnClickListener(this);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    public void loadData() {
        titleView.setText("账户管理");

        // The two requests share no state and may complete in either order; each handler touches
        // only its own views.
        HttpUtils.get(AppConfig.serverUrl + "/merchant/accounts", new AccountHandler());

        RequestParams params = new RequestParams();
        // The bill query is keyed by the current device date as formatted by DateTimeHelper.
        params.put("date", DateTimeHelper.formatDate(new Date()));

        HttpUtils.postForm(AppConfig.serverUrl + "/merchant/bills", params, new BillHandler());
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through with no action.
        switch (v.getId()) {
            case R.id.iv_btn_back:
                finish();
                break;
            case R.id.rl_shop_bill:
                // 商家账单
                Intent intent = new Intent();
                intent.setClass(this, ShopBillsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Created on the UI thread in loadData, so the async client delivers its callbacks on that
     * thread and they may set view text directly.
     */
    class AccountHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
            // Only a 404 is shown as zero income; any other failure leaves the view unchanged.
            if (statusCode == 404) {
                incomeView.setText(PriceFormatter.formatYuan(0));
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            // Other success codes, such as 204, are ignored.
            switch (statusCode) {
                case 200:
                    ShopAccountDto accountDto = JsonUtils.fromJson(responseBody, ShopAccountDto.class);

                    // A null parse result or a missing data object leaves the view unchanged.
                    if (accountDto != null && accountDto.data != null) {
                        String income = PriceFormatter.formatYuan(accountDto.data.getIncome());
                        incomeView.setText(income);
                    }
                    break;
            }
        }
    }

    /**
     * Fills the five bill views; like AccountHandler, it is built on the UI thread in loadData.
     */
    class BillHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
            // A 404 writes zero into all five views, which is the same display as an empty data
            // list on success.
            if (statusCode == 404) {
                // 显示0
                yesterdayIncomeView.setText(PriceFormatter.formatYuan(0));
                // 支付总额
                payAmountView.setText(PriceFormatter.formatYuan(0));
                // 配送费总额
                deliveryFeeView.setText(PriceFormatter.formatYuan(0));
                // 活动总额
                activitiesAmountView.setText(PriceFormatter.formatYuan(0));
                // 服务费总额
                serviceAmountView.setText(PriceFormatter.formatYuan(0));
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            switch (statusCode) {
                case 200:
                    // data is a list of ShopBillModel entries; the note below says which entry is
                    // used.
                    ShopBillDto billDto = JsonUtils.fromJson(responseBody, ShopBillDto.class);

                    if (billDto != null && billDto.data != null) {
                        // Only the first entry of data is shown; an empty list shows zero, as a 404
                        // does. The service fee is the sum of two fields: tax_agent 30 plus
                        // tax_platform 20 passes 50 to formatYuan.
                        ShopBillModel shopBillModel = billDto.data.isEmpty() ? new ShopBillModel() : billDto.data.get(0);
                        // 昨日收入
                        yesterdayIncomeView.setText(PriceFormatter.formatYuan(shopBillModel.getIncome()));
                        // 支付总额
                        payAmountView.setText(PriceFormatter.formatYuan(shopBillModel.getAmount()));
                        // 配送费总额
                        deliveryFeeView.setText(PriceFormatter.formatYuan(shopBillModel.getAmount_delivery()));
                        // 活动总额
                        activitiesAmountView.setText(PriceFormatter.formatYuan(shopBillModel.getSubsidy()));
                        // 服务费总额
                        serviceAmountView.setText(PriceFormatter.formatYuan(
                                shopBillModel.getTax_agent() + shopBillModel.getTax_platform()));
                    }
                    break;
            }
        }
    }

}
