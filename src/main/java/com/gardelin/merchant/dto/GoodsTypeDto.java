/*
 * Reply envelope carrying a list of GoodsType entries as data.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.GoodsType;

import java.util.ArrayList;

public class GoodsTypeDto extends BaseDto {
    public ArrayList<GoodsType> data;
}
