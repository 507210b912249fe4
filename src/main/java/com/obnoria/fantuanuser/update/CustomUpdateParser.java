/*
 * Parses the update-check response for XUpdate. parseJson returns an UpdateEntity only when the
 * server version is newer than the installed one. It returns null for a failed envelope and when
 * there is nothing newer, and toasts those two cases only when showTip is set. Malformed JSON and
 * package lookup errors propagate as exceptions to XUpdate.
 */
package com.obnoria.fantuanuser.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.core.content.pm.PackageInfoCompat;

import com.ccys.qyuilib.util.ToastUtils;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import org.json.JSONObject;

/**
 * Reads the backend's update info for XUpdate. The response is the usual envelope
 * {"status":200,"msg":"","data":{"versionCode":2,"versionName":"1.1.0","updateContent":"...",
 * "downloadUrl":"https://.../app.apk","isForce":0}}; there is an update when data.versionCode is
 * above the installed versionCode. isForce 1 means the update cannot be postponed.
 */
public class CustomUpdateParser implements IUpdateParser {

    private Context context;
    /**
     * When false the check runs silently, and the caller only learns of an update through the
     * returned entity.
     */
    private boolean showTip;

    /**
     * showTip: the user asked for the check, so "no update" and server errors are toasted too.
     */
    public CustomUpdateParser(Context context, boolean showTip) {
        this.context = context;
        this.showTip = showTip;
    }

    @Override
    public UpdateEntity parseJson(String json) throws Exception {
        // Text that is not a JSON object throws JSONException here.
        JSONObject response = new JSONObject(json);
        // A missing status reads as 0, so it is handled as a failure.
        if (response.optInt("status") != 200) {
            if (showTip) {
                // The fixed text is the fallback when the envelope has no msg; 1 is the toast's
                // duration argument.
                ToastUtils.showToast(response.optString("msg", "检查更新失败"), 1);
            }
            return null;
        }
        JSONObject data = response.optJSONObject("data");
        // A missing data object gives versionCode 0. That is never above an installed version, so
        // the method returns before data is dereferenced.
        int versionCode = data == null ? 0 : data.optInt("versionCode");
        // The comparison is strict. With installed version 2, a server value of 3 gives an update,
        // while 2 or 1 give "already latest".
        if (versionCode <= installedVersionCode()) {
            if (showTip) {
                ToastUtils.showToast("已是最新版本", 1);
            }
            return null;
        }
        return new UpdateEntity()
                .setHasUpdate(true)
                .setForce(data.optInt("isForce") == 1)
                .setVersionCode(versionCode)
                .setVersionName(optText(data, "versionName"))
                .setUpdateContent(optText(data, "updateContent"))
                .setDownloadUrl(optText(data, "downloadUrl"));
    }

    /**
     * This reads the running app's own versionCode as a long. PackageInfoCompat handles both older
     * versionCode and newer longVersionCode devices.
     */
    private long installedVersionCode() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return PackageInfoCompat.getLongVersionCode(info);
    }

    /**
     * The string value, or null when absent or JSON null.
     */
    private static String optText(JSONObject data, String key) {
        // The isNull check is needed because optString returns the text "null" for a JSON null
        // value.
        String value = data.isNull(key) ? null : data.optString(key);
        return TextUtils.isEmpty(value) ? null : value;
    }
}
