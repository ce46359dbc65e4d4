/*
 * Serializable reply envelope carrying one ShopDetail as its data.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.ShopDetail;

import java.io.Serializable;

public class ShopDetailDto extends BaseDto implements Serializable {
    public ShopDetail data;
}
