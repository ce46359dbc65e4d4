/*
 * A read-only, Serializable record of the logged-in merchant's shop. It has no setters, so every
 * field comes from deserialization and can travel as an Intent extra. It mixes numeric ids,
 * display text, a region split and a nested Config.
 */
package com.gardelin.merchant.model;

import java.io.Serializable;

/**
 * 当前商家（店铺）的资料和配置
 */
public class LoginData implements Serializable {
    private int id;
    private String name;
    private int agent_id;
    /**
     * A separate id from the shop's own id.
     */
    private int manager_id;
    private String logo;
    private String mobile;
    private String qq;
    private String description;
    private String notice;
    /**
     * type_id_text holds the text form of this type id.
     */
    private int type_id;
    private String type_id_text;
    private String address;
    private String address_amap;
    private String province;
    private String city;
    private String county;
    /**
     * 经纬度为数字字符串
     */
    private String lat;
    /**
     * Like lat, this is text. It must be parsed, for example with Double.parseDouble, before use
     * as a number.
     */
    private String lng;
    private Config config;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAgent_id() {
        return agent_id;
    }

    public int getManager_id() {
        return manager_id;
    }

    public String getLogo() {
        return logo;
    }

    public String getMobile() {
        return mobile;
    }

    public String getQq() {
        return qq;
    }

    public String getDescription() {
        return description;
    }

    public String getNotice() {
        return notice;
    }

    public int getType_id() {
        return type_id;
    }

    public String getType_id_text() {
        return type_id_text;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_amap() {
        return address_amap;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public Config getConfig() {
        return config;
    }
}
