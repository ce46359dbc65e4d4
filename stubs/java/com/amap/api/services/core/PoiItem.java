// Stand-in for the AMap search SDK's PoiItem: one place of the stand-in place book
// (stubs/resources/amap/places.json) as returned by PoiSearch and GeocodeSearch.
package com.amap.api.services.core;

public class PoiItem {

    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private final String provinceName;
    private final String cityName;
    private final String adName;

    /**
     * The AMap constructor takes id, point, title and snippet; this stub also takes province, city
     * and district.
     */
    public PoiItem(String title, String snippet, LatLonPoint latLonPoint,
                   String provinceName, String cityName, String adName) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }
}
