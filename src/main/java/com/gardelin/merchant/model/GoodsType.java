/*
 * A read-only category record. It is not Serializable, and GoodsAddActivity receives it from the
 * application object rather than from an Intent extra.
 */
package com.gardelin.merchant.model;

/**
 * 菜品分类
 */
public class GoodsType {
    private int id;
    private String name;
    /**
     * 0 未删除
     */
    private int is_delete;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIs_delete() {
        return is_delete;
    }
}
