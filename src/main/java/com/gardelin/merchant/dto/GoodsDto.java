/*
 * Reply envelope carrying a list of Goods in its data field.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.Goods;

import java.util.ArrayList;

public class GoodsDto extends BaseDto {
    public ArrayList<Goods> data;
}
