/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.util;

import com.google.gson.Gson;

/**
 * Gson helpers, named as the app calls them: BeanFormToJson parses JSON into an object and
 * JsonFormToBean writes an object as JSON.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Parses json into cls. A malformed string throws com.google.gson.JsonSyntaxException.
     */
    public static <T> T BeanFormToJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String JsonFormToBean(Object obj) {
        return GSON.toJson(obj);
    }
}
