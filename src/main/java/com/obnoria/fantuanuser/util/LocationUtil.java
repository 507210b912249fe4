/*
 * Gets a single high-accuracy AMap location once the location permission is held. startLocation
 * checks the permission or asks for it. locate then replaces any earlier client and starts a new
 * one-shot client, and that client destroys itself on its first result. The listener field is read
 * only when an event happens, so the listener current at that moment receives it. The client field
 * always points to the newest client still waiting for a fix, or is null.
 */
package com.obnoria.fantuanuser.util;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ccys.qyuilib.permission.QyPermissionCallBackLisener;
import com.ccys.qyuilib.permission.QyPermissionUtil;

/**
 * One-shot AMap location behind the location permission. The outcome goes to the
 * LocationCallBackListener, which may be set after startLocation or not at all.
 */
public class LocationUtil {

    /**
     * Always the application context, so the AMap client never holds an Activity.
     */
    private Context context;
    private LocationCallBackListener listener;
    /**
     * Shared by locate and the location callbacks; replaced by every new call.
     */
    private AMapLocationClient client;

    public interface LocationCallBackListener {
        /**
         * The permission is held and the fix has been asked for.
         */
        void startLocation();

        void locationSuccess(AMapLocation location);

        /**
         * Permission denied, or no fix.
         */
        void locationFail();
    }

    /**
     * context (its application context) runs the location client.
     */
    public LocationUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationCallBackListener(LocationCallBackListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for the location permission through fm when it is missing (denied ends in
     * locationFail), then takes one fix.
     */
    public void startLocation(Context ctx, FragmentManager fm) {
        if (QyPermissionUtil.checkPermission(ctx, QyPermissionUtil.location_permissions)) {
            locate();
        } else {
            // ctx and fm are used only for this permission request; the location itself runs on
            // the stored application context.
            QyPermissionUtil.requestPermission(ctx, fm, QyPermissionUtil.location_permissions, new QyPermissionCallBackLisener() {
                @Override
                public void granted() {
                    locate();
                }

                @Override
                public void denied() {
                    if (listener != null) {
                        listener.locationFail();
                    }
                }
            });
        }
    }

    private void locate() {
        // This is reported before the client starts, so a caller can show a loading state before
        // any result.
        if (listener != null) {
            listener.startLocation();
        }
        if (client != null) {
            // a fix still pending from an earlier call is dropped
            client.stopLocation();
            client.onDestroy();
        }
        // Copied into a final local so that each listener stops and destroys its own client, even
        // after the field points to a newer one.
        final AMapLocationClient current = new AMapLocationClient(context);
        client = current;
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One-shot mode means the first callback is the only one, and the client is destroyed
        // inside it.
        option.setOnceLocation(true);
        // callers read the city from the fix
        option.setNeedAddress(true);
        current.setLocationOption(option);
        current.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                current.stopLocation();
                current.onDestroy();
                // The field is cleared only if no newer call has replaced it since this client
                // started.
                if (client == current) {
                    client = null;
                }
                if (listener == null) {
                    return;
                }
                // Only error code 0 counts as a fix. A null location or any other code is reported
                // as a failure.
                if (location != null && location.getErrorCode() == 0) {
                    listener.locationSuccess(location);
                } else {
                    listener.locationFail();
                }
            }
        });
        current.startLocation();
    }
}
