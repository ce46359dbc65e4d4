// Stand-in for the AMap 2D map SDK's BitmapDescriptor: a marker icon handle (the stand-in draws no icons).
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
