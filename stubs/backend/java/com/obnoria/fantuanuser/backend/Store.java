// Stands in for the app's backend (which can't be had): the in-memory store, loaded from the seed file
// backend-seed.json beside these classes, plus the state the requests change (users, tokens, SMS codes, files).
package com.obnoria.fantuanuser.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {
    /** The parsed seed file (read-only by convention; mutable copies live below). */
    public final JsonObject seed;
    /** Users: the seed's users, then those created on first login. */
    public final JsonArray users;
    /** Catalogue (mutable copies of the seed's arrays: orders change stock and sales). */
    public final JsonArray cities;
    public final JsonArray shops;
    /** Goods (spu) of every spuType; their specs are the seed's "specs" (answered as spuSpecsList). */
    public final JsonArray goods;
    /** Shop comments {id, shopId, userId, orderId?, spuId?, content, star (0..10), images, createTime,
     *  isReply, shopReply}: the seed's, then those users write. */
    public final JsonArray comments;
    /** Collections {id, userId, objId, type (a spuType or "shop"), createTime}. */
    public final JsonArray collections;
    /** Open and full group buys {id, spuId, oneUserId, twoUserId (null while open), createTime}. */
    public final JsonArray groupBuys;
    /** The app update info both update URLs answer (a test may raise versionCode to offer an update). */
    public final JsonObject updateInfo;
    /** Start of the server's day: the seed's buyDays/useDays count from it. */
    public final long startDay;
    /** Every token ever issued → the user id it was issued to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** User id → the token of the user's latest login (older tokens of the user are replaced). */
    public final Map<String, String> currentToken = new ConcurrentHashMap<>();
    /** Phone → the last code the SMS stand-in "sent". */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Phone → when its last code was sent (ms). */
    public final Map<String, Long> codeTimes = new ConcurrentHashMap<>();
    /** Phone → the server timestamp last handed out for it (getCurSysTimestamp), which getMsgCode's
     *  signature must use. */
    public final Map<String, Long> issuedTimestamps = new ConcurrentHashMap<>();
    /** Served files: path after /riceBallLive/ (e.g. "upload/12.png") → bytes (uploads). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);

    public Store() {
        try (InputStream in = Store.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) {
                throw new IllegalStateException("backend-seed.json is not on the classpath");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users = seedArray("users").deepCopy();
        cities = seedArray("cities").deepCopy();
        shops = seedArray("shops").deepCopy();
        goods = seedArray("goods").deepCopy();
        comments = seedArray("comments").deepCopy();
        collections = seedArray("collections").deepCopy();
        groupBuys = seedArray("groupBuys").deepCopy();
        updateInfo = seed.getAsJsonObject("updateInfo").deepCopy();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        startDay = c.getTimeInMillis();
    }

    /** The seed's array by name (an empty array when missing). */
    public JsonArray seedArray(String name) {
        JsonElement e = seed.get(name);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    /** The user a token belongs to when it is the user's current token, else null. */
    public JsonObject user(String token) {
        if (token == null) {
            return null;
        }
        String id = tokens.get(token);
        if (id == null || !token.equals(currentToken.get(id))) {
            return null;
        }
        return find(users, id);
    }

    /** The element of a whose "id" is id, or null. */
    public JsonObject find(JsonArray a, String id) {
        if (a == null || id == null) {
            return null;
        }
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(Json.str(o, "id"))) {
                return o;
            }
        }
        return null;
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The code the SMS stand-in last sent to phone (what the user "received"), or null. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Stand-in for the SMS gateway: keeps the code for checking and writes it to the server's log. */
    void sendSms(String phone, String code) {
        codes.put(phone, code);
        codeTimes.put(phone, System.currentTimeMillis());
        System.err.println("SMS to " + phone + ": " + code);
    }

    /** True when code is the last code sent to phone and still fresh; a matching code is used up. */
    public boolean checkCode(String phone, String code) {
        String sent = phone == null ? null : codes.get(phone);
        Long at = phone == null ? null : codeTimes.get(phone);
        long ttl = Json.num(seed.getAsJsonObject("msgCode"), "codeTtlSeconds", 300) * 1000L;
        if (sent == null || at == null || !sent.equals(code) || System.currentTimeMillis() - at > ttl) {
            return false;
        }
        codes.remove(phone);
        codeTimes.remove(phone);
        return true;
    }
}
