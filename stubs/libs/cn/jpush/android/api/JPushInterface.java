/*
 * Stand-in written for this app of the JPush SDK: there is no push service to reach, so init and
 * setAlias record their values, readable through isInitialized / getRecordedAlias /
 * getRecordedAliasSequence. Only the members the app calls, and the record.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean initialized;
    private static String alias;
    private static int aliasSequence;

    public static void init(Context context) {
        initialized = true;
    }

    /**
     * Binds this device to an alias (the app passes the user id); sequence tags the request.
     */
    public static void setAlias(Context context, int sequence, String alias) {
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
