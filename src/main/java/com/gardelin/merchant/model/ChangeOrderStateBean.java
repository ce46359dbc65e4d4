/*
 * Groups a shop id, an order id and an order state value.
 */
package com.gardelin.merchant.model;

public class ChangeOrderStateBean {
	public int shopid;
	public int orderid;
	public int orderstate;
}
