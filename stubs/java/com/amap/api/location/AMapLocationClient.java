// Stand-in for the AMap location SDK's AMapLocationClient, written from this app's callers.
// There is no positioning hardware: once started, the client reports one fix with error code 0 to its
// listener, posted to the main looper. The fix is read when it is reported from the System properties
// "amap.lat" and "amap.lng" (degrees); unset, it lies in the area of stubs/resources/amap/places.json.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final String DEFAULT_LATITUDE = "39.908700";
    private static final String DEFAULT_LONGITUDE = "116.397500";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private Runnable pendingFix;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (pendingFix != null) {
            return;
        }
        pendingFix = new Runnable() {
            @Override
            public void run() {
                pendingFix = null;
                double latitude = Double.parseDouble(System.getProperty("amap.lat", DEFAULT_LATITUDE));
                double longitude = Double.parseDouble(System.getProperty("amap.lng", DEFAULT_LONGITUDE));
                if (listener != null) {
                    listener.onLocationChanged(new AMapLocation(latitude, longitude));
                }
            }
        };
        handler.post(pendingFix);
    }

    public void stopLocation() {
        if (pendingFix != null) {
            handler.removeCallbacks(pendingFix);
            pendingFix = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
