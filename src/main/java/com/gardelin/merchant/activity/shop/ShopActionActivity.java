/*
 * Promotion menu screen: after laying out the title bar it sends taps to the full-cut list, the
 * activity center or back. onCreate also prepares a StringCallback that parses a response string
 * on a new background thread and sends an empty message to handler once the result has data.
 */
package com.gardelin.merchant.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.dto.BusiTypeDto;
import com.gardelin.merchant.model.BusiType;
import com.gardelin.merchant.request.BusiTypeRequest;
import com.gardelin.merchant.util.ViewUtils;

import java.util.ArrayList;

public class ShopActionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;

    private RelativeLayout fullCutLayout;
    private RelativeLayout activeCenterLayout;

    /**
     * Used by busiTypeCallback to turn the response string into a BusiTypeDto.
     */
    private BusiTypeRequest busiTypeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shop_action);

        // Parsing runs off the caller's thread; the result comes back through handler, which the
        // no-argument Handler constructor binds to the looper of the thread that built this
        // activity, the UI thread.
        busiTypeCallback = new StringCallback() {
            @Override
            public void onResult(final String result) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        busiTypeDto = busiTypeRequest.parseBusiType(result);
                        // No message is sent when parsing yields null or a DTO without data.
                        if (busiTypeDto != null && busiTypeDto.data != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }
        };
        initViews();
    }

    public void initViews() {
        View rootView = getWindow().getDecorView();

        titleView = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
        fullCutLayout = ViewUtils.findView(rootView, R.id.rl_fullcut);
        activeCenterLayout = ViewUtils.findView(rootView, R.id.rl_baodao);

        titleView.setText("商家活动");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        fullCutLayout.setOnClickListener(this);
        activeCenterLayout.setOnClickListener(this);
    }

    /**
     * Written by the background parse thread inside busiTypeCallback.
     */
    private BusiTypeDto busiTypeDto;

    private ArrayList<BusiType> busiTypes = new ArrayList<BusiType>();

    private StringCallback busiTypeCallback;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        // Each row opens its own screen; the back button finishes this one, and other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.rl_fullcut:
                startActivity(new Intent(this, ShopFullCutActivity.class));
                break;
            case R.id.rl_baodao:
                startActivity(new Intent(this, ShopActiveCenterActivity.class));
                break;
            case R.id.iv_btn_back:
                finish();
                break;
        }
    }
}
