/*
 * Shows a pageable list of shop orders in a ListView inside a MaterialRefreshLayout, fed by a
 * ShopOrderRequest built with -1. A pull-down calls refreshOrders and a pull-up moves to the next
 * page; both end in refreshData, which fetches over the network when online and reads the cache on
 * a worker thread when offline. Each path stores its result in orderDto and signals
 * messageHandler, which then replaces or appends rows depending on loadingMore. Every change to
 * pageNo is passed on to orderRequest with setPage, so the two always agree.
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

public class FailedOrderFragment extends BaseFragment {
    private View rootView;
    /**
     * One request object serves every load of this fragment and keeps the page between calls.
     */
    private ShopOrderRequest orderRequest = new ShopOrderRequest(-1);
    private ArrayList<ShopOrder> orders = new ArrayList<>();
    private ListView listView;
    private ShopOrderAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    private String statusText;
    /**
     * True while the latest load is a pull-up. It decides whether messageHandler appends rows and
     * whether a failed answer moves pageNo back.
     */
    private boolean loadingMore;
    private StringCallback callback;
    /**
     * Latest parsed or cached result. The callback or the offline thread writes it, and
     * messageHandler reads it.
     */
    private ShopOrderDto orderDto;
    /**
     * Starts at 1, and each fresh load sets it back to 1.
     */
    private int pageNo = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_detail, null, false);
        statusText = "失败处理";
        // Built once per view. An answer reaches the UI thread only while the fragment is added,
        // because getActivity and getResources need an attached fragment.
        callback = new StringCallback() {
            @Override
            public void onResult(final String result) {
                if (FailedOrderFragment.this.isAdded()) {
                    FailedOrderFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orderDto = orderRequest.parseOrders(result);
                            // 404 and 200 are both accepted as a valid answer
                            if (orderDto != null && (404 == orderDto.status || 200 == orderDto.status)) {
                                messageHandler.sendEmptyMessage(0);
                            }
                            else {
                                showToast(getResources().getString(R.string.error));
                                // a failed load-more steps back, so the next one asks for the same page
                                if (loadingMore) {
                                    // Example: on page 2, a pull-up sets pageNo to 3. If that
                                    // answer fails, pageNo drops back to 2, so the next pull-up
                                    // asks for page 3 again.
                                    pageNo--;
                                    orderRequest.setPage(pageNo);
                                }
                                // Both spinners are stopped because this one callback serves
                                // pull-down and pull-up alike.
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
        // Turns on the pull-up gesture that leads to onRefreshLoadMore.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshOrders();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Offline, a pull-up only stops the spinners and leaves pageNo as it is, so cached
                // data is never paged.
                if (!NetworkUtils.isNetworkConnected(FailedOrderFragment.this.getActivity())) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    // loadingMore is set before refreshData so that the callback and
                    // messageHandler treat this load as an append.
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
     * The no-argument Handler runs on the Looper of the thread that constructs the fragment. Both
     * load paths post an empty message here so that rows change on that thread. msg.what is never
     * read.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fresh load drops the old rows before adding the new ones. A pull-up keeps them and
            // adds the new page after them.
            if (!loadingMore) {
                orders.clear();
            }
            // When data is null, no rows are added, but the list is still redrawn and the spinners
            // are stopped.
            if (orderDto != null && orderDto.data != null) {
                orders.addAll(orderDto.data);
            }
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            refreshLayout.finishRefreshLoadMore();
        }
    };

    /**
     * Clears and redraws at once, so an empty list shows while page 1 loads.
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
        // When online, the answer arrives through callback. When offline,
        // orderRequest.loadCached() is used instead.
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
                        // With no cached rows, orders stays unchanged and only the spinner is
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
        // The page is reset before super.onResume, so any load the base class starts there already
        // asks for page 1 in replace mode.
        super.onResume();
    }
}
