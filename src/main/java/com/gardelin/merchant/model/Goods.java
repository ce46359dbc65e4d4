/*
 * A read-only, Serializable goods record. GoodsAddActivity receives it whole in an Intent extra to
 * prefill the edit form. Its fields are filled only by deserialization.
 */
package com.gardelin.merchant.model;

import java.io.Serializable;

/**
 * 菜品
 */
public class Goods implements Serializable {
    private int id;
    private String name;
    /**
     * 0 上架，其他为下架
     */
    private int state;
    /**
     * 单价，单位分
     */
    private int price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public int getPrice() {
        return price;
    }
}
