/*
 * Shows the merchant's goods in a paged pull-to-refresh list and opens the add or edit screen from
 * it. loadGoods fetches the page last set on the repository, or reads the cached list when
 * offline. On both paths a worker thread stores the result in goodsResponse and messages handler,
 * which calls refreshList on the main thread. refreshList either replaces the list or appends to
 * it, depending on loadingMore, so each reload path sets loadingMore, pageNumber and the
 * repository page before it calls loadGoods. A RESULT_OK from the add or edit screen reloads the
 * list from page 1.
 */
package com.gardelin.merchant.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.adapter.GoodsAdapter;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.dto.GoodsDto;
import com.gardelin.merchant.model.Goods;
import com.gardelin.merchant.request.GoodsRequest;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ViewUtils;

import java.util.ArrayList;

public class GoodsManageActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView submitView;
    private ImageView backView;
    private ImageView searchView;
    private ListView listView;
    private GoodsAdapter goodsAdapter;
    /**
     * Passed to the adapter when it is built. Each change to this list happens on the main thread
     * and is followed by notifyDataSetChanged.
     */
    private ArrayList<Goods> goodsList = new ArrayList<>();
    /**
     * Holds the last parsed or cached response. A worker thread writes it just before messaging
     * handler, and refreshList and the add button read it.
     */
    private GoodsDto goodsResponse;
    GoodsRequest repository = new GoodsRequest();
    private MaterialRefreshLayout refreshLayout;
    /**
     * The page to request next. It is kept in step with repository.setPage before each load and
     * set back to 1 after a pull-down or a returned result.
     */
    private int pageNumber = 1;
    /**
     * True while the pending load is a load-more, so refreshList appends rows instead of replacing
     * them.
     */
    private boolean loadingMore = false;
    private StringCallback goodsCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_goods_manage);
        // Parsing moves off to a new thread. Results reach the main thread only through handler or
        // runOnUiThread, because views are touched only there.
        this.goodsCallback = new StringCallback() {
            @Override
            public void onResult(final String result) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GoodsManageActivity.this.goodsResponse = GoodsManageActivity.this.repository.parseGoods(result);
                        // A response that fails to parse, or has a status other than 200 or 404,
                        // stops the progress and both indicators on the main thread and adds
                        // nothing to the list.
                        if (GoodsManageActivity.this.goodsResponse == null || (404 != GoodsManageActivity.this.goodsResponse.status && 200 != GoodsManageActivity.this.goodsResponse.status)) {
                            GoodsManageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GoodsManageActivity.this.hideProgress();
                                    GoodsManageActivity.this.refreshLayout.finishRefresh();
                                    GoodsManageActivity.this.refreshLayout.finishRefreshLoadMore();
                                }
                            });
                        } else {
                            // A 404 also counts as usable here. refreshList then adds only what
                            // data holds, so an empty page leaves the list cleared on a refresh
                            // and unchanged on a load-more.
                            GoodsManageActivity.this.handler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }
        };
        initViews();
        loadGoods();
    }

    /**
     * Online path: shows a progress dialog that touches outside it can't cancel, then fetches the
     * page last set on the repository. The result comes back through goodsCallback.
     */
    public void loadGoods() {
        if (NetworkUtils.isNetworkConnected(this)) {
            this.progressDialog.setCanceledOnTouchOutside(false);
            showProgress();
            this.repository.fetch(this, this.goodsCallback);
            return;
        }
        // Offline: fall back to the cached goods list
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A cached response replaces goodsResponse. If it has data, it goes through
                // handler like a network result. Otherwise the indicators are finished and the
                // adapter notified on the main thread.
                GoodsManageActivity.this.goodsResponse = (GoodsDto) GoodsManageActivity.this.repository.loadCached();
                if (GoodsManageActivity.this.goodsResponse != null && GoodsManageActivity.this.goodsResponse.data != null) {
                    GoodsManageActivity.this.handler.sendEmptyMessage(0);
                } else {
                    GoodsManageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GoodsManageActivity.this.refreshLayout.finishRefresh();
                            GoodsManageActivity.this.refreshLayout.finishRefreshLoadMore();
                            GoodsManageActivity.this.goodsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    public void initViews() {
        View root = getWindow().getDecorView();
        this.titleView = ViewUtils.findView(root, R.id.tv_titleBar_name);
        this.submitView = ViewUtils.findView(root, R.id.tv_goods_submit);
        this.searchView = ViewUtils.findView(root, R.id.iv_foods_search);
        this.searchView.setVisibility(View.VISIBLE);
        this.searchView.setOnClickListener(this);
        this.backView = ViewUtils.findView(root, R.id.iv_btn_back);
        this.listView = ViewUtils.findView(root, R.id.lv_goods);
        this.submitView.setVisibility(View.VISIBLE);
        this.backView.setVisibility(View.VISIBLE);
        this.backView.setOnClickListener(this);
        this.submitView.setOnClickListener(this);
        this.titleView.setText("菜品管理");
        this.submitView.setText("新增");
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GoodsManageActivity.this, GoodsAddActivity.class);
                Bundle data = new Bundle();
                // The tapped position indexes goodsList. The edit screen receives that item with
                // update set to true, under request code 2000.
                data.putSerializable("Goods", GoodsManageActivity.this.goodsList.get(position));
                data.putBoolean("update", true);
                intent.putExtras(data);
                GoodsManageActivity.this.startActivityForResult(intent, 2000);
            }
        });
        this.goodsAdapter = new GoodsAdapter(this.goodsList);
        this.listView.setAdapter(this.goodsAdapter);
        this.refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        // Turns on pull-up loading, which drives onRefreshLoadMore below.
        this.refreshLayout.setLoadMore(true);
        this.refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-down switches to replace mode and page 1, and it empties the list at
                // once, before the new page arrives.
                GoodsManageActivity.this.loadingMore = false;
                GoodsManageActivity.this.goodsList.clear();
                GoodsManageActivity.this.goodsAdapter.notifyDataSetChanged();
                GoodsManageActivity.this.pageNumber = 1;
                GoodsManageActivity.this.repository.setPage(GoodsManageActivity.this.pageNumber);
                GoodsManageActivity.this.loadGoods();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // A load-more runs only when online. Offline, both indicators just stop and
                // pageNumber keeps its value.
                if (NetworkUtils.isNetworkConnected(GoodsManageActivity.this.getApplicationContext())) {
                    GoodsManageActivity.this.loadingMore = true;
                    // For example, after the first page this sets page 2 on the repository, and
                    // its rows are appended when they arrive.
                    GoodsManageActivity.this.pageNumber++;
                    GoodsManageActivity.this.repository.setPage(GoodsManageActivity.this.pageNumber);
                    GoodsManageActivity.this.loadGoods();
                    // The indicators stop as soon as the request starts, not when it finishes. The
                    // progress dialog shown by loadGoods covers the wait.
                    GoodsManageActivity.this.refreshLayout.finishRefresh();
                    GoodsManageActivity.this.refreshLayout.finishRefreshLoadMore();
                    return;
                }
                GoodsManageActivity.this.refreshLayout.finishRefresh();
                GoodsManageActivity.this.refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    public void refreshList() {
        // In replace mode the old rows are removed first. In load-more mode the new rows go after
        // them.
        if (!this.loadingMore) {
            this.goodsList.clear();
        }
        // goodsResponse is non-null here, because both paths that message handler check it first.
        // Rows are copied in the order the response lists them.
        if (this.goodsResponse.data != null && this.goodsResponse.data.size() > 0) {
            for (int i = 0; i < this.goodsResponse.data.size(); i++) {
                this.goodsList.add(this.goodsResponse.data.get(i));
            }
        }
        this.refreshLayout.finishRefresh();
        this.refreshLayout.finishRefreshLoadMore();
        this.goodsAdapter.notifyDataSetChanged();
        hideProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goods_submit:
                Intent intent = new Intent(this, GoodsAddActivity.class);
                Bundle data = new Bundle();
                // The add screen gets the current page's data under "GoodsType", or null when
                // nothing has loaded yet. Add and edit both use request code 2000, so
                // onActivityResult handles both.
                if (this.goodsResponse == null || this.goodsResponse.data == null) {
                    data.putSerializable("GoodsType", null);
                } else {
                    data.putSerializable("GoodsType", this.goodsResponse.data);
                }
                intent.putExtras(data);
                startActivityForResult(intent, 2000);
                return;
            case R.id.iv_foods_search:
                startActivity(new Intent(this, GoodsSearchActivity.class));
                return;
            case R.id.iv_btn_back:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful add or edit, the list reloads from page 1
        // in replace mode.
        if (resultCode == RESULT_OK) {
            this.goodsList.clear();
            this.goodsAdapter.notifyDataSetChanged();
            this.loadingMore = false;
            this.pageNumber = 1;
            this.repository.setPage(this.pageNumber);
            loadGoods();
        }
    }

    @Override
    public void onResume() {
        // Nothing reloads here. The list refreshes only through onActivityResult or the refresh
        // gestures.
        super.onResume();
    }

    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler runs
     * refreshList there. Workers send message 0 to it instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GoodsManageActivity.this.refreshList();
        }
    };
}
