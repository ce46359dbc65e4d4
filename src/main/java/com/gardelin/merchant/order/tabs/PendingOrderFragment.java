/*
 * Shows the merchant's orders in a paged list that supports pull-to-refresh and pull-up loading,
 * and lets each order be received. refreshData either fetches the current page through orderLoader
 * and resultCallback, or reads a cached result on a worker thread when offline. Both paths leave
 * the result in orderDto and send a message to handler. The handler replaces or extends orders,
 * depending on loadingMore, and redraws the list. page and loadingMore are shared state that
 * reloadOrders, onResume and the load-more listener set before each fetch. A local broadcast
 * triggers a reload, and a successful receive reloads both this list and the cached
 * processed-orders fragment.
 */
package com.gardelin.merchant.order.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.OrderDetailActivity;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.ShopOrderDto;
import com.gardelin.merchant.fragment.base.BaseFragment;
import com.gardelin.merchant.fragment.base.FragmentFactory;
import com.gardelin.merchant.fragment.HomeFragment;
import com.gardelin.merchant.model.ShopOrder;
import com.gardelin.merchant.request.ShopOrderRequest;
import com.gardelin.merchant.service.MyService;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.PriceFormatter;
import com.gardelin.merchant.widget.DividerView;
import com.gardelin.merchant.widget.SimpleItemView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * Holds the order rows, the paging state and the single expanded row. All of these are rebuilt by
 * reloadOrders and redrawn through OrderAdapter.
 */
public class PendingOrderFragment extends BaseFragment {

