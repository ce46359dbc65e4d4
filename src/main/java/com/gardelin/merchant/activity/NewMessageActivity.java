/*
 * Sets up a title bar titled 消息通知, with a back arrow and a 全部删除 text button, both handled by the
 * activity's onClick. Back finishes the activity. The delete-all button shows a toast only when a
 * network connection is present.
 */
package com.gardelin.merchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ToastUtils;
import com.gardelin.merchant.util.ViewUtils;

public class NewMessageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView saveView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_message);
        initViews();
    }

    public void initViews() {
        View decorView = getWindow().getDecorView();

        titleView = ViewUtils.findView(decorView, R.id.tv_titleBar_name); //标题
        saveView = ViewUtils.findView(decorView, R.id.tv_save); //全部删除按钮
        backButton = ViewUtils.findView(decorView, R.id.iv_btn_back);//返回按钮

        // tv_save serves as the delete-all button. It and the back arrow are hidden by default, so
        // both are made visible here.
        saveView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("消息通知"); //标题
        saveView.setText("全部删除");
        backButton.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_back: {
                // 返回按钮
                finish();
                break;
            }
            case R.id.tv_save: {
                // 全部删除按钮
                if (NetworkUtils.isNetworkConnected(this)) {
                    ToastUtils.showToast(this.getApplicationContext(), "全部删除了");
                }
                break;
            }
        }
    }
}
