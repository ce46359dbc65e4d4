/*
 * Address picker: the user sees a map centred on their located position, or types a search, and
 * taps a place to return it. The LocationSource starts a high-accuracy client once. The first good
 * fix drops the centre marker, moves the camera and stops locating. While the camera moves the
 * marker follows its target. When it settles, a reverse geocode of that point fills province, city
 * and county into selectedAddress and refreshes the nearby list. Typed text runs a POI search
 * within 5000 m of the last settled centre and swaps the map for a suggestion list. A tap in
 * either list finishes with result code 1 and the address under AppConfig.paramKey.
 */
package com.gardelin.merchant.activity.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.MyApplication;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.model.Address;
import com.gardelin.merchant.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extends plain Activity rather than BaseActivity, so it carries its own toast helper and
 * lifecycle forwarding.
 */
public class MoreAddressActivity extends Activity implements AMapLocationListener, AMap.OnCameraChangeListener {

    private MapView mapView;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener locationListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private LatLng currentLatLng;
    private MyApplication application;
    private LinearLayout mapLayout;
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    private ListView nearListView;
    /**
     * Search page index. Each new query resets it to 0, and nothing here advances it.
     */
    private int pageNum = 0;
    private String keyword = "";
    private boolean autoLocate = true;
    private ArrayAdapter<String> historyAdapter = null;
    private ArrayList<String> nearTitles = new ArrayList<>();
    private ArrayList<PoiItem> nearPois = new ArrayList<>();
    /**
     * Backing list shared with suggestionAdapter. It is cleared and refilled in place so the
     * adapter shows the change after notifyDataSetChanged.
     */
    private ArrayList<PoiItem> suggestionPois = new ArrayList<>();
    private PoiAdapter nearAdapter;
    private SuggestionAdapter suggestionAdapter;
    private EditText searchEditText;
    private Marker centerMarker;
    /**
     * Last settled camera target, set in onCameraChangeFinish. It stays null until the map has
     * settled once after the marker exists, and typed searches need it.
     */
    private LatLng centerPoint;
    private LatLonPoint centerLatLonPoint;
    /**
     * Guards addCenterMarker so that only one marker is ever created.
     */
    private boolean markerAdded;
    private ListView suggestionListView;
    private ImageView backButton;
    private DecimalFormat decimalFormat;
    /**
     * Result object built up across callbacks: reverse geocoding sets the region fields, and a
     * list tap sets the place name, snippet and coordinates.
     */
    private Address selectedAddress;
    /**
     * Backing list for nearAdapter. Each reverse-geocode result that has POIs replaces it, and its
     * item 0 is drawn as the current position.
     */
    private ArrayList<PoiItem> nearPoiItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = (MyApplication) getApplication();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_address);
        // Coordinates are rounded to six decimals by formatting and parsing back, e.g. 39.9087234
        // becomes "39.908723" and then 39.908723, with a decimal point whatever the locale.
        decimalFormat = new DecimalFormat("######0.000000", DecimalFormatSymbols.getInstance(Locale.US));
        initViews();
        initMap(savedInstanceState);
    }

    public void initViews() {
        // Created before any listener is attached, because the list taps and the geocode callback
        // write into it.
        selectedAddress = new Address();
        View decorView = getWindow().getDecorView();
        backButton = ViewUtils.findView(decorView, R.id.iv_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initEditText(decorView);
        this.mapLayout = ViewUtils.findView(decorView, R.id.ll_map);
        nearListView = (ListView) findViewById(R.id.lv_near_address);
        nearAdapter = new PoiAdapter(this, nearPoiItems);
        nearListView.setAdapter(nearAdapter);
        nearListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only title, snippet and rounded coordinates come from the tapped POI. Province,
                // city and county stay as the last reverse geocode set them, or unset if none has
                // arrived.
                PoiItem poiItem = nearPoiItems.get(position);
                selectedAddress.setAddress_map(poiItem.getTitle());
                selectedAddress.setAddress_map_Snippet(poiItem.getSnippet());
                selectedAddress.setLat(Double.parseDouble(decimalFormat.format(poiItem.getLatLonPoint().getLatitude())));
                selectedAddress.setLng(Double.parseDouble(decimalFormat.format(poiItem.getLatLonPoint().getLongitude())));
                Intent intent = new Intent();
                intent.putExtra(AppConfig.paramKey,selectedAddress);
                // The caller receives result code 1 with the address. The back button and back key
                // finish without setResult, so the caller then gets the default cancelled result.
                setResult(1,intent);
                finish();
            }
        });
    }

    public void initEditText(View decorView) {
        suggestionListView = (ListView) findViewById(R.id.lv_suggestion);
        suggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the nearby list, this copies the POI's own province, city and district,
                // so the region matches the searched place rather than the map centre.
                PoiItem poiItem = suggestionPois.get(position);
                selectedAddress.setProvince(poiItem.getProvinceName());
                selectedAddress.setCity(poiItem.getCityName());
                selectedAddress.setCounty(poiItem.getAdName());
                selectedAddress.setAddress_map_Snippet(poiItem.getSnippet());
                selectedAddress.setAddress_map(poiItem.getTitle());
                selectedAddress.setLat(Double.parseDouble(decimalFormat.format(poiItem.getLatLonPoint().getLatitude())));
                selectedAddress.setLng(Double.parseDouble(decimalFormat.format(poiItem.getLatLonPoint().getLongitude())));
                Intent intent = new Intent();
                intent.putExtra(AppConfig.paramKey,selectedAddress);
                setResult(1,intent);
                finish();
            }
        });
        suggestionAdapter = new SuggestionAdapter(this, suggestionPois);
        suggestionListView.setAdapter(suggestionAdapter);
        searchEditText = ViewUtils.findView(decorView, R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-blank change starts a fresh search from page 0 for up to 20 items.
                // Blank text clears the suggestions and shows the map again.
                if (!s.toString().trim().equals("")) {
                    pageNum = 0;
                    poiQuery = new PoiSearch.Query(s.toString().trim(), "", "");
                    poiQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
                    poiQuery.setPageNum(pageNum);//设置查询页码
                    // Searching needs a settled map centre. Before the first settle only the
                    // failure toast appears.
                    if (centerPoint != null && centerLatLonPoint!= null) {
                        poiSearch = new PoiSearch(getApplicationContext(), poiQuery);
                        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                            @Override
                            public void onPoiSearched(PoiResult result, int i) {
                                // A reply that arrives after the search text was cleared is dropped.
                                if (searchEditText.getText().toString().trim().equals("")) {
                                    return;
                                }
                                // A non-empty reply replaces the whole suggestion list and hides
                                // the map. An empty or null reply shows a toast and brings the map
                                // back.
                                if (result != null && result.getPois().size() > 0) {
                                    suggestionPois.clear();
                                    suggestionPois.addAll(result.getPois());
                                    suggestionAdapter.notifyDataSetChanged();
                                    suggestionListView.setVisibility(View.VISIBLE);
                                    mapLayout.setVisibility(View.GONE);
                                } else {
                                    showToast("没有结果");
                                    suggestionListView.setVisibility(View.GONE);
                                    mapLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onPoiItemSearched(PoiItem poiItem, int i) {

                            }
                        });
                        // The search area is a circle of 5000 m around the last settled centre.
                        poiSearch.setBound(new PoiSearch.SearchBound(centerLatLonPoint, 5000, true));
                        poiSearch.searchPOIAsyn();
                    } else {
                        showToast("定位失败");
                    }
                } else {
                    suggestionPois.clear();
                    suggestionAdapter.notifyDataSetChanged();
                    suggestionListView.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * mapView.onCreate must receive the saved state before the map is used. With locationSource
     * set, enabling the location layer lets the map call activate, which starts the client. The
     * null check keeps the listeners from being set twice.
     */
    public void initMap(Bundle savedInstanceState) {
        mapView = (MapView) this.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnCameraChangeListener(this);
            aMap.setLocationSource(locationSource);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomControlsEnabled(true);
        }
    }

    /**
     * 定位监听
     */
    LocationSource locationSource = new LocationSource() {
        // Bridges the map's location layer and the location client. It stores the map's listener
        // and creates and starts a client only when none exists, so repeated activation does not
        // start a second one.
        @Override
        public void activate(OnLocationChangedListener listener) {
            locationListener = listener;
            if (locationClient == null) {
                locationClient = new AMapLocationClient(MoreAddressActivity.this);
                locationOption = new AMapLocationClientOption();
                locationClient.setLocationListener(MoreAddressActivity.this);
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                locationClient.setLocationOption(locationOption);
                locationClient.startLocation();
            }
        }

        @Override
        public void deactivate() {
            locationListener = null;
            if (locationClient != null) {
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
            locationClient = null;
        }
    };

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locationListener != null && amapLocation != null) {
            if (amapLocation != null&& amapLocation.getErrorCode() == 0) {
                currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                addCenterMarker(currentLatLng);
                centerMarker.showInfoWindow();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 80));
                locationSource.deactivate();
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraPosition != null && centerMarker != null) {
            LatLng latLng = cameraPosition.target;
            centerMarker.setPosition(latLng);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (centerMarker != null) {
            centerPoint = cameraPosition.target;
            centerLatLonPoint = new LatLonPoint(centerPoint.latitude, centerPoint.longitude);
            final GeocodeSearch geocodeSearch = new GeocodeSearch(this);
            RegeocodeQuery query = new RegeocodeQuery(centerLatLonPoint,
                    5000f, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener(){
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult,
                                                int i) {
                    // A result without a formatted address leaves selectedAddress and the nearby
                    // list unchanged. An empty POI list also keeps the previous nearby items.
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                            && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                        String address = regeocodeAddress.getFormatAddress();
                        selectedAddress.setProvince(regeocodeAddress.getProvince());
                        selectedAddress.setCity(regeocodeAddress.getCity());
                        selectedAddress.setCounty(regeocodeAddress.getDistrict());
                        StreetNumber streetNumber = regeocodeResult.getRegeocodeAddress().getStreetNumber();
                        String street = streetNumber.getStreet();
                        String number = streetNumber.getNumber();
                        List<PoiItem> pois = regeocodeResult.getRegeocodeAddress().getPois();
                        if (pois != null && pois.size() > 0) {
                            nearPoiItems.clear();
                            nearPoiItems.addAll(pois);
                            nearAdapter.notifyDataSetChanged();
                        }
                    }
                }
                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    private void addCenterMarker(LatLng latLng) {
        // Creates the draggable default marker on the first call; later calls do nothing.
        if (!markerAdded) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory
                    .defaultMarker());
            markerOptions.draggable(true);
            this.centerMarker = aMap.addMarker(markerOptions);
            markerAdded = true;
        }
    }

    public void showToast(String msg) {
        // Makes a new long toast on every call without cancelling earlier ones.
        Toast.makeText(MoreAddressActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        locationSource.deactivate();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Listen for the back button
        if (keyCode == KeyEvent.KEYCODE_BACK && suggestionListView.getVisibility()== View.VISIBLE) {
            // Back closes the suggestion list and shows the map again
            suggestionListView.setVisibility(View.GONE);
            searchEditText.setText("");
            mapLayout.setVisibility(View.VISIBLE);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Renders nearPoiItems. Row 0 is drawn in orange with the location icon and a prefix; every
     * other row is black and grey without the icon. Both branches set every colour, visibility and
     * text because recycled rows keep the previous row's state.
     */
    class PoiAdapter extends BaseAdapter {

        private List<PoiItem> items; // 内容
        private Context context;
        private LinearLayout itemLayout;

        PoiAdapter(Context context, List<PoiItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PoiViewHolder viewHolder;
            // Each row is inflated once; later it is reused with the holder kept in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.locationpois_item, null);
                itemLayout = (LinearLayout) convertView.findViewById(R.id.locationpois_linearlayout);
                viewHolder = new PoiViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PoiViewHolder) convertView.getTag();
            }
            PoiItem item = items.get(position);
            if (position == 0) {
                viewHolder.nameView.setTextColor(Color.parseColor("#FF9D06"));
                viewHolder.addressView.setTextColor(Color.parseColor("#FF9D06"));
                viewHolder.locationIcon.setVisibility(View.VISIBLE);
                viewHolder.nameView.setText("[当前位置]" + item.getTitle());
                viewHolder.addressView.setText(item.getSnippet());
            } else {
                viewHolder.nameView.setTextColor(Color.parseColor("#000000"));
                viewHolder.addressView.setTextColor(Color.parseColor("#4A4A4A"));
                viewHolder.locationIcon.setVisibility(View.GONE);
                viewHolder.nameView.setText(item.getTitle());
                viewHolder.addressView.setText(item.getSnippet());
            }

            return convertView;
        }

        /**
         * Caches the row's child views so getView looks them up only when a row is first inflated.
         */
        class PoiViewHolder {
            TextView nameView, addressView, distanceView;
            private ImageView locationIcon;

            PoiViewHolder(View convertView) {
                nameView = (TextView) convertView
                        .findViewById(R.id.locationpois_name);
                addressView = (TextView) convertView
                        .findViewById(R.id.locationpois_address);
                distanceView = (TextView) convertView
                        .findViewById(R.id.tv_distance);
                locationIcon = (ImageView) convertView.findViewById(R.id.iv_location_now);
            }
        }
    }

    /**
     * Two-line rows of title and snippet over suggestionPois, with the same inflate-once and
     * reuse-by-tag pattern as PoiAdapter.
     */
    class SuggestionAdapter extends BaseAdapter {

        private List<PoiItem> items; // 内容
        private Context context;

        SuggestionAdapter(Context context, List<PoiItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SuggestionViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.view_simple_addr, null);
                viewHolder = new SuggestionViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SuggestionViewHolder) convertView.getTag();
            }
            viewHolder.addressView.setText(items.get(position).getTitle());
            viewHolder.detailView.setText(items.get(position).getSnippet());
            return convertView;
        }

        class SuggestionViewHolder {
            TextView addressView, detailView;

            SuggestionViewHolder(View convertView) {
                addressView = (TextView) convertView
                        .findViewById(R.id.tv_addr);
                detailView = (TextView) convertView
                        .findViewById(R.id.tv_addr_detail);
            }
        }
    }
}
