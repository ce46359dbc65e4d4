/*
 * Fetches one page of ladder listings, where ladderState picks both the endpoint query and the
 * cache file, so each state is cached separately. States -2 and -1 select the agent listing with
 * is_join 1 or 0. States 0, 1 and 2 select the merchant listing with the same state number.
 * Replies are parsed into a LaddersDto.
 */
package com.gardelin.merchant.request;

import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.LaddersDto;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.LogUtils;
import com.loopj.android.http.RequestParams;

public class LaddersRequest extends BaseRequest {
    public int page = 1;
    public int perPage = 10;
    private int ladderState;

    @Override
    public Object parse(String json) {
        return parseLadders(json);
    }

    /**
     * The state is fixed for the life of the instance, so a new request object is needed to switch
     * lists.
     */
    public LaddersRequest(int ladderState) {
        this.ladderState = ladderState;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public String getUrl() {
        int shopId = preferences.getInt("shopid", -1);
        String url = null;
        // The filter rides in the URL, while page and per go as form fields. For example, state 1
        // posts page=1 and per=10 to .../ladders/merchant?state=1.
        switch (this.ladderState) {
            case -2:
                url = AppConfig.serverUrl + "/merchant/ladders/agent?is_join=1";
                break;
            case -1:
                url = AppConfig.serverUrl + "/merchant/ladders/agent?is_join=0";
                break;
            case 0:
                url = AppConfig.serverUrl + "/merchant/ladders/merchant?state=0";
                break;
            case 1:
                url = AppConfig.serverUrl + "/merchant/ladders/merchant?state=1";
                break;
            case 2:
                url = AppConfig.serverUrl + "/merchant/ladders/merchant?state=2";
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
        String cacheKey = null;
        // Keys follow getUrl's cases one to one, e.g. -2 reads and writes "Reg_Ladders". A state
        // outside -2..2 yields null.
        switch (this.ladderState) {
            case -2:
                cacheKey = "Reg_Ladders";
                break;
            case -1:
                cacheKey = "Agent_Ladders";
                break;
            case 0:
                cacheKey = "FullCutWaitEffect";
                break;
            case 1:
                cacheKey = "FullCutEffect";
                break;
            case 2:
                cacheKey = "FullCutDone";
        }
        return cacheKey;
    }

    /**
     * 解析满减
     */
    public LaddersDto parseLadders(String json) {
        LaddersDto dto = null;
        try {
            // Parse exceptions are printed and swallowed, so callers get null instead of an
            // exception. The raw JSON is logged only after a successful parse.
            dto = JsonUtils.fromJson(json, LaddersDto.class);
            LogUtils.errorWithTag(LaddersRequest.class.getSimpleName(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dto;
    }

}
