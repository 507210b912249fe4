/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.ccys.qyuilib.permission.QyPermissionCallBackLisener;
import com.ccys.qyuilib.permission.QyPermissionUtil;

/**
 * Two-button confirmation before dialling a number. On confirm the number is called (CALL_PHONE
 * is asked for through fm if needed); without the permission the dialler opens with the number.
 */
public class CallPhoneDialog {

    public static void showIos(final Context context, final FragmentManager fm, String title, String message, final String phone) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message + " " + phone)
                .setNegativeButton("取消", null)
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QyPermissionUtil.requestPermission(context, fm, QyPermissionUtil.callphone_permissions, new QyPermissionCallBackLisener() {
                            @Override
                            public void granted() {
                                dial(context, Intent.ACTION_CALL, phone);
                            }

                            @Override
                            public void denied() {
                                dial(context, Intent.ACTION_DIAL, phone);
                            }
                        });
                    }
                })
                .show();
    }

    private static void dial(Context context, String action, String phone) {
        Intent intent = new Intent(action, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
