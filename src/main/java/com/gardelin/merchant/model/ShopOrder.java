/*
 * A read-only, Serializable order record. Its nested FoodsBean and ImgsBean are also Serializable,
 * so an order with its dishes and images can travel as a single Intent extra. It has no setters,
 * so every value comes from deserialization. The amounts are int cents, and the discount kind is a
 * code in disamount_type.
 */
package com.gardelin.merchant.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订单，金额单位为分，created_at 格式 yyyy-MM-dd HH:mm:ss
 */
public class ShopOrder implements Serializable {
    /**
     * long rather than int, so ids above Integer.MAX_VALUE still fit.
     */
    private long id;
    private int state;
    private int amount;
    private int package_fee;
    private int courier_fee;
    /**
     * The amount taken off, in cents. disamount_type tells which kind of discount produced it.
     */
    private int disamount;
    /**
     * 1 首单优惠，2 满减
     */
    private int disamount_type;
    private int no_delivery_fee;
    /**
     * 0 未支付
     */
    private int is_pay;
    private String memo;
    private String user_name;
    private String user_mobile;
    private String user_address;
    private String merchant_name;
    private String created_at;
    /**
     * Text of the payment method for display, not a code.
     */
    private String payment_type_text;
    private String courier_realname;
    private String courier_mobile;
    private List<FoodsBean> foods;

    public long getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getAmount() {
        return amount;
    }

    public int getPackage_fee() {
        return package_fee;
    }

    public int getCourier_fee() {
        return courier_fee;
    }

    public int getDisamount() {
        return disamount;
    }

    public int getDisamount_type() {
        return disamount_type;
    }

    public int getNo_delivery_fee() {
        return no_delivery_fee;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public String getMemo() {
        return memo;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public String getUser_address() {
        return user_address;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getPayment_type_text() {
        return payment_type_text;
    }

    public String getCourier_realname() {
        return courier_realname;
    }

    public String getCourier_mobile() {
        return courier_mobile;
    }

    public List<FoodsBean> getFoods() {
        return foods;
    }

    /**
     * 订单中的菜品，price 为单价（分）
     */
    public static class FoodsBean implements Serializable {
        private String name;
        private int count;
        private String unit;
        /**
         * As a unit price, a line with count 2 at 1250 comes to 2500 cents, or 25.00.
         */
        private int price;
        private List<ImgsBean> imgs;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public String getUnit() {
            return unit;
        }

        public int getPrice() {
            return price;
        }

        public List<ImgsBean> getImgs() {
            return imgs;
        }

        /**
         * 菜品图片地址
         */
        public static class ImgsBean implements Serializable {
            /**
             * The image address as a string.
             */
            private String uri;

            public String getUri() {
                return uri;
            }
        }
    }
}
