/*
 * Requests shop types for the stored shop and parses the reply, cached under "shoptype", into a
 * ShopTypeDto.
 */
package com.gardelin.merchant.request;

import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.ShopTypeDto;
import com.gardelin.merchant.util.JsonUtils;
import com.loopj.android.http.RequestParams;

/**
 * 商户类型请求
 */
public class ShopTypeRequest extends BaseRequest {

    @Override
    public Object parse(String json) {
        return parseShopType(json);
    }

    @Override
    public String getUrl() {
        return AppConfig.serverUrl + "/merchant/shoptypes";
    }

    @Override
    public RequestParams buildParams() {
        RequestParams params = new RequestParams();
        // Reads the shop id saved in the "merchant" preferences. When none is saved, both form
        // fields are sent as -1.
        int shopId = preferences.getInt("shopid", -1);
        params.put("shopid", shopId);
        params.put("shoptypeid", shopId);
        return params;
    }

    @Override
    public String getCacheKey() {
        return "shoptype";
    }

    /**
     * 解析商户类型数据
     */
    public ShopTypeDto parseShopType(String json) {
        // JSON errors are not caught here and reach the caller of parse.
        return JsonUtils.fromJson(json, ShopTypeDto.class);
    }

}
