// Stand-in for the AMap 2D map SDK's Marker: a marker kept by the stand-in map (not drawn).
package com.amap.api.maps2d.model;

public final class Marker {

    private LatLng position;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
