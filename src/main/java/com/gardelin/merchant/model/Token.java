package com.gardelin.merchant.model;

/**
 * 登录返回的 token（不含 "Bearer " 前缀）
 */
public class Token {
    private String token;

    public String getToken() {
        return token;
    }
}
