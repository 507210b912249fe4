/*
 * Map screen that asks LocationUtil for the device position, drops a marker there and shows the
 * area and full address; the confirm button hands the last fix back to the caller and closes. The
 * MapView gets each lifecycle call forwarded by hand. The last fix is kept in a field shared by
 * the location callback and the confirm button.
 */
package com.obnoria.fantuanuser.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.util.LocationUtil;

/**
 * Address picker on the map: locates the device, marks it, and answers result 180 with lat, lng,
 * pca (province, city and district) and address (the rest of the located address).
 */
public class LocationMapActivity extends QyBaseActivity {
    private MapView map_view;
    private TextView tv_name, tv_address;
    private LocationUtil mLocationUtil;
    /**
     * Last successful fix, written only by locationSuccess; it stays null until the first success,
     * which is what confirm checks.
     */
    private AMapLocation location;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_location_map;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        map_view = findViewById(R.id.map_view);
        tv_name = findViewById(R.id.tv_name);
        tv_address = findViewById(R.id.tv_address);
        // The MapView must receive the saved state through its own onCreate before getMap is used.
        map_view.onCreate(savedInstanceState);
        mLocationUtil = new LocationUtil(this);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        findViewById(R.id.im_back).setOnClickListener(v -> onBackPressed());
        mLocationUtil.setLocationCallBackListener(new LocationUtil.LocationCallBackListener() {
            @Override
            public void startLocation() {
            }

            @Override
            public void locationSuccess(AMapLocation aMapLocation) {
                location = aMapLocation;
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // Every success adds a new marker and none is removed, so repeated fixes leave
                // several markers on the map.
                map_view.getMap().addMarker(new MarkerOptions().position(latLng));
                // The area label joins province, city and district with no separator, e.g. "A",
                // "B" and "C" give "ABC"; confirm later reads this text back as pca.
                tv_name.setText(aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict());
                tv_address.setText(aMapLocation.getAddress());
            }

            @Override
            public void locationFail() {
                // A failure stores nothing, so location keeps any earlier fix and confirm still
                // returns it.
                ToastUtils.showToast("定位失败", 1);
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (location == null) {
                    ToastUtils.showToast("定位失败", 1);
                    return;
                }
                Intent data = new Intent();
                // Coordinates are sent as text built by concatenation, e.g. 22.5 becomes "22.5".
                data.putExtra("lat", location.getLatitude() + "");
                data.putExtra("lng", location.getLongitude() + "");
                String pca = tv_name.getText().toString();
                // Example: pca "ABC" with address "ABCRoad 1" yields "Road 1"; a null address, or
                // one not starting with pca, is passed on unchanged.
                String address = location.getAddress();
                data.putExtra("pca", pca);
                // the callers show the area (pca) and this detail side by side
                data.putExtra("address", address != null && address.startsWith(pca) ? address.substring(pca.length()) : address);
                setResult(180, data);
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mLocationUtil.startLocation(this, getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
        map_view.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map_view.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before super.onDestroy, while the activity is still alive.
        map_view.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRetry() {
    }
}
