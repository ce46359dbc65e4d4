/*
 * Serializable reply envelope whose data is a list of BusiType entries.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.BusiType;

import java.io.Serializable;
import java.util.ArrayList;

public class BusiTypeDto extends BaseDto implements Serializable {
    public ArrayList<BusiType> data;
}
