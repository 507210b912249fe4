/*
 * Keeps the login token, invitation code and chosen city in SharedUtils. Every read returns ""
 * when nothing is stored. Login checks only look for a non-empty token, and checkLogin also sends
 * the user to the login screen when there is none.
 */
package com.obnoria.fantuanuser.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ccys.qyuilib.util.SharedUtils;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.activity.personal.LoginActivity;

/**
 * Login state and the chosen city, kept in SharedPreferences through SharedUtils. A non-empty
 * token means logged in.
 */
public class UserInfoCacheUtil {

    public static boolean isLogin() {
        // Any non-empty stored token counts as logged in; its value is not checked here.
        return !TextUtils.isEmpty(loadToken());
    }

    public static String loadToken() {
        // The stored value is cast to String, so this key must only ever hold a String.
        return (String) SharedUtils.getParam(Contents.USER_TOKEN_KEY, "");
    }

    public static void saveUserToken(String token) {
        SharedUtils.setParam(Contents.USER_TOKEN_KEY, token);
    }

    /**
     * The user's own invitation code, used in share links and posters.
     */
    public static String loadReCode() {
        return (String) SharedUtils.getParam(Contents.USER_RE_CODE, "");
    }

    public static void saveUserReCode(String reCode) {
        SharedUtils.setParam(Contents.USER_RE_CODE, reCode);
    }

    /**
     * "" when no city has been chosen yet, so callers can put it straight into query maps.
     */
    public static String loadCityId() {
        return (String) SharedUtils.getParam(Contents.USER_CITY_ID, "");
    }

    public static String loadCityName() {
        return (String) SharedUtils.getParam(Contents.USER_CITY_NAME, "");
    }

    /**
     * Note the order: name first, then id.
     */
    public static void updateCity(String cityName, String cityId) {
        SharedUtils.setParam(Contents.USER_CITY_NAME, cityName);
        SharedUtils.setParam(Contents.USER_CITY_ID, cityId);
    }

    /**
     * Drops the login (token and invitation code). The chosen city is kept.
     */
    public static void logOut(Context context) {
        // Only these two keys are changed; the city name and id stay as they are.
        SharedUtils.setParam(Contents.USER_TOKEN_KEY, null);
        SharedUtils.setParam(Contents.USER_RE_CODE, null);
    }

    /**
     * True when logged in. Otherwise opens LoginActivity with action "back", so that after login
     * the user returns to the screen that asked, and returns false.
     */
    public static boolean checkLogin(Context context) {
        if (isLogin()) {
            return true;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // The "back" action tells LoginActivity to return to the screen that asked, rather than
        // start a new flow.
        intent.putExtra("action", "back");
        if (!(context instanceof Activity)) {
            // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
            // is not an Activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }
}
