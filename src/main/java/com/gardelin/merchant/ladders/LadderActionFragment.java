/*
 * Shows a paged, pull-to-refresh list from a LaddersRequest of type -1, keeping only rows whose
 * state and is_delete are both 0, and sends updates for single rows. Online replies are parsed on
 * a worker thread and passed to handler, which filters the rows and then replaces or appends them.
 * Failed replies undo a pull-up's page step and call showError, and offline loads use the
 * request's cache. updateLadder sends a PUT for one id; on success it reloads this list from page
 * 1 and refreshes the cached PendingLaddersFragment if there is one.
 */
package com.gardelin.merchant.ladders;

import com.gardelin.merchant.config.AppConfig;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gardelin.merchant.R;
import com.gardelin.merchant.adapter.LadderBusiAdapter;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.dto.LaddersDto;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.model.Ladders;
import com.gardelin.merchant.request.LaddersRequest;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * 活动列表，只显示状态为 0 且未删除的活动，可更新活动<br>
 */
public class LadderActionFragment extends LaddersBaseFragment implements View.OnClickListener {

    /**
     * Tag given to the shared HTTP error handler in updateLadder.
     */
    private final String TAG = LadderActionFragment.class.getSimpleName();

    protected View rootView;

    private StringCallback callback;

    private LaddersRequest request;

    private LadderBusiAdapter adapter;

    /**
     * 是否加载更多
     */
    private boolean isLoadMore;

    /**
     * 刷新控件
     */
    private MaterialRefreshLayout refreshLayout;

    private ListView listView;

    /**
     * Page for the next online fetch, starting at 1. A pull-up from page 2 asks for 3, and a
     * failed reply sets it back to 2.
     */
    private int page = 1;

    /**
     * Read only when initViews builds the request; a later change does not reach that request.
     */
    protected int ladderType = -1;

    private ArrayList<Ladders> ladders = new ArrayList<Ladders>();

    /**
     * Runs on the Looper of the thread that creates the fragment, so the worker threads pass
     * results here instead of touching the list themselves.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LaddersDto laddersDto = (LaddersDto) msg.obj;

            // Clears here as well as in refresh(), since onResume resets the mode without removing
            // the old rows.
            if (!isLoadMore) {
                ladders.clear();
            }

            // Both senders check that the dto is non-null before sending, so only data is tested
            // here.
            if (null != laddersDto.data && laddersDto.data.size() > 0) {
                for (int i = 0; i < laddersDto.data.size(); i++) {
                    // Example: a page of 10 rows with 3 deleted adds 7, so a page can add fewer
                    // rows than the server sent, or none.
                    if (laddersDto.data.get(i).getState() == 0 && laddersDto.data.get(i).getIs_delete() == 0) {
                        ladders.add(laddersDto.data.get(i));
                    }

                }
            }
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            refreshLayout.finishRefreshLoadMore();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fullcut_effect, null, false);
        initViews();
        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化控件
     */
    public void initViews() {
        request = new LaddersRequest(ladderType);
        callback = new StringCallback() {

            @Override
            public void onResult(final String json) {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The result goes with the message, so another reply cannot replace it
                        // before the handler runs.
                        LaddersDto laddersDto = request.parseLadders(json);

                        // 200 and 404 both count as a reply to show; other statuses, or a null
                        // parse result, go to the error path.
                        if (laddersDto != null && (200 == laddersDto.status || 404 == laddersDto.status)) {
                            handler.obtainMessage(0, laddersDto).sendToTarget();
                        } else {
                            // A failed load-more steps the page back, so the next one asks for
                            // the same page.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isLoadMore) {
                                        page--;
                                    }
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishRefreshLoadMore();
                                    showError();
                                }
                            });
                        }
                    }
                });
                thread.start();

            }
        };

        adapter = new LadderBusiAdapter(this, ladders);

        refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        listView = (ListView) rootView.findViewById(R.id.lv_ladders);
        listView.setAdapter(adapter);
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

                refresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);

                // Without a network, page and isLoadMore stay as they were and the indicators are
                // stopped.
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    isLoadMore = true;
                    page++;
                    refreshData();
                }
            }
        });
    }

    /**
     * 更新活动，成功后刷新本列表和待处理活动列表
     *
     * @param params 请求参数
     * @param id     活动 id
     */
    public void updateLadder(RequestParams params, String id) {
        // The id is appended to the ladders path and sent as a PUT with the given params.
        HttpUtils.putWithLog(AppConfig.serverUrl + "/merchant/ladders/" + id, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                // On failure the list is not reloaded; the shared handler gets this class's tag.
                CommonUtils.handleHttpError(TAG, getActivity(), statusCode, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Reloading from page 1 runs the changed row through the state and is_delete
                // filter again, so it drops out if either is no longer 0.
                refresh();
                showToast(getString(R.string.str_operator_success));

                // The factory may hold no pending fragment; then only this list is reloaded.
                PendingLaddersFragment pendingFragment = (PendingLaddersFragment) FragmentFactory.getCachedPendingLaddersFragment();
                if (null != pendingFragment) {
                    pendingFragment.refresh();
                }

            }
        });
    }

    /**
     * Public, so updateLadder's success path can reuse it. Needs initViews to have run, since it
     * uses adapter and request.
     */
    public void refresh() {
        isLoadMore = false;
        ladders.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        this.refreshData();
    }

    /**
     * 加载活动
     */
    @SuppressWarnings("static-access")
    @Override
    public void refreshData() {
        // 刷新数据
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            // 联网情况下
            request.setPage(page);
            request.fetch(getActivity(), callback);
        } else {
            // 未联网的情况下
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Offline, the cached result is shown only if it has data. Otherwise the
                    // indicator is finished and the cleared list stays empty.
                    LaddersDto laddersDto = (LaddersDto) request.loadCached();

                    if (null != laddersDto && null != laddersDto.data) {
                        handler.obtainMessage(0, laddersDto).sendToTarget();
                    } else {
                        finishRefreshOnMainThread(refreshLayout);
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    public void onResume() {
        // Coming back reloads from page 1 and replaces the rows; only a pull-up appends.
        isLoadMore = false;
        page = 1;
        // Reset before super.onResume(), so anything the base class starts there already sees page
        // 1 and replace mode.
        super.onResume();
    }
}
