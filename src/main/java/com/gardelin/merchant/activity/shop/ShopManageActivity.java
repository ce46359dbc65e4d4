/*
 * Shows the shop management menu and opens the screen for each part of the shop's data. onCreate
 * looks up the views, then loadShop fetches the shop record from the network, or reads a cached
 * copy on a background thread when offline. The record lands in shopData, and the online callback
 * also fills the shared Address. onClick only opens a child screen once shopData and its data are
 * present. Returning from any child screen calls loadShop again, so each edit made there is
 * reloaded.
 */
package com.gardelin.merchant.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.activity.deliveryfee.DeliveryFeeActivity;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.ShopDto;
import com.gardelin.merchant.request.ShopRequest;
import com.gardelin.merchant.model.Address;
import com.gardelin.merchant.model.LoginData;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.gardelin.merchant.widget.ItemView;
import com.gardelin.merchant.widget.ReboundScrollView;

public class ShopManageActivity extends BaseActivity implements android.view.View.OnClickListener {

    private ImageView backButton;
    private TextView titleText, addressText;
    private ReboundScrollView scrollView;
    /**
     * Assigned in the instance initializer at the bottom of the class. That runs while the
     * activity is being constructed, so the callback already exists when onCreate calls loadShop.
     */
    private StringCallback loadCallback;

    private ShopRequest shopLoader = new ShopRequest();

