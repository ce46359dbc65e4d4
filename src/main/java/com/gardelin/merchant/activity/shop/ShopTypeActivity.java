/*
 * Lists the shop types and returns the merchant's pick through the application object. The list
 * comes from the network, or from a cached copy when offline. Either way the list is parsed on a
 * background thread, and handler then calls showTypes on the main thread. showTypes keeps only
 * entries whose state is 1. Tapping a row stores that entry with myApplication.setUserData and
 * finishes the activity.
 */
package com.gardelin.merchant.activity.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.adapter.ShopTypeAdapter;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.dto.ShopTypeDto;
import com.gardelin.merchant.request.ShopTypeRequest;
import com.gardelin.merchant.model.ShopType;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ViewUtils;

import java.util.ArrayList;

public class ShopTypeActivity extends BaseActivity implements android.view.View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ListView typeListView;
    private ShopTypeAdapter typeAdapter;
    private StringCallback typeCallback;
    /**
     * The filtered list behind the adapter. A tapped row's position indexes this list, not
     * typeData.data.
     */
    private ArrayList<ShopType> types = new ArrayList<>();

    /**
     * Written on background threads, then read in showTypes after handler delivers the message.
     */
    private ShopTypeDto typeData;
    private ShopTypeRequest typeLoader = new ShopTypeRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_shop_type);
        // Defined before loadTypes runs, because the online path hands it to fetch.
        typeCallback = new StringCallback() {

            @Override
            public void onResult(final String rawJson) {
                // Parsing runs off the main thread, and the result is passed back through handler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        typeData = typeLoader.parseShopType(rawJson);
                        // On a failed parse no message is sent, so the list stays empty and
                        // nothing is shown to the user.
                        if (typeData == null
                                || typeData.data == null) {
                            return;
                        }
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        };
        // Cleared first, like BusiTypeActivity, so backing out hands over no earlier pick.
        myApplication.setUserData(null);
        initViews();
        loadTypes();
    }

    public void loadTypes() {
        // loadTypes is called only from onCreate, so this clear runs before showTypes appends
        // anything.
        types.clear();
        if (NetworkUtils.isNetworkConnected(this)) {
            this.typeLoader.fetch(this, this.typeCallback);
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    typeData = (ShopTypeDto) typeLoader.loadCached();
                    if (typeData == null || typeData.data == null) {
                        return;
                    }
                    handler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    public void initViews() {
        View rootView = this.getWindow().getDecorView();
        titleText = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
        typeListView = ViewUtils.findView(rootView, R.id.lv_shop_type);
        titleText.setText("商家分类");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myApplication.setUserData(types.get(position));
                // 0 is the same value as the default RESULT_CANCELED, so the code alone cannot
                // tell a pick from the title-bar back button. The pick itself is in the user data,
                // which stays null when nothing was picked.
                setResult(0);
                finish();
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     * handleMessage therefore runs on the main thread, and the message's what value is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showTypes();
        }
    };

    public void showTypes() {
        // For example, states [1, 0, 1] keep the first and third entries, which become positions 0
        // and 1.
        for (int i = 0; i < typeData.data.size(); i++) {
            if (typeData.data.get(i).state == 1) {
                types.add(typeData.data.get(i));
            }
        }
        // The first call creates the adapter over types. Later calls only refresh it, because it
        // already holds the same list.
        if (typeAdapter == null) {
            typeAdapter = new ShopTypeAdapter(types);
            typeListView.setAdapter(typeAdapter);
        } else {
            typeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key sets 100 before super closes the screen. The title-bar button
            // finishes without setting any result.
            this.setResult(100);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
