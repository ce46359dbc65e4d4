/*
 * Plain public-field record with no methods; fields are read and written directly.
 */
package com.gardelin.merchant.model;

/**
 * 商户类型，state 为 1 时可选
 */
public class ShopType {
    public int shoptypeId;
    public String shopname;
    public int state;
}
