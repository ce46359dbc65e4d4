/*
 * Read-only update info filled by deserialization. Every field is a String, code and flag
 * included, so code must be parsed before comparing it with an int versionCode.
 */
package com.gardelin.merchant.model;

/**
 * 版本信息：flag 为 "1" 时提示更新，code 为 versionCode 文本
 */
public class Version {
    private String name;
    private String info;
    private String code;
    private String apkurl;
    private String flag;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getCode() {
        return code;
    }

    public String getApkurl() {
        return apkurl;
    }

    public String getFlag() {
        return flag;
    }
}
