/*
 * Read-only upload result holding one path string, with no setter.
 */
package com.gardelin.merchant.model;

/**
 * 上传文件后服务器返回的相对路径
 */
public class UploadModel {
    private String path;

    public String getPath() {
        return path;
    }
}
