/*
 * Read-only account summary; income has no setter and stays 0 if absent.
 */
package com.gardelin.merchant.model;

/**
 * 商户账户
 */
public class ShopAccountModel {
    /**
     * 总收入，单位分
     */
    private int income;

    public int getIncome() {
        return income;
    }
}
