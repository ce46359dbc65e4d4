/*
 * Serializable reply envelope whose data is a single LoginData object.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.LoginData;

import java.io.Serializable;

public class ShopDto extends BaseDto implements Serializable {
    public LoginData data;
}
