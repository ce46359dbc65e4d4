/*
 * Public-field record; amount is text, while the two counts are ints.
 */
package com.gardelin.merchant.model;

/**
 * 今日统计：订单数、金额、新增用户
 */
public class StatisticsData {
    public int orderCount;
    public String amount;
    public int adduser;
}
