/*
 * Single-method callback that receives a parsed reply as its BaseDto envelope.
 */
package com.gardelin.merchant.listener;

import com.gardelin.merchant.dto.BaseDto;

public interface DataCallback {
    void onResult(BaseDto dto);
}
