/*
 * Reply envelope carrying one UploadModel as its data field.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.UploadModel;

public class UploadDto extends BaseDto {
    public UploadModel data;
}
