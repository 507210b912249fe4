// Stands in for the app's backend (which can't be had): small JSON helpers (Gson) shared by the handlers.
package com.obnoria.fantuanuser.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class Json {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /** One page of all by pageNum (1-based, default 1) / pageSize (default 10): {"list":[…],"total":n}. */
    public static JsonObject page(List<JsonObject> all, Request r) {
        int pageNum = Math.max(1, r.i("pageNum", 1));
        int pageSize = r.i("pageSize", 10);
        if (pageSize <= 0) {
            pageSize = 10;
        }
        JsonArray list = new JsonArray();
        long from = (long) (pageNum - 1) * pageSize;
        for (long k = from; k < all.size() && k < from + pageSize; k++) {
            list.add(all.get((int) k));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", all.size());
        o.addProperty("pageNum", pageNum);
        o.addProperty("pageSize", pageSize);
        return o;
    }

    public static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    public static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) {
            a.add(o);
        }
        return a;
    }

    /** The member as a String, or null when missing or JSON null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static int num(JsonObject o, String key, int dflt) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? dflt : e.getAsInt();
    }

    public static double dbl(JsonObject o, String key, double dflt) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? dflt : e.getAsDouble();
    }

    public static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
