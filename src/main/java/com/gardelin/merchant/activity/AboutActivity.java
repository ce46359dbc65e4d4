/*
 * Shows the app version and a contact number. Tapping the number row dials it through
 * CommonUtils.callPhone, and the back arrow closes the screen.
 */
package com.gardelin.merchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.ViewUtils;

/**
 * 关于我们页面
 */
public class AboutActivity extends BaseActivity {

    ImageView backButton;
    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    /**
     * Looks views up from the window's decor view, so it must run after setContentView in
     * onCreate.
     */
    public void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        setTitleText("关于我们");
        View decorView = getWindow().getDecorView();
        TextView tv_version = ViewUtils.findView(decorView, R.id.tv_version);
        // Example: a version name 1.2.0 is inserted into the str_version_patten format string, so
        // the label shows the running build.
        tv_version.setText(String.format(getString(R.string.str_version_patten), CommonUtils.getVersionName(this)));
        backButton= ViewUtils.findView(decorView, R.id.iv_btn_back) ;
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final LinearLayout ll_tel = ViewUtils.findView(decorView, R.id.ll_tel);
        final TextView tv_tel_num = ViewUtils.findView(decorView, R.id.tv_tel_num);
        ll_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces inside the displayed number are stripped before dialing, so 010 1234 5678
                // becomes 01012345678.
                String phoneNumber = tv_tel_num.getText().toString().trim();
                phoneNumber = phoneNumber.replace(" ", "");
                callNumber(phoneNumber);
            }
        });
    }

    // 设置标题内容
    protected void setTitleText(String text) {
        // The guard skips setting the title when the layout has no txt_title view.
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * 打电话给企业
     */
    public void callNumber(String phoneNum) {
        // Dialing is delegated to CommonUtils.callPhone, with this activity as the context.
        CommonUtils.callPhone(phoneNum, this);
    }
}
