/*
 * Stand-in written for this app of the AMap location SDK: the listener that receives fixes.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
