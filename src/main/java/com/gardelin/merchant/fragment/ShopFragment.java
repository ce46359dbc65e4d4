/*
 * Shows a menu of shop settings in which most rows open a management activity. The shop-state and
 * is_wechat rows only display open or closed icons. refreshData fetches the shop through
 * ShopRequest and sets those icons from the config's state and is_wechat values. onActivityResult
 * reruns it after any started activity returns, so the icons follow edits made there. initViews
 * must run before refreshData, because the fetch callback touches the icon views.
 */
package com.gardelin.merchant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.goods.GoodsManageActivity;
import com.gardelin.merchant.activity.goodstype.GoodsTypeManageActivity;
import com.gardelin.merchant.activity.shop.ShopAccountActivity;
import com.gardelin.merchant.activity.shop.ShopActionActivity;
import com.gardelin.merchant.activity.shop.ShopManageActivity;
import com.gardelin.merchant.fragment.base.BaseFragment;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.dto.ShopDto;
import com.gardelin.merchant.request.ShopRequest;
import com.gardelin.merchant.widget.ItemView;

public class ShopFragment extends BaseFragment implements View.OnClickListener {

    private ItemView shopActionItem;
    private ItemView goodsTypeItem;
    private ItemView goodsManageItem;
    private ItemView shopManageItem;
    private ItemView shopStateItem;
    private ItemView weixinStateItem;
    private ItemView accountManageItem;
    private ImageView weixinOpenIcon;
    private ImageView weixinCloseIcon;

    private ImageView shopCloseIcon;
    private ImageView shopOpenIcon;
    /**
     * A single ShopRequest is used both to fetch the shop and to parse the reply.
     */
    ShopRequest shopRequest = new ShopRequest();

    private View rootView;

    /**
     * A value of 1 means open or on, and any other value shows the closed icon; the default 0
     * matches the closed icons made visible in initViews.
     */
    private int shopStatus = 0;
    private int weixinStatus = 0;

    String shopName = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shop, null, false);

        initViews();

        return rootView;
    }

    public void initViews() {
        goodsTypeItem = (ItemView) rootView.findViewById(R.id.item_goods_type);
        goodsManageItem = (ItemView) rootView.findViewById(R.id.item_goods_manage);
        shopManageItem = (ItemView) rootView.findViewById(R.id.item_shop_manage);
        shopStateItem = (ItemView) rootView.findViewById(R.id.item_shop_state);
        weixinStateItem = (ItemView) rootView.findViewById(R.id.item_isWeixin);
        accountManageItem = (ItemView) rootView.findViewById(R.id.item_account_manage);
        // The iv_go arrow is shown only on rows that navigate; the two state rows do not get one.
        accountManageItem.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);
        shopActionItem = (ItemView) rootView.findViewById(R.id.item_shop_action);
        shopActionItem.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);

        goodsTypeItem.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);
        goodsManageItem.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);
        shopManageItem.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);

        shopOpenIcon = (ImageView) shopStateItem.findViewById(R.id.iv_open);
        shopCloseIcon = (ImageView) shopStateItem.findViewById(R.id.iv_close);
        weixinOpenIcon = (ImageView) weixinStateItem.findViewById(R.id.iv_open);
        weixinCloseIcon = (ImageView) weixinStateItem.findViewById(R.id.iv_close);

        // Both state rows show closed until refreshData's reply arrives.
        shopCloseIcon.setVisibility(View.VISIBLE);
        weixinCloseIcon.setVisibility(View.VISIBLE);


        goodsTypeItem.setOnClickListener(this);
        goodsManageItem.setOnClickListener(this);
        shopManageItem.setOnClickListener(this);
        shopStateItem.setOnClickListener(this);
        weixinStateItem.setOnClickListener(this);
        accountManageItem.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so these calls must come after it; swapped,
        // the state rows would stay clickable. onClick has no case for them anyway.
        shopStateItem.setClickable(false);
        weixinStateItem.setClickable(false);
        shopActionItem.setOnClickListener(this);
    }


    @Override
    public void refreshData() {
        shopRequest.fetch(getActivity(), new StringCallback() {
            @Override
            public void onResult(String result) {
                ShopDto shop = shopRequest.parseShop(result);
                // A missing shop, data or config leaves the icons as they were.
                if (shop == null || shop.data == null || shop.data.getConfig() == null) {
                    return;
                }
                shopStatus = shop.data.getConfig().getState();
                weixinStatus = shop.data.getConfig().getIs_wechat();
                // For example, state 1 shows the open icon and hides the closed one, while state 0
                // or 2 does the reverse; each flag keeps exactly one of its two icons visible.
                shopOpenIcon.setVisibility(shopStatus == 1 ? View.VISIBLE : View.GONE);
                shopCloseIcon.setVisibility(shopStatus == 1 ? View.GONE : View.VISIBLE);
                weixinOpenIcon.setVisibility(weixinStatus == 1 ? View.VISIBLE : View.GONE);
                weixinCloseIcon.setVisibility(weixinStatus == 1 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.item_goods_type:
                startActivity(new Intent(getActivity(), GoodsTypeManageActivity.class));
                break;

            case R.id.item_goods_manage:
                startActivity(new Intent(getActivity(), GoodsManageActivity.class));
                break;

            case R.id.item_shop_manage:
                // These three screens start with request 0, and the result is only used to trigger
                // a refresh.
                startActivityForResult(new Intent(getActivity(), ShopManageActivity.class),0);
                break;
            case R.id.item_account_manage:
                startActivityForResult(new Intent(getActivity(), ShopAccountActivity.class),0);
                break;
            case R.id.item_shop_action:
                startActivityForResult(new Intent(getActivity(), ShopActionActivity.class),0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on every result, whatever the request code or result code, including a cancel.
        refreshData();
    }
}
