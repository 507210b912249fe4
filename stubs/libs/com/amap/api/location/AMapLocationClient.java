/*
 * Stand-in written for this app of the AMap location SDK's client. There is no positioning
 * hardware: the device's position is read from system properties when a fix is taken
 *   amap.lat, amap.lon            coordinates (default 30.572, 104.066)
 *   amap.province, amap.city, amap.district, amap.address
 *                                  (default 四川省, 成都市, 武侯区, and province + city + district)
 *   amap.error, amap.errorInfo    a nonzero error code makes the fix a failure with that info
 * startLocation delivers one fix to the listener, posted on the main looper.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(takeFix());
            }
        }
    };

    /**
     * The context is ignored in this stub; the real client uses it to reach the device's location
     * services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    /**
     * A fix not yet delivered is dropped.
     */
    public void stopLocation() {
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation takeFix() {
        AMapLocation location = new AMapLocation("lbs");
        int error = Integer.parseInt(System.getProperty("amap.error", "0"));
        if (error != 0) {
            location.setErrorCode(error);
            location.setErrorInfo(System.getProperty("amap.errorInfo", "location failed, code " + error));
            return location;
        }
        location.setLatitude(Double.parseDouble(System.getProperty("amap.lat", "30.572")));
        location.setLongitude(Double.parseDouble(System.getProperty("amap.lon", "104.066")));
        location.setTime(System.currentTimeMillis());
        if (option.isNeedAddress()) {
            String province = System.getProperty("amap.province", "四川省");
            String city = System.getProperty("amap.city", "成都市");
            String district = System.getProperty("amap.district", "武侯区");
            location.setProvince(province);
            location.setCity(city);
            location.setDistrict(district);
            location.setAddress(System.getProperty("amap.address", province + city + district));
        }
        return location;
    }
}
