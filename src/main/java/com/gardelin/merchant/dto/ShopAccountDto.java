/*
 * Reply envelope carrying a single ShopAccountModel as its data.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.ShopAccountModel;

public class ShopAccountDto extends BaseDto {
    public ShopAccountModel data;
}
