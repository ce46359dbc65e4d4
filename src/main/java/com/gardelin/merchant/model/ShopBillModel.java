/*
 * Holds one bill entry for a merchant: ids, several int amounts and two date values kept as
 * Strings. Every field is private and changed only through its own setter, each of which simply
 * assigns without checks.
 */
package com.gardelin.merchant.model;

public class ShopBillModel {

    private int id;
    private int agent_id;
    private int merchant_id;
    /**
     * The amount, delivery, income, subsidy and tax fields are independent ints; the class never
     * derives one from another, so any sum or difference between them must be computed and kept
     * consistent by the caller.
     */
    private int amount;
    private int amount_delivery;
    private int income;
    private int subsidy;
    private int tax_agent;
    private int tax_platform;
    /**
     * Both dates are raw Strings, so sorting or comparing by date means parsing them first, and a
     * null means the value was never set.
     */
    private String created_at;
    private String stated_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(int agent_id) {
        this.agent_id = agent_id;
    }

    public int getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(int merchant_id) {
        this.merchant_id = merchant_id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount_delivery() {
        return amount_delivery;
    }

    public void setAmount_delivery(int amount_delivery) {
        this.amount_delivery = amount_delivery;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public int getSubsidy() {
        return subsidy;
    }

    public void setSubsidy(int subsidy) {
        this.subsidy = subsidy;
    }

    public int getTax_agent() {
        return tax_agent;
    }

    public void setTax_agent(int tax_agent) {
        this.tax_agent = tax_agent;
    }

    public int getTax_platform() {
        return tax_platform;
    }

    public void setTax_platform(int tax_platform) {
        this.tax_platform = tax_platform;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getStated_date() {
        return stated_date;
    }

    public void setStated_date(String stated_date) {
        this.stated_date = stated_date;
    }
}
