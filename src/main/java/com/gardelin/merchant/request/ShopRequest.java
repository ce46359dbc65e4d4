package com.gardelin.merchant.request;

import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.ShopDto;
import com.gardelin.merchant.util.JsonUtils;
import com.loopj.android.http.RequestParams;

/**
 * Fetches merchant details and parses them into a ShopDto.
 */
public class ShopRequest extends BaseRequest {

    @Override
    public Object parse(String obj) {
        return parseShop(obj);
    }


    @Override
    public String getUrl() {
        return AppConfig.serverUrl + "/merchant/merchant";
    }

    /**
     * This endpoint takes no parameters.
     */
    @Override
    public RequestParams buildParams() {
        RequestParams params = new RequestParams();
        return params;
    }

    @Override
    public String getCacheKey() {
        // Cached as the file "shopdetail" under shopDataDir.
        return "shopdetail";
    }

    public ShopDto parseShop(String json) {
        return JsonUtils.fromJson(json, ShopDto.class);
    }

}
