/*
 * A Serializable value object, so a picked location can be put whole into an Intent or Bundle as
 * an extra. Every field is private and reached only through its accessors. The three region names,
 * the map title and snippet, and the typed detail address are all kept separately.
 */
package com.gardelin.merchant.model;

import java.io.Serializable;

/**
 * 地图选点得到的地址：标题、摘要、详细地址、省市区和经纬度
 */
public class Address implements Serializable {
    /**
     * There is no setter, so this holds whatever deserialization put in, or null otherwise.
     */
    private String country;
    private String province;
    private String city;
    private String county;
    private String address_map;
    private String address_map_Snippet;
    private String address_detail;
    /**
     * The coordinates are doubles and read 0.0 until set. This differs from LoginData, which keeps
     * them as text.
     */
    private double lat;
    private double lng;

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress_map() {
        return address_map;
    }

    public void setAddress_map(String address_map) {
        this.address_map = address_map;
    }

    public void setAddress_map_Snippet(String address_map_Snippet) {
        this.address_map_Snippet = address_map_Snippet;
    }

    public String getAddress_detail() {
        return address_detail;
    }

    public void setAddress_detail(String address_detail) {
        this.address_detail = address_detail;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
