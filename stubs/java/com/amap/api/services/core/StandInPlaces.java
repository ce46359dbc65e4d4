// Not part of the AMap search SDK: the place book behind the stand-in PoiSearch and GeocodeSearch.
// Reads the class-path resource /amap/places.json once with Gson and measures haversine distances.
package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Loads /amap/places.json once, on the first all() call, into a cached unmodifiable list under the
 * class lock; PoiSearch filters and sorts its places by the haversine distance here.
 */
public final class StandInPlaces {

    private static final double EARTH_RADIUS_METERS = 6371000.0;
    private static List<Place> places;

    public static final class Place {
        public String title;
        public String snippet;
        public double latitude;
        public double longitude;
        public String province;
        public String city;
        public String district;
        public String street;
        public String number;

        public PoiItem toPoiItem() {
            return new PoiItem(title, snippet, new LatLonPoint(latitude, longitude), province, city, district);
        }

        public double distanceTo(LatLonPoint point) {
            return distance(latitude, longitude, point.getLatitude(), point.getLongitude());
        }
    }

    private StandInPlaces() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            InputStream in = StandInPlaces.class.getResourceAsStream("/amap/places.json");
            if (in == null) {
                throw new IllegalStateException("class-path resource /amap/places.json is missing");
            }
            try {
                Reader reader = new InputStreamReader(in, "UTF-8");
                try {
                    Place[] read = new Gson().fromJson(reader, Place[].class);
                    places = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(read)));
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read /amap/places.json", e);
            }
        }
        return places;
    }

    /** Great-circle distance in meters between two points given in degrees. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Clamping keeps asin defined if rounding pushes sqrt(a) past 1.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
