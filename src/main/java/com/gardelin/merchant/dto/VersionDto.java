/*
 * Reply envelope carrying one Version object as its data.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.Version;

public class VersionDto extends BaseDto {
    public Version data;
}