    private View rootView;
    private String orderStatus;
    private OrderAdapter adapter;
    private ListView listView;
    /**
     * A single request object is reused for every fetch, so setPage must run before fetch to
     * choose which page comes back.
     */
    private ShopOrderRequest orderLoader = new ShopOrderRequest(0);
    /**
     * Backs OrderAdapter directly. It is cleared or appended only in reloadOrders and in handler,
     * and the adapter is notified after each change.
     */
    public ArrayList<ShopOrder> orders = new ArrayList<ShopOrder>();
    /**
     * The last parsed or cached result. It is written by the network callback or the cache thread,
     * then read by handler.
     */
    private ShopOrderDto orderDto;
    private StringCallback resultCallback;
    private MaterialRefreshLayout refreshLayout;
    /**
     * When true, the next result is appended instead of replacing the list, and a failed fetch
     * undoes the page increment.
     */
    private boolean loadingMore;
    /**
     * Pages start at 1. After two pull-ups it is 3, and if that third fetch fails it drops back to
     * 2.
     */
    private int page = 1;
    /**
     * A value of -1 means no row is chosen; getView still shows row 0 expanded in that case.
     */
    private int expandedPosition = -1;
    private BroadcastReceiver orderReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_detail, null, false);

        orderStatus = "待处理";
        // The callback can arrive after the fragment has left its activity, so isAdded is checked
        // before getActivity is used. The work is then moved to the UI thread because it touches
        // views.
        resultCallback = new StringCallback() {
            @Override
            public void onResult(final String result) {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //解析来自服务器的数据
                            orderDto = orderLoader.parseOrders(result);
                            // Status 200 and 404 both count as usable. With 404, data may be null,
                            // so handler adds nothing and a non-paging load ends with an empty
                            // list. A null parse or any other status counts as a failure.
                            if (orderDto == null || (404 != orderDto.status && 200 != orderDto.status)) {
                                showToast(getResources().getString(R.string.error));
                                // a failed load-more steps back, so the next one asks for the same page
                                if (loadingMore) {
                                    page--;
                                }
                                // Both indicators are stopped so that neither a pull-down nor a
                                // pull-up spinner is left running after an error.
                                refreshLayout.finishRefresh();
                                refreshLayout.finishRefreshLoadMore();
                                return;
                            }
                            //更新UI
                            handler.sendEmptyMessage(0);
                        }
                    });
                }
            }
        };

        initListView();

        return rootView;
    }

    /**
     * Resets to page 1 with an empty list and load-more off before fetching. It is used on the
     * order broadcast, on pull-down and after an order is received.
     */
    public void reloadOrders() {
        // loadingMore is cleared before refreshData so that handler replaces the rows instead of
        // appending to them.
        loadingMore = false;
        orders.clear();
        // The adapter is notified right after clearing, so the list shows no stale rows while the
        // request is in flight.
        adapter.notifyDataSetChanged();
        page = 1;
        refreshData();
    }

    @Override
    public void onResume() {
        // Coming back reloads from page 1 and replaces the rows; only a pull-up appends.
        loadingMore = false;
        page = 1;
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The broadcast is local to the app. The receiver is kept in orderReceiver so that
        // onDestroyView can unregister this same instance.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.orderBroadcastAction);
        localBroadcastManager.registerReceiver(orderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadOrders();
            }
        }, filter);
    }

    @Override
    public void onDestroyView() {
        // registered in onActivityCreated, which runs again for each new view
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(orderReceiver);
        super.onDestroyView();
    }

    public void initListView() {
        // get listView
        listView = (ListView) rootView.findViewById(R.id.lv_order);
        // set adapter
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);

        refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Turns on pull-up loading, which drives onRefreshLoadMore.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                reloadOrders();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // 加载更多
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    // When offline, a pull-up leaves page and loadingMore untouched and only stops
                    // the indicators.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                    return;
                }
                // loadingMore is set before page is increased, so if the fetch fails the callback
                // knows to step page back.
                loadingMore = true;
                page++;
                refreshData();
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });

    }

    @Override
    public void refreshData() {
        // The offline branch does not use page: it loads whatever orderLoader has cached. On a
        // cache miss, refreshLayout is handed to finishRefreshOnMainThread instead of being
        // stopped here on the worker thread.
        if (NetworkUtils.isNetworkConnected(AppContextUtils.getAppContext())) {
            orderLoader.setPage(page);
            orderLoader.fetch(getActivity(), resultCallback);
        } else {
            //获取本地缓存数据
            new Thread(new Runnable() {
                public void run() {
                    orderDto = (ShopOrderDto) orderLoader.loadCached();
                    if (orderDto != null && orderDto.data != null){
                        handler.sendEmptyMessage(0);
                    } else {
                        finishRefreshOnMainThread(refreshLayout);
                    }
                }
            }).start();
        }
    }


    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment. Because
     * of this, handleMessage can update views even when the message was sent from the cache
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For example, page 1 gives 10 rows. A pull-up then arrives with loadingMore true and
            // page 2 holding 8 rows, so the list grows to 18 instead of being replaced.
            if (!loadingMore) {
                orders.clear();
            }
            if (null != orderDto && null != orderDto.data) {
                orders.addAll(orderDto.data);
            }
            // MyService is started while at least one order is listed and stopped once the list is
            // empty. This is skipped when the fragment is detached and getActivity would be
            // unavailable.
            if (isAdded()) {
                if (orders.size() > 0) {
                    getActivity().startService(new Intent(getContext(), MyService.class));
                } else {
                    getActivity().stopService(new Intent(getContext(), MyService.class));
                }
            }
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            refreshLayout.finishRefreshLoadMore();
        }
    };

    public class OrderAdapter extends BaseAdapter {
        @Override
        public Object getItem(int i) {
            return getOrder(i);
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads or paging.
            return position;
        }
        public ShopOrder getOrder(int position) {
            return orders.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Uses the view-holder pattern: child views are looked up once per inflated row and
            // reused through the tag on recycled rows.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(AppContextUtils.getAppContext(), R.layout.listview_shop_waitorder, null);

                holder.orderTimeText = (TextView) convertView.findViewById(R.id.tv_orderTime);
                holder.goodsContainer = (LinearLayout) convertView.findViewById(R.id.linearLayout_good);
                holder.addressText = (TextView) convertView.findViewById(R.id.textView_address);
                holder.nameText = (TextView) convertView.findViewById(R.id.textView_name);
                holder.memoText = (TextView) convertView.findViewById(R.id.text_back);
                holder.packageFeeText = (TextView) convertView.findViewById(R.id.textview_canhefei);
                holder.courierFeeText = (TextView) convertView.findViewById(R.id.textview_peisong);
                holder.totalPriceText = (TextView) convertView.findViewById(R.id.total_price);
                holder.mobileText = (TextView) convertView.findViewById(R.id.textView_mobile);
                holder.goodsHeader = (RelativeLayout) convertView.findViewById(R.id.relativelayout_goods);
                holder.detailContainer = (LinearLayout) convertView.findViewById(R.id.linearLayout_container);
                holder.receiveButton = (Button) convertView.findViewById(R.id.btn_orderReceive);
                holder.noDeliveryFeeRow = (RelativeLayout) convertView.findViewById(R.id.rl_delivery_fee);
                holder.firstOrderText = (TextView) convertView.findViewById(R.id.textview_shoudan);
                holder.noDeliveryFeeText = (TextView) convertView.findViewById(R.id.textview_delivery_fee);
                holder.firstOrderRow = (RelativeLayout) convertView.findViewById(R.id.rl_shoudan);
                holder.fullCutRow = (RelativeLayout) convertView.findViewById(R.id.rl_fullcut);
                holder.fullCutText = (TextView) convertView.findViewById(R.id.textview_fullcut);
                holder.payStateText = (TextView) convertView.findViewById(R.id.tv_is_pay);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int foodsSize = orders.get(position).getFoods().size();
            // A recycled row still holds the previous order's item rows, so they are removed
            // before this order's items are added.
            holder.goodsContainer.removeAllViews();
            if (foodsSize > 0) {
                for (int i = 0; i < foodsSize; ++i) {
                    SimpleItemView itemView = new SimpleItemView(getActivity());
                    TextView left = (TextView) itemView.findViewById(R.id.item_tv);
                    TextView mid = (TextView) itemView.findViewById(R.id.tv_mid);
                    TextView right = (TextView) itemView.findViewById(R.id.tv_right);

                    left.setText(orders.get(position).getFoods().get(i).getName());
                    // Shows the count, prefixed by ×, followed directly by the unit text.
                    mid.setText("×" + orders.get(position).getFoods().get(i).getCount() + orders.get(position).getFoods().get(i).getUnit());
                    int price = orders.get(position).getFoods().get(i).getPrice();
                    // Each line total is unit price times count before formatting. A price of 1250
                    // with a count of 2 passes 2500 to PriceFormatter.formatYuan.
                    right.setText(PriceFormatter.formatYuan(price * orders.get(position).getFoods().get(i).getCount()));

                    left.setVisibility(View.VISIBLE);
                    mid.setVisibility(View.VISIBLE);
                    right.setVisibility(View.VISIBLE);
                    holder.goodsContainer.addView(itemView);
                    // A divider follows every item, including the last one.
                    DividerView dv = new DividerView(getActivity());
                    holder.goodsContainer.addView(dv);
                }
            }
            // An is_pay value of 0 selects the first label; any other value selects the second.
            holder.payStateText.setText(getOrder(position).getIs_pay() == 0 ? "未支付" : "已支付");
            holder.orderTimeText.setText(getOrder(position).getCreated_at());
            holder.memoText.setText(getOrder(position).getMemo());
            holder.totalPriceText.setText(PriceFormatter.formatYuan(getOrder(position).getAmount()));
            holder.courierFeeText.setText(PriceFormatter.formatYuan(getOrder(position).getCourier_fee()));
            holder.packageFeeText.setText(PriceFormatter.formatYuan(getOrder(position).getPackage_fee()));
            // recycled rows may still show a discount from another order
            holder.firstOrderRow.setVisibility(View.GONE);
            holder.fullCutRow.setVisibility(View.GONE);
            // A discount type of 1 or 2 shows the discount, negated, in its own row. Any other
            // value leaves both rows hidden.
            switch (getOrder(position).getDisamount_type()) {
                case 1:
                    holder.firstOrderText.setText("-" + PriceFormatter.formatYuan(getOrder(position).getDisamount()));
                    holder.firstOrderRow.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.fullCutText.setText("-" + PriceFormatter.formatYuan(getOrder(position).getDisamount()));
                    holder.fullCutRow.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Hidden first, because a recycled row may still show another order's fee. It is shown
            // again only when the amount is above zero.
            holder.noDeliveryFeeRow.setVisibility(View.GONE);
            if (getOrder(position).getNo_delivery_fee() > 0) {
                holder.noDeliveryFeeText.setText("-" + PriceFormatter.formatYuan(getOrder(position).getNo_delivery_fee()));
                holder.noDeliveryFeeRow.setVisibility(View.VISIBLE);
            }
            // A null address is shown as an empty string.
            holder.addressText.setText(getOrder(position).getUser_address() != null ? getOrder(position).getUser_address() : "");
            holder.nameText.setText(getOrder(position).getUser_name());
            holder.mobileText.setText(getOrder(position).getUser_mobile());

            // 折叠展开原理：设置Tag,重置expandedPosition的值,notifydatasetchange()
            holder.goodsHeader.setTag(position);
            // Listeners are set on every bind, so the captured position always matches the order
            // now shown in this row.
            holder.receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orders.size() > 0) {
                        RequestParams params = new RequestParams();
                        // The form sends state set to 20 with a PUT for this order's id.
                        params.put("state", "20");
                        receiveOrder(params, orders.get(position).getId() + "", position);
                    }
                }
            });

            // Row 0 is always expanded. Any other row expands only when it equals
            // expandedPosition, so tapping row 3's header once opens it and tapping it again sets
            // -1.
            if (expandedPosition == position || position == 0) {
                holder.detailContainer.setVisibility(View.VISIBLE);
            } else {
                holder.detailContainer.setVisibility(View.GONE);
            }

            // fold unfold
            holder.goodsHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orders.size() > 0) {
                        // The tag holds the position stored at bind time, which identifies the row
                        // whose header was tapped.
                        int index = (Integer) v.getTag();
                        if (index == expandedPosition) {
                            expandedPosition = -1;
                        } else {
                            expandedPosition = index;
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            // Tapping anywhere on the row opens the detail screen with the serialized order and
            // the waiting-order flag set to true.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orders.size() > 0) {
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderDetailBean", orders.get(position));
                        bundle.putBoolean("isWatingOrder", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
            // The row is offset 20 pixels down and slides back up over 500 ms after a 100 ms
            // delay. This runs on every bind, including during scrolling and after each
            // notifyDataSetChanged.
            com.nineoldandroids.view.ViewHelper.setTranslationY(convertView, 20.0f);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(convertView).translationYBy(-20.0f).setDuration(500L).setStartDelay(100L).start();
            return convertView;
        }

        public void receiveOrder(RequestParams params, String id, final int position) {
            // The order id is appended to the merchant orders path; for example, id 57 becomes
            // serverUrl followed by /merchant/orders/57.
            HttpUtils.putForm(AppConfig.serverUrl + "/merchant/orders/" + id, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Errors are passed to CommonUtils.handleHttpError along with this class's
                    // simple name as a tag.
                    CommonUtils.handleHttpError(PendingOrderFragment.class.getSimpleName(), getActivity(), statusCode, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        // First this list reloads from page 1. If the processed-orders fragment is
                        // cached, the home fragment is switched to page 1 and that fragment
                        // reloads too. Any exception here is only printed.
                        reloadOrders();
                        showToast(getString(R.string.str_operator_success));
                        ProcessedOrderFragment processedFragment = (ProcessedOrderFragment) FragmentFactory.getCachedProcessedOrderFragment();
                        HomeFragment homeFragment = (HomeFragment) FragmentFactory.getCachedHomeFragment();
                        if (processedFragment != null) {
                            homeFragment.selectPage(1);
                            processedFragment.reloadOrders();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Caches one row's child views so that getView avoids repeated findViewById calls on
         * recycled rows.
         */
        class ViewHolder {
            TextView orderTimeText, memoText, nameText, totalPriceText, packageFeeText, courierFeeText, mobileText, addressText, noDeliveryFeeText, firstOrderText, fullCutText, payStateText;
            Button receiveButton;
            RelativeLayout noDeliveryFeeRow, firstOrderRow, fullCutRow, goodsHeader;
            LinearLayout goodsContainer, detailContainer;
        }
    }

}
