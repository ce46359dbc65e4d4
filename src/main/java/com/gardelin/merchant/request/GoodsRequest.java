/*
 * Fetches one page of the merchant's goods list, sending page and per as form fields. The reply,
 * cached under "shopgoods", is parsed into a GoodsDto.
 */
package com.gardelin.merchant.request;

import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.GoodsDto;
import com.gardelin.merchant.util.JsonUtils;
import com.loopj.android.http.RequestParams;

/**
 * 商品数据请求
 */
public class GoodsRequest extends BaseRequest {
    /**
     * Starts at 1 and is read by buildParams when fetch runs, so setPage must come first. All
     * pages share one cache file, so loadCached returns whichever page was fetched last.
     */
    public int page = 1;
    public int perPage = 10;

    @Override
    public Object parse(String json) {
        return parseGoods(json);
    }

    public void setPage(int page) {
        this.page = page;
    }


    @Override
    public String getUrl() {
        return AppConfig.serverUrl + "/merchant/foods";
    }

    @Override
    public RequestParams buildParams() {
        int shopId = preferences.getInt("shopid", -1);
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("per", perPage);
        return params;
    }


    @Override
    public String getCacheKey() {
        return "shopgoods";
    }


    /**
     * 解析商品列表
     */
    public GoodsDto parseGoods(String json) {
        return JsonUtils.fromJson(json, GoodsDto.class);
    }
}
