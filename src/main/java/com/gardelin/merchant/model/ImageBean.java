/*
 * Holds an image record: two ids, a type, a path and a long create_at value.
 */
package com.gardelin.merchant.model;

public class ImageBean  {
    public int id;
    public int fid;
    public String type ;
    public String path ;
    public long create_at ;
}
