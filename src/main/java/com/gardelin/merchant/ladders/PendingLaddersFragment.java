/*
 * Shows a paged, pull-to-refresh list from a LaddersRequest of type -2, keeping only rows whose
 * state and is_delete are both 0. A pull-down or refresh() empties the list and requests page 1,
 * and an online pull-up raises page and appends. Replies are parsed on a worker thread and passed
 * to handler, which filters the rows, replaces or appends them, and stops the indicators. Failed
 * replies undo a pull-up's page step and call showError, and offline loads use the request's
 * cache.
 */
package com.gardelin.merchant.ladders;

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
import com.gardelin.merchant.adapter.LadderAdapter;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.dto.LaddersDto;
import com.gardelin.merchant.model.Ladders;
import com.gardelin.merchant.request.LaddersRequest;
import com.gardelin.merchant.util.NetworkUtils;

import java.util.ArrayList;

/**
 * 活动列表，只显示状态为 0 且未删除的活动<br>
 */
public class PendingLaddersFragment extends LaddersBaseFragment implements View.OnClickListener {

    protected View rootView;

    private StringCallback callback;

    private LaddersRequest request;

    private LadderAdapter adapter;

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
     * Page for the next online fetch, from 1. From page 2 a pull-up asks for 3, and if that fails
     * page is 2 again.
     */
    private int page = 1;

    /**
     * Read only when initViews builds the request; later changes do not reach it.
     */
    protected int ladderType = -2;

    private ArrayList<Ladders> ladders = new ArrayList<Ladders>();

    /**
     * Runs on the Looper of the thread that creates the fragment, so worker threads pass results
     * here instead of changing the list.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LaddersDto laddersDto = (LaddersDto) msg.obj;

            // onResume sets replace mode without clearing, so old rows are dropped here when the
            // reply is in.
            if (!isLoadMore) {
                ladders.clear();
            }

            // Both senders check the dto for null before sending, so only data is tested here.
            if (null != laddersDto.data && laddersDto.data.size() > 0) {
                for (int i = 0; i < laddersDto.data.size(); i++) {
                    // A page of 10 rows with 3 deleted adds 7, so a pull-up can add fewer rows
                    // than the server sent, or none.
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
     * Public so other screens can reload this list; LadderActionFragment calls it after a
     * successful update. Needs initViews to have run, since it uses adapter and request.
     */
    public void refresh() {
        isLoadMore = false;
        ladders.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        this.refreshData();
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

                        // 200 and 404 are both handled as replies to show; other statuses, or a
                        // null parse result, go to the error path.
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

        adapter = new LadderAdapter(this, ladders);

        refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        listView = (ListView) rootView.findViewById(R.id.lv_ladders);
        listView.setAdapter(adapter);
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

                // Same steps as refresh(), so pull-down and outside reloads reset the list the
                // same way.
                isLoadMore = false;
                ladders.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);

                // Offline, page and isLoadMore stay unchanged and only the indicators are stopped.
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
                    // Offline, the cached result is used. If it is null or has no data, only the
                    // indicator is finished and the list stays as it was, which is empty after
                    // refresh().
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
