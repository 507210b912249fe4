/*
 * Seeds the shared backend Store with the shop tests' records in one guarded call. ensure first
 * checks whether the paged shop is already there and returns at once if so; otherwise it builds
 * every record through the shop and setMeal factories. It then appends them to the store's shops,
 * goods and comments lists, so repeated calls from many tests add each record only once.
 */
package com.obnoria.fantuanuser.shops;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.backend.Store;

/**
 * Shops of the shop tests, added once to the shared backend in cities of their own (129: twelve shops, star i*5%12
 * about i km north of the default position; 1299: one closed shop with twelve set meals and twelve comments, no
 * phone and no position), so other tests' lists are unchanged. Their set meals have a category of no screen.
 */
final class ShopSeed {
    static final String CITY = "129";
    static final String PAGED_SHOP = "12990";
    /** A set meal of the open shop 12901. */
    static final String MEAL = "1290199";

    /**
     * Only static members are used, so no instance is ever made.
     */
    private ShopSeed() {
    }

    /**
     * Synchronized so that two callers cannot both miss the marker shop and append the same
     * records twice; the check and all the appends happen under one lock.
     */
    static synchronized void ensure(Store s) {
        // The closed shop is added after the twelve numbered shops, so its presence marks a
        // finished seed and makes every later call a no-op.
        if (s.find(s.shops, PAGED_SHOP) != null) {
            return;
        }
        // Ids are padded to two digits: i=1 gives 12901, i=10 gives 12910. Shops 1 to 6 get type 1
        // and the others type 7. The star for i=3 is 15%12=3, times 0.8 = 2.4; for i=2 it is
        // 10*0.8 = 8.0.
        for (int i = 1; i <= 12; i++) {
            boolean hotpot = i <= 6;
            s.shops.add(shop("129" + (i < 10 ? "0" : "") + i, CITY, (hotpot ? "宜宾火锅" : "宜宾甜品") + i,
                    hotpot ? "1" : "7", i * 5 % 12 * 0.8, "" + (30.572 + i * 0.01), "104.066", "0831-100" + i, true));
        }
        // Empty coordinates and phone, and open set to false, give the paged shop none of the data
        // the numbered shops carry.
        s.shops.add(shop(PAGED_SHOP, "1299", "翻页小店", "1", 8, "", "", "", false));
        s.goods.add(setMeal(MEAL, "12901", "宜宾扫码餐"));
        for (int i = 1; i <= 12; i++) {
            // Meal ids run 1299101 to 1299112 and comment ids 1299201 to 1299212, so twelve of
            // each fall on the paged shop and span more than one page.
            s.goods.add(setMeal("1299" + (100 + i), PAGED_SHOP, "翻页餐" + i));
            JsonObject c = new JsonObject();
            c.addProperty("id", "1299" + (200 + i));
            c.addProperty("shopId", PAGED_SHOP);
            c.addProperty("userId", "1");
            c.addProperty("content", "点评" + i);
            c.addProperty("star", 6);
            c.addProperty("createTime", "2024-06-" + (10 + i) + " 12:00:00");
            s.comments.add(c);
        }
    }

    private static JsonObject setMeal(String id, String shopId, String name) {
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("shopId", shopId);
        g.addProperty("typeId", CITY);
        g.addProperty("spuType", "setMeal");
        g.addProperty("name", name);
        g.addProperty("appPrice", 20.0);
        g.addProperty("originalPrice", 30.0);
        g.addProperty("stock", 99);
        g.addProperty("state", 1);
        return g;
    }

    /**
     * Every shop gets an address built from its name and an empty tag array, so readers of these
     * fields always find them present.
     */
    private static JsonObject shop(String id, String city, String name, String type, double star, String lat,
                                   String lon, String phone, boolean open) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("cityId", city);
        o.addProperty("typeId", type);
        o.addProperty("name", name);
        o.addProperty("star", star);
        o.addProperty("lat", lat);
        o.addProperty("lon", lon);
        o.addProperty("account", phone);
        o.addProperty("address", name + "路1号");
        o.addProperty("open", open);
        o.add("tag", new JsonArray());
        return o;
    }
}
