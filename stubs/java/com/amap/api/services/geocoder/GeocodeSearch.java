// Stand-in for the AMap search SDK's GeocodeSearch, written from this app's callers. Reverse geocoding over
// the place book stubs/resources/amap/places.json: the nearest place gives province, city, district, street,
// number and the formatted address; the places within the query's radius, nearest first, are the POIs.
// The result reaches the listener on the main thread, as the real search does.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    private static final int CODE_SUCCESS = 1000;

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the AMap search, which queries its service in the background, this stub searches the
     * place book on the calling thread and posts only the listener call.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(regeocode(query));
        final OnGeocodeSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    // Always 1000, the SDK's success code, even with a null address; the SDK sends
                    // other codes on failure.
                    target.onRegeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private RegeocodeAddress regeocode(RegeocodeQuery query) {
        final LatLonPoint point = query.getPoint();
        List<StandInPlaces.Place> byDistance = new ArrayList<>(StandInPlaces.all());
        if (byDistance.isEmpty()) {
            return null;
        }
        Collections.sort(byDistance, new Comparator<StandInPlaces.Place>() {
            @Override
            public int compare(StandInPlaces.Place a, StandInPlaces.Place b) {
                return Double.compare(a.distanceTo(point), b.distanceTo(point));
            }
        });
        List<PoiItem> pois = new ArrayList<>();
        for (StandInPlaces.Place place : byDistance) {
            if (place.distanceTo(point) <= query.getRadius()) {
                pois.add(place.toPoiItem());
            }
        }
        StandInPlaces.Place nearest = byDistance.get(0);
        String city = nearest.city == null || nearest.city.equals(nearest.province) ? "" : nearest.city;
        String formatAddress = text(nearest.province) + city + text(nearest.district)
                + text(nearest.street) + text(nearest.number);
        return new RegeocodeAddress(formatAddress, nearest.province, nearest.city, nearest.district,
                new StreetNumber(nearest.street, nearest.number), pois);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
