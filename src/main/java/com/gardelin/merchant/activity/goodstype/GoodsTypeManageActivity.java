/*
 * Manages goods categories: it lists them with the same paging and deleted-entry filtering as the
 * choose screen. A tapped entry opens ModifyGoodsTypeActivity, and the add button opens
 * AddGoodsTypeActivity. When either returns RESULT_OK the list reloads from page 1. Reply parsing
 * and cache reads run on a new thread, and results reach updateList through handler. The paths
 * that only stop the spinners switch to the UI thread with runOnUiThread before touching
 * refreshLayout, because views may only be changed on the main thread.
 */
package com.gardelin.merchant.activity.goodstype;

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
import com.gardelin.merchant.adapter.GoodsTypeAdapter;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.dto.GoodsTypeDto;
import com.gardelin.merchant.request.GoodsTypeRequest;
import com.gardelin.merchant.model.GoodsType;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ViewUtils;

import java.util.ArrayList;

public class GoodsTypeManageActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backView;
	private TextView titleView;
	private ListView listView;
	private TextView addButton;
	private GoodsTypeAdapter adapter;
	private MaterialRefreshLayout refreshLayout;

	/**
	 * True while the pending load is a next page; updateList then appends instead of clearing.
	 */
	private boolean loadingMore = false;
	private int pageNo = 1;
	/**
	 * The same list object is given to the adapter, so each change here needs
	 * notifyDataSetChanged, and taps index into it.
	 */
	ArrayList<GoodsType> goodsTypes = new ArrayList<GoodsType>();

	/**
	 * Carries results from the worker threads to the main thread, where updateList may touch the
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateList();
		};
	};

	GoodsTypeRequest typeRequest = new GoodsTypeRequest();
	/**
	 * The worker thread writes this before it sends the handler message, and updateList reads it
	 * when that message runs.
	 */
	private GoodsTypeDto typeDto;
	private StringCallback dataCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goods_classic);
		dataCallback = new StringCallback() {
			@Override
			public void onResult(final String json) {
				// Each reply is parsed on a fresh thread, one thread per reply.
				new Thread(new Runnable() {
					@Override
					public void run() {
						typeDto = typeRequest.parseGoodsTypes(json);
						// A 404 also refreshes the list. A reply that fails to parse or has any
						// other status only finishes the refresh spinners, on the main thread.
						if (typeDto != null && (404 == typeDto.status || 200 == typeDto.status)) {
							handler.sendEmptyMessage(0);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshLayout.finishRefresh();
									refreshLayout.finishRefreshLoadMore();
								}
							});
						}
					}
				}).start();
			}
		};
		initViews();
		loadData();
	}

	public void loadData() {
		if (NetworkUtils.isNetworkConnected(this)) {
			// Online, the spinners are stopped later, in dataCallback or in updateList.
			typeRequest.fetch(this, dataCallback);
		} else {
			// 读取缓存数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					typeDto = (GoodsTypeDto) typeRequest.loadCached();
					// Cached data is shown only if present; otherwise the current list stays and
					// the spinners stop.
					if (typeDto != null && typeDto.data != null) {
						handler.sendEmptyMessage(0);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshLayout.finishRefresh();
								refreshLayout.finishRefreshLoadMore();
							}
						});
					}
				}
			}).start();
		}
	}

	public void initViews() {
		View view = this.getWindow().getDecorView();
		titleView = ViewUtils.findView(view, R.id.tv_titleBar_name);
		addButton = ViewUtils.findView(view, R.id.tv_goods_submit);
		backView = ViewUtils.findView(view, R.id.iv_btn_back);
		listView = ViewUtils.findView(view, R.id.lv_goods_type);

		addButton.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);

		backView.setOnClickListener(this);
		addButton.setOnClickListener(this);
		titleView.setText("菜品分类管理");
		addButton.setText("新增");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GoodsTypeManageActivity.this,
						ModifyGoodsTypeActivity.class);
				// ModifyGoodsTypeActivity reads these extras as typeName and typeId, and uses -100
				// if the id is missing.
				intent.putExtra("typeName", goodsTypes.get(position).getName());
				intent.putExtra("typeId", goodsTypes.get(position).getId());
				// onActivityResult ignores the request code, so this code 200 and the add screen's
				// code 0 are handled alike.
				startActivityForResult(intent, 200);
			}

		});

		adapter = new GoodsTypeAdapter(goodsTypes);
		listView.setAdapter(adapter);
		refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setLoadMore(true);
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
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
						.isNetworkConnected(GoodsTypeManageActivity.this)) {
					// Example: pageNo goes from 1 to 2 and the reply is appended to the list.
					// Offline, only the spinners stop.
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
		// Example: a refresh whose page has 10 entries, 2 of them marked deleted, shows 8; a
		// load-more adds its kept entries to the end.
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
		case R.id.iv_btn_back:
			finish();
			break;
		case R.id.tv_goods_submit:
			// Request code 0 is not checked; only the result code matters on return.
			Intent submitIntent = new Intent(this, AddGoodsTypeActivity.class);
			startActivityForResult(submitIntent, 0);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the add or edit screen, for a save or a delete, runs the same reset as
		// pull-to-refresh: the list is cleared, the page is set to 1 and the data reloads. A
		// cancel or a failed request leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			loadingMore = false;
			// 重新加清空加载的所有数据
			goodsTypes.clear();
			adapter.notifyDataSetChanged();
			pageNo = 1;
			typeRequest.setPage(pageNo);
			loadData();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