    private ItemView shopDetailItem, busiDetailItem, shopNoticeItem, shopImgItem,
            deliveryFeeItem;
    /**
     * Set to null at the start of every load. Until a load fills it, onClick shows an error toast
     * instead of opening a child screen.
     */
    private ShopDto shopData;
    private LinearLayout merchantAddressLayout;
    /**
     * Created empty in initViews and filled only by the online callback. The object is reused
     * across loads, so an offline reload leaves whatever an earlier online load put there.
     */
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which finds every view through the window's decor view.
        this.setContentView(R.layout.layout_manage_shop);
        initViews();
        loadShop();
    }

    /**
     * 数据加载
     */

    public void loadShop() {
        showProgress();
        progressDialog.setCanceledOnTouchOutside(false);
        // Clearing here means a tap during a reload hits the error toast rather than handing stale
        // data to a child screen.
        shopData = null;
        if (NetworkUtils.isNetworkConnected(this)) {
            this.shopLoader.fetch(this, this.loadCallback);
        } else {
            // The cache read runs off the main thread, and only the view changes go back through
            // runOnUiThread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // This path fills neither addressText nor address, so the address screen gets
                    // the Address as it last stood.
                    shopData = (ShopDto) shopLoader.loadCached();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The menu is shown even when the cache returned null. Taps then reach
                            // the error toast in onClick.
                            scrollView.setVisibility(View.VISIBLE);
                            hideProgress();
                        }
                    });
                }
            }).start();
        }
    }

    public void initViews() {
        address = new Address();
        View rootView = this.getWindow().getDecorView();
        titleText = ViewUtils.findView(rootView,
                R.id.tv_titleBar_name);
        scrollView = ViewUtils.findView(rootView, R.id.sv_container);
        // Kept hidden until a load completes, so no row can be tapped before data arrives. The
        // online callback never shows it after a failed parse.
        scrollView.setVisibility(View.GONE);
        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
        deliveryFeeItem = ViewUtils.findView(rootView, R.id.item_delivery_fee);
        merchantAddressLayout = ViewUtils.findView(rootView, R.id.ll_address_merchant);
        addressText = ViewUtils.findView(rootView, R.id.item_shop_address);

        shopDetailItem = ViewUtils.findView(rootView, R.id.item_shop_detail);
        busiDetailItem = ViewUtils.findView(rootView, R.id.item_busi_detail);
        shopNoticeItem = ViewUtils.findView(rootView, R.id.item_shop_notice);
        shopImgItem = ViewUtils.findView(rootView, R.id.item_shop_img);
        // Each ItemView holds an iv_go arrow, which is made visible here on the rows that open
        // another screen.
        shopDetailItem.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);
        busiDetailItem.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);
        shopNoticeItem.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);
        shopImgItem.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);

        titleText.setText("商家管理");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        shopDetailItem.setOnClickListener(this);
        busiDetailItem.setOnClickListener(this);
        shopNoticeItem.setOnClickListener(this);
        shopImgItem.setOnClickListener(this);

        deliveryFeeItem.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);
        deliveryFeeItem.setOnClickListener(this);
        merchantAddressLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button finishes whatever the load left. shopData is null while a load is in
        // flight or after a failed parse.
        if (v.getId() == R.id.iv_btn_back) {
            this.finish();
        } else if (shopData == null) {
            showErrorToast();
        } else {
            if (shopData.data == null) {
                myApplication.onShopDataMissing();
                return;
            }
            // The tapped row is disabled while the intent is built and enabled again right after
            // startActivityForResult returns.
            v.setClickable(false);
            Intent intent;
            Bundle bundle;
            // The four shop screens get the record under "shopDetailBean", the delivery fee screen
            // under "detailBean", and the address screen gets the Address under
            // AppConfig.paramKey. Each receiver must read the same key; ShopNoticeActivity, for
            // example, reads "shopDetailBean".
            switch (v.getId()) {
                case R.id.item_shop_detail:
                    intent = new Intent(this, ShopDetailActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("shopDetailBean", shopData);
                    intent.putExtras(bundle);
                    // Every child screen uses request code 0. onActivityResult does not look at
                    // it.
                    startActivityForResult(intent, 0);
                    v.setClickable(true);
                    break;
                case R.id.item_busi_detail:
                    intent = new Intent(this, ShopBusiActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("shopDetailBean", shopData);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    v.setClickable(true);
                    break;
                case R.id.item_shop_notice:
                    intent = new Intent(this, ShopNoticeActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("shopDetailBean", shopData);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    v.setClickable(true);
                    break;
                case R.id.item_shop_img:
                    intent = new Intent(this, ShopImgActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("shopDetailBean", shopData);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    v.setClickable(true);
                    break;
                case R.id.item_delivery_fee:
                    intent = new Intent(this, DeliveryFeeActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("detailBean", shopData);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    v.setClickable(true);
                    break;
                case R.id.ll_address_merchant:
                    intent = new Intent(this, MerchantAdrressActivity.class);
                    intent.putExtra(AppConfig.paramKey, address);
                    startActivityForResult(intent, 0);
                    v.setClickable(true);
                    break;
                case R.id.iv_btn_back:
                    this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on every return, whatever the codes are. For example, ShopNoticeActivity
        // finishes after a 200 response, and the new notice is fetched here.
        loadShop();
    }

    {
        loadCallback = new StringCallback() {

            @Override
            public void onResult(final String rawJson) {
                // The UI updates are posted to the main thread, whichever thread delivers
                // onResult.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The progress dialog is hidden before parsing, so a failed parse does not
                        // leave it on screen.
                        hideProgress();
                        shopData = shopLoader.parseShop(rawJson);
                        // On failure the menu stays hidden. shopData can still be non-null with
                        // null data, and then taps call onShopDataMissing.
                        if (shopData == null || shopData.data == null) {
                            return;
                        }
                        LoginData merchantData = shopData.data;
                        addressText.setVisibility(View.VISIBLE);
                        // Shows the map address and the detail address joined by a single space.
                        addressText.setText(merchantData.getAddress_amap() + ' ' + merchantData.getAddress());
                        address.setCounty(merchantData.getCounty());
                        address.setAddress_map(merchantData.getAddress_amap());
                        address.setCity(merchantData.getCity());
                        // Double.parseDouble throws on a null or non-numeric latitude or
                        // longitude; parsing stops there, what is not parsed stays as it was, and
                        // the remaining address fields are still set and the content is shown.
                        try {
                            address.setLat(Double.parseDouble(merchantData.getLat()));
                            address.setLng(Double.parseDouble(merchantData.getLng()));
                        } catch (NullPointerException | NumberFormatException e) {
                        }
                        address.setAddress_detail(merchantData.getAddress());
                        address.setProvince(merchantData.getProvince());
                        scrollView.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
    }
}
