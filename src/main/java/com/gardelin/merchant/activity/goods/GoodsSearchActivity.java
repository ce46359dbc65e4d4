/*
 * Searches the merchant's goods by name as the user types and shows the matches in the same paged
 * list layout as the goods screen. Each non-empty edit made while online stores its space-free
 * term in keyword, resets to page 1 and calls searchGoods. A pull-down reruns that term, and a
 * pull-up fetches the next page. searchGoods posts the term with a page number and page size, and
 * its handler compares the term captured at call time with keyword to drop replies a newer edit
 * has overtaken. The handler steps pageNumber back when a request fails, and also when a load-more
 * gets a non-200 status or null data.
 */
package com.gardelin.merchant.activity.goods;

import com.gardelin.merchant.config.AppConfig;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.gardelin.merchant.dto.GoodsDto;
import com.gardelin.merchant.model.Goods;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.gardelin.merchant.widget.ClearEditText;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class GoodsSearchActivity extends BaseActivity implements TextWatcher {
    private TextView titleView;
    private ImageView backView;
    private ListView listView;
    private GoodsAdapter adapter;
    ClearEditText searchEdit;
    private ArrayList<Goods> goodsList = new ArrayList<>();
    private MaterialRefreshLayout refreshLayout;
    /**
     * The page sent with the next request. It is 1 for a fresh search, raised by a pull-up, and
     * lowered again when that page brings nothing usable.
     */
    private int pageNumber = 1;
    /**
     * Set true by a pull-up so a successful reply appends. Each fresh search or pull-down sets it
     * false so the reply replaces the list.
     */
    private boolean loadingMore = false;
    /**
     * The last non-empty term typed while online. The pull-down and pull-up gestures search it
     * again.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the goods-manage layout; initViews then shows the search field in it.
        setContentView(R.layout.layout_goods_manage);
        initViews();
    }

    public void initViews() {
        View root = getWindow().getDecorView();
        this.titleView = ViewUtils.findView(root, R.id.tv_titleBar_name);
        this.searchEdit = ViewUtils.findView(root, R.id.txt_search);
        this.searchEdit.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.key_words_search);
        if (drawable != null) {
            // Sizes the search icon to 13 dp square. setCompoundDrawables draws a drawable at its
            // set bounds, so the icon needs bounds to show.
            drawable.setBounds(0, 0, AppContextUtils.dpToPx(13.0f), AppContextUtils.dpToPx(13.0f));
        }
        this.searchEdit.setCompoundDrawables(drawable, null, null, null);
        this.searchEdit.addTextChangedListener(this);
        this.backView = ViewUtils.findView(root, R.id.iv_btn_back);
        this.listView = ViewUtils.findView(root, R.id.lv_goods);
        this.backView.setVisibility(View.VISIBLE);
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsSearchActivity.this.finish();
            }
        });
        this.titleView.setText("菜品搜索");
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GoodsSearchActivity.this, GoodsAddActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("Goods", GoodsSearchActivity.this.goodsList.get(position));
                data.putBoolean("update", true);
                intent.putExtras(data);
                GoodsSearchActivity.this.startActivityForResult(intent, 2000);
            }
        });
        this.adapter = new GoodsAdapter(this.goodsList);
        this.listView.setAdapter(this.adapter);
        this.refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        this.refreshLayout.setLoadMore(true);
        this.refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Until onTextChanged has stored a term, a pull-down only stops the indicators.
                if (GoodsSearchActivity.this.keyword == "") {
                    GoodsSearchActivity.this.refreshLayout.finishRefresh();
                    GoodsSearchActivity.this.refreshLayout.finishRefreshLoadMore();
                    return;
                }
                GoodsSearchActivity.this.loadingMore = false;
                GoodsSearchActivity.this.goodsList.clear();
                GoodsSearchActivity.this.adapter.notifyDataSetChanged();
                GoodsSearchActivity.this.pageNumber = 1;
                GoodsSearchActivity.this.searchGoods(GoodsSearchActivity.this.keyword);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                if (GoodsSearchActivity.this.keyword == "") {
                    GoodsSearchActivity.this.refreshLayout.finishRefresh();
                    GoodsSearchActivity.this.refreshLayout.finishRefreshLoadMore();
                } else if (NetworkUtils.isNetworkConnected(GoodsSearchActivity.this.getApplicationContext())) {
                    GoodsSearchActivity.this.loadingMore = true;
                    // For example, after page 1 this asks for page 2 and appends its rows.
                    GoodsSearchActivity.this.pageNumber = GoodsSearchActivity.this.pageNumber + 1;
                    GoodsSearchActivity.this.searchGoods(GoodsSearchActivity.this.keyword);
                } else {
                    GoodsSearchActivity.this.refreshLayout.finishRefresh();
                    GoodsSearchActivity.this.refreshLayout.finishRefreshLoadMore();
                }
            }
        });
    }

    public void searchGoods(final String keyword) {
        RequestParams params = new RequestParams();
        params.put("name", keyword);
        // The page is read when the request is built, so later changes to pageNumber do not affect
        // a request already sent.
        params.put("page", this.pageNumber);
        // Each page holds up to 20 rows.
        params.put("per", 20);
        HttpUtils.postForm(AppConfig.serverUrl + "/merchant/foods", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Steps back on every failure, fresh search or load-more alike: a failed pull-up
                // from page 2 to 3 returns pageNumber to 2.
                GoodsSearchActivity.this.pageNumber = GoodsSearchActivity.this.pageNumber - 1;
                GoodsSearchActivity.this.refreshLayout.finishRefresh();
                GoodsSearchActivity.this.refreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A reply for an earlier term than the one now typed is dropped.
                if (!keyword.equals(GoodsSearchActivity.this.keyword)) {
                    return;
                }
                GoodsDto goodsDto = JsonUtils.fromJson(responseString, GoodsDto.class);
                // Only a parsed response with status 200 changes the list. Anything else leaves it
                // as it was, and a load-more steps its page back.
                if (goodsDto != null && goodsDto.status == 200) {
                    if (!GoodsSearchActivity.this.loadingMore) {
                        GoodsSearchActivity.this.goodsList.clear();
                    }
                    if (goodsDto.data != null) {
                        // New rows go after whatever the list still holds, in the order the
                        // response gives them.
                        GoodsSearchActivity.this.goodsList.addAll(goodsDto.data);
                    } else {
                        // A 200 with null data is treated as having no more results, and the
                        // current list is kept. A load-more steps its page back.
                        if (GoodsSearchActivity.this.loadingMore) {
                            GoodsSearchActivity.this.pageNumber = GoodsSearchActivity.this.pageNumber - 1;
                        }
                        GoodsSearchActivity.this.showToast("暂无更多数据");
                    }
                    GoodsSearchActivity.this.adapter.notifyDataSetChanged();
                } else if (GoodsSearchActivity.this.loadingMore) {
                    GoodsSearchActivity.this.pageNumber = GoodsSearchActivity.this.pageNumber - 1;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                GoodsSearchActivity.this.refreshLayout.finishRefresh();
                GoodsSearchActivity.this.refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Removes every space, not just those at the ends, so " fried rice " is searched as
        // "friedrice".
        String name = s.toString().trim().replace(" ", "");
        // Emptying the field clears the shown results without a request, and keyword keeps the
        // previous term.
        if (name.isEmpty()) {
            this.goodsList.clear();
            this.adapter.notifyDataSetChanged();
        } else if (NetworkUtils.isNetworkConnected(this)) {
            this.keyword = name;
            // Each non-empty edit searches its keyword from page 1 into an emptied list.
            this.loadingMore = false;
            this.pageNumber = 1;
            this.goodsList.clear();
            this.adapter.notifyDataSetChanged();
            // Earlier requests are not cancelled by later edits. The keyword check in onSuccess
            // discards replies to older terms.
            searchGoods(this.keyword);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
