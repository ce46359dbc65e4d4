// Stand-in for the AMap location SDK's AMapLocation: one fix made by the stand-in AMapLocationClient,
// always successful (error code 0).
package com.amap.api.location;

public class AMapLocation {

    private final double latitude;
    private final double longitude;

    AMapLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
