/*
 * Holds a merchant's settings as private fields, each read and written through one plain getter
 * and one plain setter. No accessor checks, converts or copies its value, so whatever is set is
 * returned unchanged. An int field left unset reads as 0, and an unset String or Object reads as
 * null. Because the class is Serializable, a whole instance can be written and read back with Java
 * object serialization.
 */
package com.gardelin.merchant.model;

import java.io.Serializable;

/**
 * 获取当前商家配置的数据
 */
public class Config implements Serializable {
    /**
     * Ints default to 0, so a reader cannot tell an unset id from an explicit 0.
     */
    private int merchant_id;
    private int carousel_id;
    private int state;
    /**
     * Like the other is_ fields this is a plain int; nothing in the class limits it to 0 or 1, so
     * any int is stored and returned as given.
     */
    private int is_cancel;
    private String close_message;
    private int is_wechat;
    private String wechat_close_message;
    private int is_deliver;
    private int self_get;
    private int is_reach;
    private int reach_deliver_price;
    /**
     * Weekday and time values are kept as raw Strings; their format is never checked here, so
     * parsing, and handling null or malformed text, is up to whoever reads them.
     */
    private String busi_week;
    private String time1;
    private String time2;
    private String time3;
    /**
     * Kept as a String here, while Shop keeps its distance as a float, so moving a value between
     * the two types needs explicit parsing or formatting.
     */
    private String distance;
    private int cooked_time;
    /**
     * Typed as Object, so any value can be stored; code that reads it has to test and cast the
     * runtime type before using it, and a wrong cast fails only at that point.
     */
    private Object deliver_region;
    /**
     * Price and fee are Strings, unlike the int distance_fee and fee_rate below, so any arithmetic
     * across them first needs parsing that copes with null or non-numeric text.
     */
    private String deliver_price;
    private String deliver_fee;
    private int distance_fee;
    private int fee_rate;
    private int is_first;
    private int first_amount;
    private int is_coupon;
    private int coupon_amount;
    private int is_discount;
    private int discount_amount;
    private int is_member_free_deliver;
    private int is_read_chmin;
    /**
     * The three reach/min pairs are independent fields; nothing ties a reach to its min or keeps
     * tier 1 below tier 2 below tier 3, so callers that set them must keep each pair and the tier
     * order consistent themselves.
     */
    private int reach1;
    private int min1;
    private int reach2;
    private int min2;
    private int reach3;
    private int min3;
    private int is_reach_give;
    /**
     * The reach_give/give_coupon pairs follow the same pattern: three unrelated int pairs with no
     * ordering or validation, set and read one field at a time.
     */
    private int reach_give1;
    private int give_coupon1;
    private int reach_give2;
    private int give_coupon2;
    private int reach_give3;
    private int give_coupon3;
    private int is_recommend;

    /**
     * Returns 0 when setMerchant_id has never been called on this instance.
     */
    public int getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(int merchant_id) {
        this.merchant_id = merchant_id;
    }

    public int getCarousel_id() {
        return carousel_id;
    }

