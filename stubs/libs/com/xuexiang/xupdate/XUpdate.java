/*
 * Replacement written for this app of the update library (XUpdate API): only the members the
 * app calls. newBuild(context).updateUrl(url).updateParser(parser).update() fetches the URL with
 * OkHttp (GET) off the main thread, hands the body to the parser on the main thread and, when the
 * parsed entity has an update, prompts with an AlertDialog showing the version and its content.
 * "立即更新" downloads the package with the system DownloadManager (notification when done).
 */
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class XUpdate {

    private static final String TAG = "XUpdate";
    private static OkHttpClient sClient;

    private XUpdate() {
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) sClient = new OkHttpClient();
        return sClient;
    }

    public static final class Builder {

        private final Context mContext;
        private String mUpdateUrl;
        private IUpdateParser mParser;

        Builder(Context context) {
            mContext = context;
        }

        public Builder updateUrl(String url) {
            mUpdateUrl = url;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            mParser = parser;
            return this;
        }

        /** Starts the check; returns at once. */
        public void update() {
            final Handler main = new Handler(Looper.getMainLooper());
            Request request = new Request.Builder().url(mUpdateUrl).get().build();
            // Fetches with a client of its own by a plain GET and needs no setup; the library's
            // XUpdate instead sends the request through the IUpdateHttpService given to it at
            // init.
            client().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "update check failed: " + mUpdateUrl, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String body;
                    try {
                        ResponseBody responseBody = response.body();
                        if (!response.isSuccessful() || responseBody == null) {
                            Log.w(TAG, "update check failed: HTTP " + response.code());
                            return;
                        }
                        body = responseBody.string();
                    } finally {
                        response.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onBody(body);
                        }
                    });
                }
            });
        }

        private void onBody(String body) {
            UpdateEntity entity;
            try {
                entity = mParser.parseJson(body);
            } catch (Exception e) {
                Log.w(TAG, "update parse failed", e);
                return;
            }
            if (entity == null || !entity.isHasUpdate()) return;
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) return;
            showPrompt(entity);
        }

        /**
         * A plain AlertDialog; the library shows its own update dialog, which also displays the
         * download progress.
         */
        private void showPrompt(final UpdateEntity entity) {
            String title = "发现新版本";
            if (!TextUtils.isEmpty(entity.getVersionName())) title += " " + entity.getVersionName();
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(entity.getUpdateContent())
                    .setCancelable(!entity.isForce())
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(entity);
                        }
                    });
            if (!entity.isForce()) builder.setNegativeButton("以后再说", null);
            builder.show();
        }

        /**
         * Stops once the package is queued with the system DownloadManager; the library downloads
         * through its own service and then starts the APK install, which nothing here does.
         */
        private void download(UpdateEntity entity) {
            if (TextUtils.isEmpty(entity.getDownloadUrl())) return;
            Uri uri = Uri.parse(entity.getDownloadUrl());
            String name = uri.getLastPathSegment();
            if (TextUtils.isEmpty(name)) name = "update.apk";
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setTitle(name)
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, name);
            DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        }
    }
}
