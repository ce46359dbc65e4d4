package com.gardelin.merchant.model;

import java.io.Serializable;

/**
 * 店铺详情（ShopDetailDto 的数据，目前没有读取它的页面）
 */
public class ShopDetail implements Serializable {
}
