// Stand-in for the AMap 2D map SDK's LocationSource: the app's location provider for the map's my-location
// layer. The app only stores the listener the map hands it, so the listener type has no members here.
package com.amap.api.maps2d;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
    }
}
