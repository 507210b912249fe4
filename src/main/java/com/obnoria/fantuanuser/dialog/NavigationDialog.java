/*
 * Offers turn-by-turn driving directions to a given address and coordinate in one of three
 * installed map apps. Show first checks location permission. It shows the bottom sheet right away,
 * or asks through QyPermissionUtil and shows it only once the permission is granted. Each option
 * closes the sheet and builds that app's own route URI, with "my location" as the start and the
 * stored coordinates plus the encoded address as the end. If the app's package is found, the URI
 * becomes an Intent and is launched. Otherwise a toast says the app is missing.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.ccys.qyuilib.permission.QyPermissionCallBackLisener;
import com.ccys.qyuilib.permission.QyPermissionUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.R;

import java.net.URISyntaxException;
import java.util.List;

public class NavigationDialog extends QyBaseDialog {
    private Context context;
    private String address;
    /**
     * Kept as strings and parsed only when an option is tapped. A null or non-numeric value makes
     * Double.parseDouble throw at that point, not when the dialog is built.
     */
    private String lat;
    private String lon;
    public NavigationDialog(Context context,String address,String lat,String lon){
        super(context, R.style.bottom_dialog, R.layout.navigation_dialog);
        this.context=context;
        this.address=address;
        this.lat=lat;
        this.lon=lon;
    }

    /**
     * The FragmentManager is used only for the permission request.
     */
    public static void Show(Context context, FragmentManager fragmentManager, String address, String lat, String lon){
        if (QyPermissionUtil.checkPermission(context, QyPermissionUtil.location_permissions)){
            NavigationDialog dialog=new NavigationDialog(context,address,lat,lon);
            dialog.setGravity(Gravity.BOTTOM);
            dialog.show();
        }else {
            // On grant, this builds the same dialog as the branch above. On denial, only a toast
            // appears and no dialog is created.
            QyPermissionUtil.requestPermission(context, fragmentManager, QyPermissionUtil.location_permissions, new QyPermissionCallBackLisener() {
                @Override
                public void denied() {
                    ToastUtils.showToast("未获取到定位权限",1);
                }

                @Override
                public void granted() {
                    NavigationDialog dialog=new NavigationDialog(context,address,lat,lon);
                    dialog.setGravity(Gravity.BOTTOM);
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        holder.setOnClickListener(R.id.tv_gaode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes first, so it is already gone when the other app opens or the
                // not-installed toast appears.
                dismiss();
                goToGaode(address,lat,lon);
            }
        });
        holder.setOnClickListener(R.id.tv_baidu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                baidu(address,lat,lon);
            }
        });
        holder.setOnClickListener(R.id.tv_tenxun, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                tenXun(address,lat,lon);
            }
        });
        holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Scans the package list returned by getInstalledPackages(0) for an exact package-name match.
     * Flag 0 asks for no extra package details. Returns false when the list is null or has no
     * match.
     */
    public boolean isInstalled(String packageName){
        PackageManager pm=context.getPackageManager();
        //获取用户已安装的app信息
        List<PackageInfo> list= pm.getInstalledPackages(0);
        if (list!=null){
            for (int i=0;i<list.size();i++){
                if (list.get(i).packageName.equals(packageName)){
                    return true;
                }
            }
        }
        return false;
    }

    private void baidu(String address, String lat,String lon){
        // The Poi only carries the address and LatLng into the URI builder. Its third argument, an
        // empty string, is not used here.
        Poi end = new Poi(address, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        if (isInstalled("com.baidu.BaiduMap")){
            // The destination goes in as "latlng:lat,lon|name:address". The address is encoded, so
            // an &, # or | in it can't split the URI.
            String uri = "intent://map/direction?origin=我的位置&destination=latlng:" +
                    end.getCoordinate().latitude + "," +
                    end.getCoordinate().longitude + "|name:" +
                    Uri.encode(end.getName()) +"&mode=driving&src=Name|AppName" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";//src是开发者信息
            Intent intent = null;
            try {
                // Intent.parseUri reads the "#Intent;…;end" suffix into the intent's scheme and
                // target package. Only URISyntaxException is caught, and it is just logged.
                intent = Intent.parseUri(uri, 0);
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtils.showToast("你的手机中未安装百度地图",1);
        }
    }

    private void goToGaode(String address, String lat,String lon){
        Poi end = new Poi(address, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        if (isInstalled("com.autonavi.minimap")){
            // The destination coordinates go in dlat and dlon, and the address goes in dname. The
            // address is encoded, as in the other two options.
            String uri = "androidamap://route?sourceApplication=softname&sname=我的位置&dlat=" + end.getCoordinate().latitude + "&dlon=" + end.getCoordinate().longitude
                    + "&dname=" + Uri.encode(end.getName()) + "&dev=0&m=0&t=3";
            Intent intent = null;
            try {
                intent = Intent.parseUri(uri,0);
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtils.showToast("你的手机中未安装高德地图",1);
        }
    }

    private void tenXun(String address, String lat,String lon){
        Poi end = new Poi(address, new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), "");
        if (isInstalled("com.tencent.map")){
            // The coordinates go in tocoord as "lat,lon". For example, lat "31.2" and lon "121.5"
            // give tocoord=31.2,121.5, while the encoded address is sent in to.
            String uri = "qqmap://map/routeplan?type=drive&from=我的位置&to=" + Uri.encode(end.getName()) + "&tocoord=" +
                    end.getCoordinate().latitude + "," + end.getCoordinate().longitude;
            Intent intent = null;
            try {
                intent = Intent.parseUri(uri,0);
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtils.showToast("你的手机中未安装腾讯地图",1);
        }
    }
}
