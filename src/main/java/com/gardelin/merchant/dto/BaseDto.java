/*
 * Common reply envelope: a message text and an integer status code.
 */
package com.gardelin.merchant.dto;

public class BaseDto {
    public String message;
    public int status;
}
