/*
 * Shows the merchant's bills ten at a time in a sticky-header list with pull-to-refresh and
 * pull-to-load-more. onCreate builds the views, then loadBills posts the current page to the bills
 * endpoint. A refresh resets page to 1 and a load-more raises it by one. BillsResponseHandler
 * reads loadingMore to decide whether the returned rows replace or extend the bills list, which
 * was passed to the adapter, and then calls notifyDataSetChanged. Both spinners are stopped in
 * onFinish.
 */
package com.gardelin.merchant.activity.shop;

import com.gardelin.merchant.config.AppConfig;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.adapter.ShopBillAdapter;
import com.gardelin.merchant.dto.ShopBillDto;
import com.gardelin.merchant.model.ShopBillModel;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 账单明细界面
 */
public class ShopBillsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private MaterialRefreshLayout refreshLayout;
    private StickyListHeadersListView listView;
    private ShopBillAdapter adapter;

    /**
     * 1-based page number; reset to 1 by the listener method that clears loadingMore, raised
     * by one in the method that sets it, and stepped back when that load fails.
     */
    private int page = 1;
    /**
     * True while the latest request came from load-more; the response handler reads it when the
     * reply arrives, not when the request is sent.
     */
    private boolean loadingMore = false;
    /**
     * Rows shown by the adapter; only the response handler changes it, and each change is followed
     * by notifyDataSetChanged.
     */
    private ArrayList<ShopBillModel> bills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shop_bill);
        initViews();
        loadBills();
    }

    public void initViews() {

        View rootView = getWindow().getDecorView();
        titleView = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
        titleView.setText("账单流水");

        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
        listView = ViewUtils.findView(rootView, R.id.lv_shop_bill);
        // The adapter is built over bills before the first load, which is why onCreate calls
        // initViews ahead of loadBills.
        adapter = new ShopBillAdapter(bills, getApplicationContext());
        listView.setAdapter(adapter);

        refreshLayout = ViewUtils.findView(rootView, R.id.swipe);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadingMore = false;
                page = 1;
                loadBills();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                loadingMore = true;
                // Example: with pages 1 and 2 shown, this asks for page 3; if that load fails,
                // onFailure sets page back to 2.
                page++;
                loadBills();
            }
        });
    }

    public void loadBills() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", page);
        // Ten rows per page, with page counted from 1.
        requestParams.put("per", 10);
        HttpUtils.postForm(AppConfig.serverUrl + "/merchant/bills", requestParams, new BillsResponseHandler());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    class BillsResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A 404 on a first-page load empties the list; while appending, rows already shown
            // stay and the page steps back, so the next pull asks for the failed page again.
            if (statusCode == 404 && !loadingMore) {
                bills.clear();
                adapter.notifyDataSetChanged();
            }
            if (loadingMore) {
                page--;
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Only a 200 reply changes the list; onFinish still stops the spinners for any other
            // status.
            if (statusCode == 200) {
                ShopBillDto result = JsonUtils.fromJson(responseString, ShopBillDto.class);
                if (loadingMore) {
                    bills.addAll(result.data);
                } else {
                    // A refresh replaces every row with page 1.
                    bills.clear();
                    bills.addAll(result.data);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Both stop calls run whichever gesture started the load, because onFinish follows
            // both success and failure.
            refreshLayout.finishRefresh();
            refreshLayout.finishRefreshLoadMore();
        }
    }

}
