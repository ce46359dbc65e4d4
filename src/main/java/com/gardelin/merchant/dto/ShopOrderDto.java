/*
 * Reply envelope carrying a list of ShopOrder entries as data.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.ShopOrder;

import java.util.ArrayList;

public class ShopOrderDto extends BaseDto {
    public ArrayList<ShopOrder> data;
}
