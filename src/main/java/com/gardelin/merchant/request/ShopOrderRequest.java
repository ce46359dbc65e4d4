/*
 * Fetches one page of orders for the list chosen by orderState, which maps to a server state
 * filter in the URL and to its own cache file. Replies are parsed into a ShopOrderDto. State 0
 * asks for server state 10, 1 for 20, 30 and 40 together, 2 for 60, and -1 for 80 and 70.
 */
package com.gardelin.merchant.request;

import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.ShopOrderDto;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.LogUtils;
import com.loopj.android.http.RequestParams;

public class ShopOrderRequest extends BaseRequest {

    public int page = 1;
    public int perPage = 10;
    private int orderState;

    @Override
    public Object parse(String json) {
        return parseOrders(json);
    }

    /**
     * orderState is fixed per instance. Values other than 0, 1, 2 and -1 give a null URL and a
     * null cache key.
     */
    public ShopOrderRequest(int orderState) {
        this.orderState = orderState;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public String getUrl() {
        int shopId = preferences.getInt("shopid", -1);
        String url = null;
        switch (this.orderState) {
            case 0:
                url = AppConfig.serverUrl + "/merchant/orders?state=10";
                break;
            case 1:
                url = AppConfig.serverUrl + "/merchant/orders?state=20,30,40";
                break;
            case 2:
                url = AppConfig.serverUrl + "/merchant/orders?state=60";
                break;
            case -1:
                url = AppConfig.serverUrl + "/merchant/orders?state=80,70";
                break;
        }
        return url;
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("per", perPage);
        return params;
    }

    @Override
    public String getCacheKey() {
        // Each case matches getUrl's, e.g. -1 filters on 80,70 and caches to "OrdersFail". This
        // way no list overwrites another list's saved page.
        String cacheKey = null;
        switch (this.orderState) {
            case 0:
                cacheKey = "OrdersWaiting";
                break;
            case 1:
                cacheKey = "OrdersDone";
                break;
            case 2:
                cacheKey = "OrdersSuccess";
                break;
            case -1:
                cacheKey = "OrdersFail";
                break;
        }
        return cacheKey;
    }

    /**
     * 解析订单
     */
    public ShopOrderDto parseOrders(String json) {
        ShopOrderDto dto = null;
        try {
            // Parse errors are printed and swallowed, leaving null. Only a successful parse logs
            // the JSON, and at info level.
            dto = JsonUtils.fromJson(json, ShopOrderDto.class);
            LogUtils.infoWithTag(ShopOrderRequest.class.getSimpleName(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dto;
    }

}
