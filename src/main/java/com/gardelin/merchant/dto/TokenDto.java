/*
 * Reply envelope carrying one Token, also readable through getData.
 */
package com.gardelin.merchant.dto;

import com.gardelin.merchant.model.Token;

public class TokenDto extends BaseDto {
    public Token data;

    public Token getData() {
        return data;
    }
}
