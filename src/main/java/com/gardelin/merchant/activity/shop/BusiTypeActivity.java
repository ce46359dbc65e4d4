/*
 * Lists industry categories and returns the one the user picks. The data comes from the network
 * when the device is connected and from a cached copy otherwise. Either way it is parsed off the
 * main thread, and the handler then runs updateList on the main thread. A tap stores the pick in
 * the shared application data, sets result code 1 and closes. onCreate clears that shared slot
 * first, so backing out leaves it null.
 */
package com.gardelin.merchant.activity.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.adapter.BusiTypeAdapter;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.dto.BusiTypeDto;
import com.gardelin.merchant.request.BusiTypeRequest;
import com.gardelin.merchant.model.BusiType;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ViewUtils;

import java.util.ArrayList;

public class BusiTypeActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView ;
	private ImageView backButton ;
	private ListView listView ;
	private BusiTypeAdapter adapter ;
	/**
	 * 行业分类数据源
	 */
	private ArrayList<BusiType> busiTypes = new ArrayList<BusiType>() ;
	private BusiTypeDto busiTypeDto ;
	private StringCallback typeCallback ;
	private BusiTypeRequest busiTypeRequest ;

	/**
	 * Created with the activity, so it is tied to the main thread's looper. Messages from the
	 * worker threads land here, and their code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateList() ;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shop_type);
		//解析服务器返回的行业分类数据
		typeCallback = new StringCallback() {
			@Override
			public void onResult(final String result) {
				new Thread(new Runnable() {
					public void run() {
						busiTypeDto = busiTypeRequest.parseBusiType(result) ;
						// No message is sent when parsing fails or data is missing, so the list
						// stays empty.
						if(busiTypeDto != null &&  busiTypeDto.data != null) {
							handler.sendEmptyMessage(0) ;
						}
					}
				}).start();
			}
		};
		
		myApplication.setUserData(null); 
		initViews() ;
		loadBusiTypes();
	}
	
	public void loadBusiTypes() {
		// Cleared first so that a repeated load does not append the same categories twice.
		busiTypes.clear() ;
		busiTypeRequest = new BusiTypeRequest();
		if(NetworkUtils.isNetworkConnected(this)) {
			busiTypeRequest.fetch(this, typeCallback);
		} else {
			new Thread(new Runnable() {
				public void run() {
					busiTypeDto = (BusiTypeDto) busiTypeRequest.loadCached() ;
					if(busiTypeDto != null &&  busiTypeDto.data != null) {
						handler.sendEmptyMessage(0) ;
					}
				}
			}).start();
		}
	}
	
	public void initViews() {
		View decorView = getWindow().getDecorView() ;
		titleView = ViewUtils.findView(decorView, R.id.tv_titleBar_name);
		backButton = ViewUtils.findView(decorView, R.id.iv_btn_back) ;
		listView = ViewUtils.findView(decorView, R.id.lv_shop_type) ;
		titleView.setText("行业分类");
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes busiTypes, which holds only state 1 entries: the same list the
				// adapter shows.
				myApplication.setUserData(busiTypes.get(position));
				setResult(1) ;
				finish();
			}
		});
	}

	public void updateList() {
		
		// Only entries with state 1 are kept: for data whose states are 1, 0, 1, the list gets the
		// first and third entries.
		if(busiTypeDto.data.size() > 0) {
			for(int i = 0 ; i < busiTypeDto.data.size() ; i ++) {
				if(busiTypeDto.data.get(i).state == 1)
					busiTypes.add(busiTypeDto.data.get(i)) ;
			}
		}
		
		// The adapter is built on the first update, and later updates only notify it.
		if (adapter == null) {
			adapter = new BusiTypeAdapter(busiTypes) ;
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged() ;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

}
