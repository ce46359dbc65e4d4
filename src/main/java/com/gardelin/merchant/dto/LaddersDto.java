/*
 * Reply envelope carrying a list of Ladders entries as data.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.Ladders;

import java.util.ArrayList;

public class LaddersDto extends BaseDto {
    public ArrayList<Ladders> data;
}
