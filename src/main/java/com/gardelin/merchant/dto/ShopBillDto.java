/*
 * Reply envelope carrying a list of ShopBillModel entries as data.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.ShopBillModel;

import java.util.ArrayList;

public class ShopBillDto extends BaseDto {
    public ArrayList<ShopBillModel> data;
}
