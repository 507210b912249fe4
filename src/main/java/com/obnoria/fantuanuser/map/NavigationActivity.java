/*
 * Shows a destination taken from the launching intent on an AMap map and hands it to a navigation
 * dialog. initView binds the views, passes the saved state into the MapView, and reads the lat,
 * lon and address extras. It then calls initMap, which configures the map, turns on the location
 * layer and places a marker at the destination. onMyLocationChange keeps the latest device fix in
 * currentLoaction, and onClick later uses it to recentre the camera. The lifecycle overrides pass
 * each activity event on to the MapView.
 */
package com.obnoria.fantuanuser.map;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.dialog.NavigationDialog;

public class NavigationActivity extends QyBaseActivity implements AMap.OnMyLocationChangeListener, View.OnClickListener {
    private ImageView im_current_loaction;
    private TextView tv_dizhi;
    private TextView tv_daohang_but;
    private RelativeLayout re_title_bar;
    private MapView mMapView;
    private ImageView btn_back;
    private TextView tv_title;
    private AMap aMap;
    private UiSettings mUiSettings;
    private Marker marker = null;
    /**
     * Last device position reported by the location layer. It stays null until the first fix
     * arrives, and onClick checks for that.
     */
    private LatLng currentLoaction;
    /**
     * Raw intent extras. lat and lon stay strings so they can be parsed in initMap and passed
     * unchanged to the navigation dialog.
     */
    private String lat, lon, addres;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_navigation;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        im_current_loaction = findViewById(R.id.im_current_loaction);
        tv_dizhi = findViewById(R.id.tv_dizhi);
        tv_daohang_but = findViewById(R.id.tv_daohang_but);
        tv_title = findViewById(R.id.tv_title);
        btn_back = findViewById(R.id.btn_back);
        mMapView = findViewById(R.id.map);
        // The MapView gets onCreate with the saved state here, before initMap calls getMap on it.
        mMapView.onCreate(savedInstanceState);

        tv_title.setText("导航");
        // The lat and lon extras must be decimal strings, because initMap parses them with
        // Double.parseDouble, which throws on null or non-numeric text.
        lat = getIntent().getStringExtra("lat");
        lon = getIntent().getStringExtra("lon");
        addres = getIntent().getStringExtra("address");
        tv_dizhi.setText(addres);


        initMap();
    }

    private void initMap() {
        aMap = mMapView.getMap();
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);//不显示指南针
        mUiSettings.setZoomControlsEnabled(false);//不显示缩放按钮
        mUiSettings.setMyLocationButtonEnabled(false);//不显示定位按钮
        mUiSettings.setLogoLeftMargin(-200);
        mUiSettings.setLogoBottomMargin(-200);
        mUiSettings.setRotateGesturesEnabled(false);//不能旋转
        // The location layer is off while the style is built. It is switched on only after the
        // style is applied, and the change listener is registered right after that.
        aMap.setMyLocationEnabled(false);
        aMap.animateCamera(CameraUpdateFactory.zoomTo(15), 1000, null);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(0);
        myLocationStyle.myLocationType(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
        //中心标记
        marker = aMap.addMarker(CreateMarker(Double.parseDouble(lat), Double.parseDouble(lon)));
        // The camera ends centred on the destination at zoom 17 with tilt 0 and bearing 0. For
        // example, extras lat 31.2 and lon 121.4 give a camera target of (31.2, 121.4).
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), 17, 0, 0));
        aMap.moveCamera(cameraUpdate);


    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        // The listener returns true for any marker, so a tap on the destination marker counts as
        // handled and the map performs no default reaction. aMap must already be set by initMap
        // before this runs.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });


        im_current_loaction.setOnClickListener(this);
        tv_daohang_but.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    //标记
    private MarkerOptions CreateMarker(double latitude, double longitude) {
        // Builds a fixed, flat marker at the given coordinates with the dingwei_icon drawable,
        // which is decoded from resources on each call.
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(latitude, longitude));
        markerOption.draggable(false);//设置Marker不可拖动
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dingwei_icon)));
        markerOption.setFlat(true);
        return markerOption;

    }

    @Override
    protected void onDestroy() {
        // Each lifecycle callback is passed on to the MapView, which relies on these calls to
        // manage its own rendering and state.
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMyLocationChange(Location location) {
        currentLoaction = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_current_loaction:
                // Does nothing until at least one location fix has been received.
                if (currentLoaction != null) {
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLoaction, 17, 0, 0)));
                }
                break;
            case R.id.tv_daohang_but:
                // Passes the address and the unparsed lat and lon strings from the intent.
                NavigationDialog.Show(NavigationActivity.this, getSupportFragmentManager(), addres, lat, lon);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }
}
