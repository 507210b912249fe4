// Stands in for the app's backend (which can't be had): the state of the cart, order and "mine" paths of one
// Store (carts, orders, addresses, balance logs, pay requests, feedback, complaints, shop applications), loaded
// from the seed's "addresses", "orders", "balanceLogs" and "payConfig" keys. Comments, collections and group buys
// live in the Store itself (shared with the home paths).
package com.obnoria.fantuanuser.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Ledger {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Store → its ledger. Weak both ways: the ledger lives as long as the Backend whose routes hold it. */
    private static final Map<Store, WeakReference<Ledger>> ALL = new WeakHashMap<>();

    final Store store;
    /** Cart lines {id, userId, shopId, spuId, speJson, num, createTime}. */
    final JsonArray carts = new JsonArray();
    /** Orders (see Orders for the fields). */
    final JsonArray orders;
    /** Addresses {id, userId, linkMan, linkPhone, address, detail, lat, lon, isDefault}. */
    final JsonArray addresses;
    /** Balance logs {id, userId, type, money, number, createTime, orderInfo?, extractInfo?, sourceUser?}. */
    final JsonArray balanceLogs;
    final JsonArray feedback = new JsonArray();
    final JsonArray complaints = new JsonArray();
    final JsonArray shopApplications = new JsonArray();
    /** Pay request key (Alipay out_trade_no or WeChat prepayid) → order id. */
    final Map<String, String> payRequests = new ConcurrentHashMap<>();
    /** appids, merchant id, promotion rate, withdrawal minimum. */
    final JsonObject payConfig;
    /** The server's start day (Store.startDay): buyDays/useDays of the goods count from it. */
    final LocalDate startDay;
    private final AtomicLong orderSeq = new AtomicLong(1000);

    private Ledger(Store store) {
        this.store = store;
        orders = store.seedArray("orders").deepCopy();
        addresses = store.seedArray("addresses").deepCopy();
        balanceLogs = store.seedArray("balanceLogs").deepCopy();
        JsonElement pc = store.seed.get("payConfig");
        payConfig = pc != null && pc.isJsonObject() ? pc.getAsJsonObject().deepCopy() : new JsonObject();
        startDay = Instant.ofEpochMilli(store.startDay).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static synchronized Ledger of(Store store) {
        WeakReference<Ledger> ref = ALL.get(store);
        Ledger l = ref == null ? null : ref.get();
        if (l == null) {
            l = new Ledger(store);
            ALL.put(store, new WeakReference<>(l));
        }
        return l;
    }

    /** Registers a route whose work runs under this ledger's lock (the server answers on several threads). */
    void route(Backend b, String path, boolean needsUser, Handler h) {
        b.route(path, needsUser, r -> {
            synchronized (Ledger.this) {
                return h.handle(r);
            }
        });
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    String newOrderNo() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + orderSeq.incrementAndGet();
    }

    /** Money rounded to cents. */
    static double money(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static String id(JsonObject o) {
        return Json.str(o, "id");
    }

    /** The objects of a whose key equals value. */
    static List<JsonObject> where(JsonArray a, String key, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : Json.objects(a)) {
            if (value != null && value.equals(Json.str(o, key))) {
                l.add(o);
            }
        }
        return l;
    }

    static void remove(JsonArray a, JsonObject o) {
        for (int k = 0; k < a.size(); k++) {
            if (a.get(k) == o) {
                a.remove(k);
                return;
            }
        }
    }

    /** The element of a with this id that belongs to user, or a refusal. */
    JsonObject own(JsonArray a, String id, JsonObject user, String what) throws Reply {
        JsonObject o = store.find(a, id);
        if (o == null || !id(user).equals(Json.str(o, "userId"))) {
            throw new Reply(400, what + "不存在");
        }
        return o;
    }

    JsonObject goods(String id) {
        return store.find(store.goods, id);
    }

    JsonObject shop(String id) {
        return store.find(store.shops, id);
    }

    JsonObject userById(String id) {
        return store.find(store.users, id);
    }

    /** The first image of a goods ("images" is a list of paths, or a comma-joined String). */
    static String firstImg(JsonObject goods) {
        JsonElement e = goods == null ? null : goods.get("images");
        if (e == null || e.isJsonNull()) {
            return Json.str(goods, "firstImg");
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray().size() == 0 ? "" : e.getAsJsonArray().get(0).getAsString();
        }
        String s = e.getAsString();
        int c = s.indexOf(',');
        return c < 0 ? s : s.substring(0, c);
    }

    /** The user's default address (or the first one), null when the user has none. */
    JsonObject defaultAddress(JsonObject user) {
        JsonObject first = null;
        for (JsonObject a : where(addresses, "userId", id(user))) {
            if (Json.num(a, "isDefault", 0) == 1) {
                return a;
            }
            if (first == null) {
                first = a;
            }
        }
        return first;
    }

    /** By createTime, newest first; rows of one time keep the later-added first. */
    static List<JsonObject> newestFirst(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>(l);
        Collections.reverse(out);
        out.sort((a, b) -> String.valueOf(Json.str(b, "createTime")).compareTo(String.valueOf(Json.str(a, "createTime"))));
        return out;
    }

    /** Adds money to the user's balance (negative to take it) and returns the new balance. */
    static double addBalance(JsonObject user, double delta) {
        double b = money(Json.dbl(user, "balance", 0) + delta);
        user.addProperty("balance", b);
        return b;
    }

    /** Writes a balance log row and returns it. */
    JsonObject log(JsonObject user, String type, double money) {
        JsonObject l = new JsonObject();
        l.addProperty("id", store.newId());
        l.addProperty("userId", id(user));
        l.addProperty("type", type);
        l.addProperty("money", money(money));
        l.addProperty("number", newOrderNo());
        l.addProperty("createTime", now());
        balanceLogs.add(l);
        return l;
    }
}
