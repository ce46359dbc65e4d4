/*
 * Reply envelope carrying a list of ShopType entries as data.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.ShopType;

import java.util.ArrayList;

public class ShopTypeDto extends BaseDto {
    public ArrayList<ShopType> data;
}
