// Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory: hands out the default marker icon handle.
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {

    private static final BitmapDescriptor DEFAULT_MARKER = new BitmapDescriptor();

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        return DEFAULT_MARKER;
    }
}
