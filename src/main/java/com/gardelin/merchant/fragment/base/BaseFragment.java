/*
 * Base for the app's fragments. onCreate sets up a progress dialog, the private "merchant"
 * preferences and UserSession from the host activity, and pause and resume report page disappear
 * and appear to the MAN page-hit helper. Subclasses implement refreshData, which onResume calls on
 * every resume before the page-appear report. Helpers show and hide the progress dialog and post
 * toasts to the UI thread, dropping them when the fragment is not attached.
 */
package com.gardelin.merchant.fragment.base;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.cjj.MaterialRefreshLayout;
import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.MyApplication;
import com.gardelin.merchant.util.UserSession;

public abstract class BaseFragment extends Fragment {

    protected SharedPreferences preferences;
    protected UserSession userSession;
    protected ProgressDialog progressDialog;
    MyApplication app;
    private Toast toast = null;

    private String flagKey = "flag";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs after the fragment is attached, so getActivity is set here; the cast needs
        // the application to be MyApplication.
        this.app = (MyApplication) getActivity().getApplication();
        progressDialog = new ProgressDialog(getActivity());

        // Preferences are opened only on the first onCreate of this instance.
        if (preferences == null) {
            preferences = getActivity().getSharedPreferences("merchant",
                    getActivity().MODE_PRIVATE);
        }

        // init runs again for every fragment created, each time with that fragment's activity.
        userSession = UserSession.getInstance();
        userSession.init(getActivity());

        // 清空已保存状态中的 flag
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable(flagKey, null);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {

        MANServiceProvider.getService().getMANPageHitHelper()
                .pageDisAppear(getActivity());
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // refreshData runs on every resume, the first showing included, so subclasses get repeated
        // calls.
        refreshData();
        MANServiceProvider.getService().getMANPageHitHelper()
                .pageAppear(getActivity());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 刷新数据，在onResume()的时候调用
     */
    public abstract void refreshData();


    protected void showProgress(String message) {
        if (TextUtils.isEmpty(message)) {
            // A null or empty message falls back to the default text.
            message = "正在处理数据...";
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void showProgress() {
        showProgress(null);
    }

    protected void hideProgress() {
        progressDialog.dismiss();
    }

    protected void showToast(final String message) {
        // Posting through runOnUiThread lets worker threads call this. When the fragment is
        // detached, the message is dropped.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Ends both indicators of a refresh layout on the main thread, for callers on a worker thread. */
    protected void finishRefreshOnMainThread(final MaterialRefreshLayout refreshLayout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    public void showError() {
        // getResources throws once the fragment is detached, hence the isAdded check.
        if (isAdded())
            showToast(getResources().getString(R.string.error));
    }

}