    public void setCarousel_id(int carousel_id) {
        this.carousel_id = carousel_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * May return null if the message was never set.
     */
    public String getClose_message() {
        return close_message;
    }

    public void setClose_message(String close_message) {
        this.close_message = close_message;
    }

    public int getIs_wechat() {
        return is_wechat;
    }

    public void setIs_wechat(int is_wechat) {
        this.is_wechat = is_wechat;
    }

    public String getWechat_close_message() {
        return wechat_close_message;
    }

    public void setWechat_close_message(String wechat_close_message) {
        this.wechat_close_message = wechat_close_message;
    }

    public int getIs_deliver() {
        return is_deliver;
    }

    public void setIs_deliver(int is_deliver) {
        this.is_deliver = is_deliver;
    }

    public int getSelf_get() {
        return self_get;
    }

    public void setSelf_get(int self_get) {
        this.self_get = self_get;
    }

    public int getIs_cancel() {
        return is_cancel;
    }

    public void setIs_cancel(int is_cancel) {
        this.is_cancel = is_cancel;
    }

    public String getBusi_week() {
        return busi_week;
    }

    public void setBusi_week(String busi_week) {
        this.busi_week = busi_week;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public String getTime3() {
        return time3;
    }

    public void setTime3(String time3) {
        this.time3 = time3;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getCooked_time() {
        return cooked_time;
    }

    public void setCooked_time(int cooked_time) {
        this.cooked_time = cooked_time;
    }

    /**
     * Returns the stored reference itself, so if the value is mutable, changes made through it
     * also show up in this Config.
     */
    public Object getDeliver_region() {
        return deliver_region;
    }

    /**
     * Keeps the reference that is passed in; no copy is taken.
     */
    public void setDeliver_region(Object deliver_region) {
        this.deliver_region = deliver_region;
    }

    /**
     * Returns the raw String, possibly null; callers must parse it before comparing or adding
     * amounts.
     */
    public String getDeliver_price() {
        return deliver_price;
    }

    public void setDeliver_price(String deliver_price) {
        this.deliver_price = deliver_price;
    }

    public String getDeliver_fee() {
        return deliver_fee;
    }

    public void setDeliver_fee(String deliver_fee) {
        this.deliver_fee = deliver_fee;
    }

    public int getIs_reach() {
        return is_reach;
    }

    public void setIs_reach(int is_reach) {
        this.is_reach = is_reach;
    }

    public int getReach_deliver_price() {
        return reach_deliver_price;
    }

    public void setReach_deliver_price(int reach_deliver_price) {
        this.reach_deliver_price = reach_deliver_price;
    }

    public int getDistance_fee() {
        return distance_fee;
    }

    public void setDistance_fee(int distance_fee) {
        this.distance_fee = distance_fee;
    }

    public int getFee_rate() {
        return fee_rate;
    }

    public void setFee_rate(int fee_rate) {
        this.fee_rate = fee_rate;
    }

    public int getIs_first() {
        return is_first;
    }

    public void setIs_first(int is_first) {
        this.is_first = is_first;
    }

    public int getFirst_amount() {
        return first_amount;
    }

    public void setFirst_amount(int first_amount) {
        this.first_amount = first_amount;
    }

    public int getIs_coupon() {
        return is_coupon;
    }

    public void setIs_coupon(int is_coupon) {
        this.is_coupon = is_coupon;
    }

    public int getCoupon_amount() {
        return coupon_amount;
    }

    public void setCoupon_amount(int coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public int getIs_discount() {
        return is_discount;
    }

    public void setIs_discount(int is_discount) {
        this.is_discount = is_discount;
    }

    public int getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(int discount_amount) {
        this.discount_amount = discount_amount;
    }

    public int getIs_member_free_deliver() {
        return is_member_free_deliver;
    }

    public void setIs_member_free_deliver(int is_member_free_deliver) {
        this.is_member_free_deliver = is_member_free_deliver;
    }

    public int getIs_read_chmin() {
        return is_read_chmin;
    }

    public void setIs_read_chmin(int is_read_chmin) {
        this.is_read_chmin = is_read_chmin;
    }

    public int getReach1() {
        return reach1;
    }

    public void setReach1(int reach1) {
        this.reach1 = reach1;
    }

    public int getMin1() {
        return min1;
    }

    public void setMin1(int min1) {
        this.min1 = min1;
    }

    public int getReach2() {
        return reach2;
    }

    public void setReach2(int reach2) {
        this.reach2 = reach2;
    }

    public int getMin2() {
        return min2;
    }

    public void setMin2(int min2) {
        this.min2 = min2;
    }

    public int getReach3() {
        return reach3;
    }

    public void setReach3(int reach3) {
        this.reach3 = reach3;
    }

    public int getMin3() {
        return min3;
    }

    public void setMin3(int min3) {
        this.min3 = min3;
    }

    public int getIs_reach_give() {
        return is_reach_give;
    }

    public void setIs_reach_give(int is_reach_give) {
        this.is_reach_give = is_reach_give;
    }

    public int getReach_give1() {
        return reach_give1;
    }

    public void setReach_give1(int reach_give1) {
        this.reach_give1 = reach_give1;
    }

    public int getGive_coupon1() {
        return give_coupon1;
    }

    public void setGive_coupon1(int give_coupon1) {
        this.give_coupon1 = give_coupon1;
    }

    public int getReach_give2() {
        return reach_give2;
    }

    public void setReach_give2(int reach_give2) {
        this.reach_give2 = reach_give2;
    }

    public int getGive_coupon2() {
        return give_coupon2;
    }

    public void setGive_coupon2(int give_coupon2) {
        this.give_coupon2 = give_coupon2;
    }

    public int getReach_give3() {
        return reach_give3;
    }

    public void setReach_give3(int reach_give3) {
        this.reach_give3 = reach_give3;
    }

    public int getGive_coupon3() {
        return give_coupon3;
    }

    public void setGive_coupon3(int give_coupon3) {
        this.give_coupon3 = give_coupon3;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }
}
