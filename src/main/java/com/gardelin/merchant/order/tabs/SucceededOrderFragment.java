/*
 * Pages through shop orders from a ShopOrderRequest built with 2 and shows them in a ListView
 * wrapped in a MaterialRefreshLayout. Pull-down starts over at page 1 through refreshOrders, and
 * pull-up advances the page; both call refreshData. refreshData fetches over the network when
 * online, answering through callback, or reads the cache on a worker thread when offline. Either
 * path fills orderDto and signals messageHandler, which replaces rows or, when loadingMore is set,
 * appends them. Each change to pageNo is copied to orderRequest with setPage.
 */
package com.gardelin.merchant.order.tabs;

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
import com.gardelin.merchant.adapter.ShopOrderAdapter;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.dto.ShopOrderDto;
import com.gardelin.merchant.model.ShopOrder;
import com.gardelin.merchant.fragment.base.BaseFragment;
import com.gardelin.merchant.request.ShopOrderRequest;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.NetworkUtils;

import java.util.ArrayList;

public class SucceededOrderFragment extends BaseFragment {
    private View rootView;
    /**
     * Holds the page between loads and is reused for every request from this fragment.
     */
    private ShopOrderRequest orderRequest = new ShopOrderRequest(2);
    private ArrayList<ShopOrder> orders = new ArrayList<>();
    private ListView listView;
    private ShopOrderAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    private String statusText;
    private StringCallback callback;
    /**
     * Latest result, set by the callback or the offline thread and consumed by messageHandler.
     */
    private ShopOrderDto orderDto;
    /**
     * Starts at 1, and fresh loads and onResume set it back to 1.
     */
    private int pageNo = 1;
    /**
     * Set only by a pull-up. It switches messageHandler to appending and lets a failed answer undo
     * the page step.
     */
    private boolean loadingMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_detail, null, false);
        statusText = "成功处理";
        // Handles each answer on the UI thread, but only while the fragment is added, since
        // getActivity and getResources need an attached fragment.
        callback = new StringCallback() {
            @Override
            public void onResult(final String result) {
                if (SucceededOrderFragment.this.isAdded()) {
                    SucceededOrderFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orderDto = orderRequest.parseOrders(result);
                            // 404 and 200 are both accepted as a valid answer
                            if (orderDto != null && (404 == orderDto.status || 200 == orderDto.status)) {
                                messageHandler.sendEmptyMessage(0);
                            } else {
                                showToast(getResources().getString(R.string.error));
                                // a failed load-more steps back, so the next one asks for the same page
                                if (loadingMore) {
                                    // Example: after a pull-up from page 1, pageNo is 2. If that
                                    // answer fails, pageNo goes back to 1, so the next pull-up
                                    // asks for page 2 again.
                                    pageNo--;
                                    orderRequest.setPage(pageNo);
                                }
                                // This callback serves pull-down and pull-up, so both spinners are
                                // stopped.
                                refreshLayout.finishRefresh();
                                refreshLayout.finishRefreshLoadMore();
                            }
                        }
                    });
                }
            }
        };
        initView();
        return rootView;
    }

    public void initView() {
        listView = (ListView) rootView.findViewById(R.id.lv_order);
        adapter = new ShopOrderAdapter(this.getActivity(), orders, false);
        listView.setAdapter(adapter);
        refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Enables the pull-up gesture that leads to onRefreshLoadMore.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshOrders();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Offline, a pull-up does not move pageNo and only stops the spinners, so cached
                // data is never paged.
                if (!NetworkUtils.isNetworkConnected(SucceededOrderFragment.this.getActivity())) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    // Must be set before refreshData so the answer is handled as an extra page.
                    loadingMore = true;
                    pageNo++;
                    orderRequest.setPage(pageNo);
                    refreshData();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });
    }

    /**
     * Runs on the Looper of the thread that constructs the fragment. Both load paths post an empty
     * message here, and msg.what is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fresh load drops the old rows. A pull-up keeps them and adds the new page below
            // them.
            if (!loadingMore) {
                orders.clear();
            }
            // Null data adds nothing, but the list is still redrawn and the spinners are stopped.
            if (orderDto != null && orderDto.data != null) {
                orders.addAll(orderDto.data);
            }
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            refreshLayout.finishRefreshLoadMore();
        }
    };

    /**
     * Empties the list at once so stale rows vanish while page 1 is loading.
     */
    public void refreshOrders() {
        loadingMore = false;
        orders.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        orderRequest.setPage(pageNo);
        refreshData();
    }

    @Override
    public void refreshData() {
        // When online, the result returns through callback. When offline,
        // orderRequest.loadCached() supplies the orders.
        if (NetworkUtils.isNetworkConnected(AppContextUtils.getAppContext())) {
            orderRequest.fetch(getActivity(), callback);
        } else {
            // offline: read the stored orders on a worker thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The cast expects loadCached to return a ShopOrderDto. Any other type throws
                    // ClassCastException on this worker thread.
                    orderDto = (ShopOrderDto) orderRequest.loadCached();
                    if (orderDto != null && orderDto.data != null) {
                        messageHandler.sendEmptyMessage(0);
                    } else {
                        // No cached rows: the list stays as it is, and only the spinner is
                        // finished from this worker thread.
                        finishRefreshOnMainThread(refreshLayout);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onResume() {
        // Coming back reloads from page 1 and replaces the rows; only a pull-up appends.
        loadingMore = false;
        pageNo = 1;
        orderRequest.setPage(pageNo);
        // The reset comes first, so a load started inside super.onResume already asks for page 1
        // in replace mode.
        super.onResume();
    }
}
