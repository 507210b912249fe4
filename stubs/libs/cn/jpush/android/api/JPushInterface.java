/*
 * Stand-in written for this app of the JPush SDK: there is no push service to reach, so init and
 * setAlias record their values, readable through isInitialized / getRecordedAlias /
 * getRecordedAliasSequence. init starts the app's JCommonService subclass, found as the SDK finds
 * it, by the action cn.jiguang.user.service.action. Only the members the app calls, and the record.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class JPushInterface {

    private static boolean initialized;
    private static String alias;
    private static int aliasSequence;

    public static void init(Context context) {
        initialized = true;
        Intent action = new Intent("cn.jiguang.user.service.action").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(action, 0);
        if (!services.isEmpty()) {
            context.startService(action.setClassName(context, services.get(0).serviceInfo.name));
        }
    }

    /**
     * Binds this device to an alias (the app passes the user id); sequence tags the request.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        // The SDK sends the alias to its server and later reports the outcome for this sequence
        // through JPushMessageReceiver.onAliasOperatorResult; this stub only stores the values and
        // never reports back.
        JPushInterface.aliasSequence = sequence;
        JPushInterface.alias = alias;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getRecordedAlias() {
        return alias;
    }

    public static int getRecordedAliasSequence() {
        return aliasSequence;
    }
}
