/*
 * Posts an empty form to the business-type endpoint and parses the reply, cached under "busitype",
 * into a BusiTypeDto.
 */
package com.gardelin.merchant.request;

import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.BusiTypeDto;
import com.gardelin.merchant.util.JsonUtils;
import com.loopj.android.http.RequestParams;

public class BusiTypeRequest extends BaseRequest {

    /**
     * BaseRequest is used raw, so this returns Object, and callers cast it to BusiTypeDto.
     */
    @Override
    public Object parse(String json) {
        return parseBusiType(json);
    }

    @Override
    public String getUrl() {
        return AppConfig.serverUrl + "/merchant/busitypes";
    }

    @Override
    public RequestParams buildParams() {
        return new RequestParams();
    }

    @Override
    public String getCacheKey() {
        return "busitype";
    }


    /**
     * 解析商户行业类型数据
     */
    public BusiTypeDto parseBusiType(String json) {
        return JsonUtils.fromJson(json, BusiTypeDto.class);
    }
}
