/*
 * Shared base for the app's fragment activities. onCreate opens the private "merchant"
 * preferences, initialises the user session singleton, registers the activity with the application
 * object and builds one spinner dialog that showProgress and hideProgress then reuse. onResume and
 * onPause forward lifecycle events to the push, analytics and page-hit SDKs, so subclasses that
 * override them must call through to super. The remaining helpers cover toasts, confirm dialogs,
 * two-decimal input limiting, the picture cache directory, and uploading the push id, whose
 * response handler hides the progress dialog and reports success through a DataCallback.
 */
package com.gardelin.merchant.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.gardelin.merchant.R;
import com.gardelin.merchant.listener.DataCallback;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.config.PathConfig;
import com.gardelin.merchant.dto.BaseDto;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.UserSession;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public abstract class BaseActivity extends FragmentActivity {

    public final String tag = BaseActivity.class.getSimpleName();

    protected SharedPreferences preferences;
    protected UserSession sessionManager;
    protected ProgressDialog progressDialog;
    private Toast toast = null;
    protected MyApplication myApplication;

    /**
     * Keeps at most two digits after the first dot. For "12.345" the dot is at 2 and three digits
     * follow, so the character at index 5 is deleted, giving "12.34". A leading dot at position 0
     * is not checked. Only one character goes per call, but editing the Editable here calls the
     * watcher again, so a pasted "12.3456" shrinks one pass at a time until two decimals remain.
     */
    protected void limitDecimalPlaces(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int posDot = text.indexOf(".");
                if (posDot > 0) {
                    if (text.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });
    }

    /**
     * Returns the external app cache directory plus the picture suffix when external storage is
     * mounted, otherwise the internal cache directory without the suffix. The two branches cover
     * every state, so the empty start value is never returned.
     */
    public String getCacheDirPath() {
        String sdStatus = Environment.getExternalStorageState();
        String rootDir = "";
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            rootDir = getApplication().getExternalCacheDir().getPath() + PathConfig.picturesPathSuffix;
            Log.e(tag, "存储卡可用");
        } else if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            rootDir = getApplication().getCacheDir().getPath();
            Log.e(tag, "存储卡不可用");
        }
        return rootDir;
    }

    /**
     * Deletes the direct children of the picture cache, and only when external storage is mounted.
     * In the internal-cache case it does nothing. File.delete removes a subdirectory only if it is
     * empty.
     */
    public void clearCache() {
        String sdStatus = Environment.getExternalStorageState();
        String rootDir = "";
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            rootDir = getCacheDirPath();
            File dir = new File(rootDir);
            if (dir.exists()) {
                File files[] = dir.listFiles();
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences and the session are prepared before super.onCreate, so they are ready for
        // anything the superclass runs during that call, such as restoring fragments.
        if (preferences == null) {
            preferences = this.getSharedPreferences("merchant", MODE_PRIVATE);
        }
        sessionManager = UserSession.getInstance();
        sessionManager.init(this);
        super.onCreate(savedInstanceState);

        myApplication = ((MyApplication) getApplication());
        myApplication.addActivity(BaseActivity.this);

        // 基本元素初始化
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    protected void showProgress(String message) {//一些基本的常用方法
        // A null or empty message falls back to the default text.
        if (TextUtils.isEmpty(message))
            message = "正在处理数据";
        progressDialog.setMessage(message);
        progressDialog.show();
    }


    protected void showProgress() {//一些基本的常用方法
        showProgress(null);
    }

    protected void hideProgress() {
        if (progressDialog.isShowing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The previous toast is cancelled before a new one is made, so quick successive messages
     * replace each other instead of queuing.
     */
    protected void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }


    /**
     * The positive button always gets the caller's listener. The cancel button is added only when
     * asked for and just dismisses the dialog.
     */
    protected void showAlertDialog(String title, String message, boolean hasCancelButton, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        if (hasCancelButton) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
        }
        builder.setPositiveButton("确定", listener);
        builder.create().show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    public void showErrorToast() {
        showToast(getResources().getString(R.string.error));
    }

    @Override
    public void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        MANServiceProvider.getService().getMANPageHitHelper().pageAppear(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        MANServiceProvider.getService().getMANPageHitHelper().pageDisAppear(this);
    }

    /**
     * Sends pushId as the form field push_id through HttpUtils.putForm to the merchant push
     * endpoint. The registration id that is logged is read separately and is not sent. Both
     * handlers hide the progress dialog, so callers may show it before calling.
     */
    public void uploadPushId(final DataCallback callback, String pushId) {

        final RequestParams params = new RequestParams();
        Log.i(tag, JPushInterface.getRegistrationID(getApplicationContext()));
        params.put("push_id", pushId);

        HttpUtils.putForm(AppConfig.serverUrl + "/merchant/push", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgress();
                CommonUtils.handleHttpError(tag, BaseActivity.this,
                        statusCode, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                          String responseString) {
                hideProgress();

                BaseDto dto = JsonUtils.fromJson(responseString, BaseDto.class);
                // Success needs a parsed BaseDto with status 200; the callback, if given, then
                // receives it. Any other body shows the generic error toast.
                if (dto != null && dto.status == 200) {
                    Log.d("JPUSH", "更新激光推送id成功");
                    if (callback != null) {
                        callback.onResult(dto);
                    }
                } else {
                    showErrorToast();
                }
            }
        });
    }

}
