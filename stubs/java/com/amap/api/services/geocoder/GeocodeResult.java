// Stand-in for the AMap search SDK's GeocodeResult: only named by this app's listener; forward geocoding
// is never asked for, so the stand-in never makes one.
package com.amap.api.services.geocoder;

public class GeocodeResult {

    GeocodeResult() {
    }
}
