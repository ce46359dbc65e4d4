/*
 * Lists the shop's goods categories with pull-to-refresh and load-more paging, and returns the one
 * tapped. loadData fetches the current page through GoodsTypeRequest when online, or reads its
 * cached copy when offline. Either path stores the reply in typeDto and sends an empty message to
 * handler. The handler then runs updateList, which copies the entries not marked deleted into
 * goodsTypes and refreshes the adapter. pageNo and loadingMore decide whether a reply replaces the
 * list or is appended to it.
 */
package com.gardelin.merchant.activity.goodstype;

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
import com.gardelin.merchant.adapter.GoodsTypeAdapter;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.dto.GoodsTypeDto;
import com.gardelin.merchant.request.GoodsTypeRequest;
import com.gardelin.merchant.model.GoodsType;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ViewUtils;

import java.util.ArrayList;

/**
 * Lets the user pick one category. The pick is handed back through myApplication.setUserData,
 * not the result Intent, so the caller reads it after RESULT_OK.
 */
public class GoodsTypeChooseActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backView;
	private TextView titleView;
	private ListView listView;
	/**
	 * Backs the adapter directly, so each change must be followed by notifyDataSetChanged, and
	 * list positions index straight into it.
	 */
	private ArrayList<GoodsType> goodsTypes = new ArrayList<GoodsType>();
	private GoodsTypeAdapter adapter;

	/**
	 * Keeps the page number between calls; setPage must run before loadData for the right page to
	 * be fetched.
	 */
	GoodsTypeRequest typeRequest = new GoodsTypeRequest();
	/**
	 * Last parsed or cached reply, written by dataCallback or loadData and read later by
	 * updateList.
	 */
	private GoodsTypeDto typeDto;
	private StringCallback dataCallback;

	/**
	 * True while the pending load is a next page, so updateList appends rather than replaces;
	 * pull-to-refresh sets it back to false.
	 */
	private boolean loadingMore = false;
	private int pageNo = 1;
	private MaterialRefreshLayout refreshLayout;

	/**
	 * The message carries no data; any message simply triggers updateList on the thread that owns
	 * this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateList();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goods_classic);
		dataCallback = new StringCallback() {
			@Override
			public void onResult(final String json) {
				typeDto = typeRequest.parseGoodsTypes(json);
				// A 404 also refreshes the list. A reply that fails to parse or has any other
				// status only finishes the refresh spinners.
				if (typeDto != null && (404 == typeDto.status || 200 == typeDto.status)) {
					handler.sendEmptyMessage(0);
				} else {
					refreshLayout.finishRefresh();
					refreshLayout.finishRefreshLoadMore();
				}
			}
		};
		// Clears any earlier pick, so a caller never reads a stale category when the user leaves
		// without choosing.
		myApplication.setUserData(null);
		initViews();
		loadData();
	}

	public void loadData() {
		// Online, the spinners stay until dataCallback handles the reply.
		if (NetworkUtils.isNetworkConnected(this)) {
			typeRequest.fetch(this, dataCallback);
		} else {
			// 读取缓存数据
			typeDto = (GoodsTypeDto) typeRequest.loadCached();
			// Offline, the cached copy is shown only if it holds data. Otherwise the current list
			// stays and the refresh spinners are finished.
			if (typeDto != null && typeDto.data != null) {
				handler.sendEmptyMessage(0);
			} else {
				refreshLayout.finishRefresh();
				refreshLayout.finishRefreshLoadMore();
			}
		}
	}

	public void initViews() {
		View view = this.getWindow().getDecorView();
		titleView = ViewUtils.findView(view, R.id.tv_titleBar_name);
		backView = ViewUtils.findView(view, R.id.iv_btn_back);
		listView = ViewUtils.findView(view, R.id.lv_goods_type);

		titleView.setText("选择菜品分类");
		backView.setVisibility(View.VISIBLE);

		backView.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into goodsTypes because the adapter was built on this
				// same list.
				myApplication.setUserData(goodsTypes.get(position));
				setResult(RESULT_OK);
				finish();
			}

		});

		adapter = new GoodsTypeAdapter(goodsTypes);
		listView.setAdapter(adapter);

		refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setLoadMore(true);
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// Empties the list at once, so it shows blank until page 1 arrives.
				loadingMore = false;
				// 重新加清空加载的所有数据
				goodsTypes.clear();
				adapter.notifyDataSetChanged();
				pageNo = 1;
				typeRequest.setPage(pageNo);
				loadData();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				super.onRefreshLoadMore(materialRefreshLayout);
				if (NetworkUtils
						.isNetworkConnected(GoodsTypeChooseActivity.this
								.getApplicationContext())) {
					// Example: with page 1 shown, pageNo becomes 2 and loadingMore true, so page
					// 2's entries are added after page 1's. Offline, the page number does not
					// move.
					loadingMore = true;
					pageNo++;
					typeRequest.setPage(pageNo);
					loadData();
					refreshLayout.finishRefresh();
					refreshLayout.finishRefreshLoadMore();
				} else {
					refreshLayout.finishRefresh();
					refreshLayout.finishRefreshLoadMore();
				}
			}
		});
	}

	/**
	 * 更新分类列表显示，只保留未删除的分类
	 */
	public void updateList() {
		// Example: on a refresh a page of 10 entries with 3 marked deleted leaves 7 in the list;
		// on a load-more those 7 are added to the entries already shown.
		if (!loadingMore) {
			goodsTypes.clear();
		}

		// A reply without data, such as a 404, leaves the list empty after a refresh.
		if (typeDto.data != null) {
			for (int i = 0; i < typeDto.data.size(); i++) {
				if (typeDto.data.get(i).getIs_delete() == 0) {
					goodsTypes.add(typeDto.data.get(i));
				}
			}

		}

		refreshLayout.finishRefresh();
		refreshLayout.finishRefreshLoadMore();

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back does not call setResult, so the caller gets RESULT_CANCELED and user data stays
		// null.
		case R.id.iv_btn_back:
			finish();
			break;
		default:
			break;
		}

	}
}
