/*
 * Signs a merchant in through two chained HTTP calls. A click on the login button checks
 * connectivity, then runs a version check, and only when no update is reported validates the
 * fields and calls login, which PUTs the credentials to /merchant/token. A returned token is
 * stored with a Bearer prefix in PathConfig.authorization and in preferences. fetchShopInfo then
 * posts to /merchant/merchant and, on status 200, saves the shop profile and opens MainActivity.
 * The button is made unclickable once validation starts and clickable again when a request fails
 * or finishes.
 */
package com.gardelin.merchant.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.gardelin.merchant.R;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.config.PathConfig;
import com.gardelin.merchant.dto.ShopDto;
import com.gardelin.merchant.dto.TokenDto;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ToastUtils;
import com.gardelin.merchant.util.UserSession;
import com.gardelin.merchant.util.VersionChecker;
import com.gardelin.merchant.util.ViewUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    EditText pwdEdit;
    EditText nameEdit;
    Button loginButton;
    View decorView;
    private UserSession userManager = UserSession.getInstance(); // 获取用户管理实例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        initLayoutListener();
        initViews();
    }

    /**
     * Slides the login panel up from below once its height is known. The listener removes itself
     * on the first layout pass, so later relayouts don't restart the animation. Example: a 600 px
     * tall panel is shifted down 600 px, then after 200 ms moves up by 600 px over 1 s to its
     * laid-out place.
     */
    public void initLayoutListener() {
        final RelativeLayout rl_login = (RelativeLayout) findViewById(R.id.rl_login);
        rl_login.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // removeOnGlobalLayoutListener exists only from API 16, which this annotation
            // acknowledges.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                rl_login.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = rl_login.getHeight();
                com.nineoldandroids.view.ViewHelper.setTranslationY(rl_login, height);
                com.nineoldandroids.view.ViewPropertyAnimator.animate(rl_login).translationYBy(-height).setDuration(1000L).setStartDelay(200L).start();
            }
        });
    }

    /**
     * 初始化页面控件
     */
    public void initViews() {
        // A version check also runs as soon as the screen opens, and this listener does nothing
        // with its result.
        VersionChecker versionChecker = new VersionChecker(this, new VersionChecker.VersionListener() {
            @Override
            public void onResult(Boolean hasUpdate) {
            }

        });
        versionChecker.checkVersion();

        decorView = getWindow().getDecorView();
        nameEdit = ViewUtils.findView(decorView, R.id.et_login_name); // 手机号
        pwdEdit = ViewUtils.findView(decorView, R.id.et_pwd); // 密码
        loginButton = ViewUtils.findView(decorView, R.id.btn_login); // 登录按钮
        // The phone field is pre-filled from the stored session, through sessionManager inherited
        // from BaseActivity.
        nameEdit.setText(sessionManager.getMobile());
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check for network
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.str_no_connection));
                    loginButton.setClickable(true);
                } else {
                    //check for version
                    VersionChecker versionChecker = new VersionChecker(LoginActivity.this, new VersionChecker.VersionListener() {
                        @Override
                        public void onResult(Boolean hasUpdate) {
                            if (!hasUpdate) {
                                // Disabling the button blocks repeat submissions while the
                                // requests run. The empty-field return and each response handler
                                // re-enable it.
                                loginButton.setClickable(false);

                                String name = nameEdit.getText().toString().trim();
                                String pwd = pwdEdit.getText().toString().trim();
                                if ((TextUtils.isEmpty(name)) || (TextUtils.isEmpty(pwd))) {
                                    ToastUtils.showToast(getApplicationContext(), getString(R.string.str_userlogin_empty));
                                    loginButton.setClickable(true);
                                    return;
                                }
                                showProgress();
                                login(name, pwd);
                            }
                        }
                    });
                    versionChecker.checkVersion();
                }

            }
        });
    }

    /**
     * 登录
     */
    public void login(final String username, final String password) {
        // The trimmed name and password are sent as request parameters of a PUT to the token
        // endpoint.
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);

        HttpUtils.putWithLog(AppConfig.serverUrl + "/merchant/token", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgress();
                ToastUtils.showToast(LoginActivity.this, getString(R.string.str_userinfo_error));
                loginButton.setClickable(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                TokenDto tokenDto = JsonUtils.fromJson(responseString, TokenDto.class);
                if (tokenDto != null) {
                    if (tokenDto.data != null && !TextUtils.isEmpty(tokenDto.data.getToken())) {
                        // Example: a token abc becomes Bearer abc, both in
                        // PathConfig.authorization and in the token preference, which MainActivity
                        // reads back when it is created.
                        PathConfig.authorization = "Bearer " + tokenDto.data.getToken();
                        preferences.edit().putString("token", "Bearer " + tokenDto.data.getToken()).apply();
                        // The shop lookup is chained here, so it starts only after the token has
                        // been saved. Both missing-token cases instead end the attempt with an
                        // error toast.
                        fetchShopInfo(username, password);
                    } else {
                        hideProgress();
                        showErrorToast();
                    }
                } else {
                    hideProgress();
                    showErrorToast();
                }
                loginButton.setClickable(true);
            }
        });
    }

    public void fetchShopInfo(final String mobile, final String password) {
        // Posts with no parameters of its own. mobile is the login name the user typed, and it is
        // saved under mobile on success.
        HttpUtils.postForm(AppConfig.serverUrl + "/merchant/merchant", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loginButton.setClickable(true);
                hideProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The pwd preference is blanked on any successful HTTP response, before the status
                // is inspected.
                preferences.edit().putString("pwd", "").apply();
                hideProgress();

                ShopDto shop = JsonUtils.fromJson(responseString, ShopDto.class);
                if (shop != null) {
                    // Only status 200 counts as success. The shop fields are saved together with
                    // islogin=true in one apply, agent_id is turned into a string, and a null logo
                    // is stored as an empty string.
                    if (shop.status == 200) {
                        preferences.edit().putInt("shopid", shop.data.getId())
                                .putString("login_name", shop.data.getName())
                                .putString("mobile", mobile)
                                .putString("agent_id", shop.data.getAgent_id() + "")
                                .putString("addr", shop.data.getAddress())
                                .putString("img", shop.data.getLogo() == null ? "" : shop.data.getLogo())
                                .putBoolean("islogin", true)
                                .apply();

                        // finish removes the login screen, so Back from MainActivity does not
                        // return to it.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other status wipes every stored preference, including the token
                        // saved moments earlier.
                        preferences.edit().clear().apply();
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.str_userinfo_error));
                    }
                } else {
                    showErrorToast();
                }
                loginButton.setClickable(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
