/*
 * Posts an empty form to the merchant endpoint and parses the reply into a ShopDto, whose data is
 * LoginData. The last reply is cached under "shopdetail".
 */
package com.gardelin.merchant.request;

import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.ShopDto;
import com.gardelin.merchant.util.JsonUtils;
import com.loopj.android.http.RequestParams;

public class ShopRequest extends BaseRequest {

    @Override
    public Object parse(String json) {
        return parseShop(json);
    }


    @Override
    public String getUrl() {
        return AppConfig.serverUrl + "/merchant/merchant";
    }

    @Override
    public RequestParams buildParams() {
        return new RequestParams();
    }

    @Override
    public String getCacheKey() {
        return "shopdetail";
    }

    /**
     * Unlike the ladder and order requests, this does not catch parse exceptions.
     */
    public ShopDto parseShop(String json) {
        return JsonUtils.fromJson(json, ShopDto.class);
    }

}
