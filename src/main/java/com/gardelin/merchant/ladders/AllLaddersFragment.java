/*
 * Shows a paged, pull-to-refresh list of Ladders rows loaded through a LaddersRequest built with
 * type 0. A pull-down or refresh() empties the list and asks for page 1. A pull-up, when online,
 * raises page and appends the next page's rows. Online replies are parsed on a new worker thread
 * and passed to handler, which replaces or appends rows and stops the indicators; failed replies
 * undo a pull-up's page step and call showError. Offline, refreshData reads the request's cached
 * result instead.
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
import com.gardelin.merchant.fragment.base.BaseFragment;
import com.gardelin.merchant.model.Ladders;
import com.gardelin.merchant.request.LaddersRequest;
import com.gardelin.merchant.util.NetworkUtils;

import java.util.ArrayList;

/**
 * 活动列表<br>
 */
public class AllLaddersFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView; initViews finds the list and the refresh layout inside it, so both stay
     * null until the view exists.
     */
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
     * Page sent with the next online fetch, starting at 1. After page 2 is shown, a pull-up asks
     * for 3; if that reply fails, page is back at 2.
     */
    private int page = 1;

    /**
     * Read once, when initViews builds the request, so changing it later does not change what is
     * fetched.
     */
    protected int ladderType = 0;

    /**
     * Given to the adapter in initViews and only changed in place, by clear and addAll, each time
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Ladders> ladders = new ArrayList<Ladders>();

    /**
     * The no-argument Handler runs messages on the Looper of the thread that creates the fragment.
     * The worker threads hand their results here, so ladders and the views are changed on that
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LaddersDto laddersDto = (LaddersDto) msg.obj;

            // Replace mode also clears here, because onResume resets only the flag and page and
            // leaves the old rows until this reply arrives.
            if (!isLoadMore) {
                ladders.clear();
            }

            // A 404 reply or a cached result can come without data. Then nothing is added: a
            // refresh ends with an empty list and a pull-up keeps its rows.
            if (null != laddersDto && null != laddersDto.data) {
                ladders.addAll(laddersDto.data);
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
     * Needs initViews to have run, since it uses adapter and, through refreshData, request.
     */
    public void refresh() {
        isLoadMore = false;
        ladders.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        refreshData();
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

                        // Both 200 and 404 go to handler as a reply to show; any other status, or
                        // a null from parseLadders, takes the error path.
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

        refreshLayout = (MaterialRefreshLayout) rootView
                .findViewById(R.id.refresh_layout);
        listView = (ListView) rootView.findViewById(R.id.lv_ladders);
        listView.setAdapter(adapter);
        refreshLayout.setLoadMore(true);
        refreshLayout
                .setMaterialRefreshListener(new MaterialRefreshListener() {
                    @Override
                    public void onRefresh(
                            MaterialRefreshLayout materialRefreshLayout) {

                        refresh();
                    }

                    @Override
                    public void onRefreshLoadMore(
                            MaterialRefreshLayout materialRefreshLayout) {
                        super.onRefreshLoadMore(materialRefreshLayout);

                        // Offline, a pull-up leaves page and isLoadMore unchanged and only stops
                        // the indicators.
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
                    // Offline, the cached result is shown only when it has data. Otherwise the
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
        // Reset before super.onResume(), so anything the base class runs from there already sees
        // page 1 and replace mode.
        super.onResume();
    }
}
