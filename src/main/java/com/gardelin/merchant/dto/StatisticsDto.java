/*
 * Reply envelope carrying one StatisticsData object as its data.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.StatisticsData;

public class StatisticsDto extends BaseDto {
    public StatisticsData data;
}
