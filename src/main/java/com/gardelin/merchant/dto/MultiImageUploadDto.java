/*
 * Reply envelope whose data is a list of ImageBean entries.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.ImageBean;

import java.util.ArrayList;

public class MultiImageUploadDto extends BaseDto {
    public ArrayList<ImageBean> data;
}
