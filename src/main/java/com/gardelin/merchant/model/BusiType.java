/*
 * Holds one business type record as public fields, with no behaviour.
 */
package com.gardelin.merchant.model;

public class BusiType {
    public int busitypeId;
    public String businame;
    public String img;
    public int state;
    public int sort;
    public int busicode;
    public String createAt;
}
