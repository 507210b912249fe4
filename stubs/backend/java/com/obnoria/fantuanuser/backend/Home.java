// Stands in for the app's backend (which can't be had): the home, city, system-code, goods, shop and comment
// paths, and the app-update URL. Answers are computed from the Store: filters, sorts, distances, discounts,
// shop ratings from comments, times relative to the server's start day.
package com.obnoria.fantuanuser.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class Home {
    private static final long DAY = 24L * 3600 * 1000;

    private Home() {
    }

    static void register(Backend b) {
        final Store s = b.store;
        b.route("common/queryCityAll", false, r -> cities(s, r));
        b.route("common/querySysCodeById", false, r -> sysCode(s, r));
        b.route("common/queryTypeAll", false, r -> types(s, r));
        b.route("userHomeApi/homeData", false, r -> homeData(s, r));
        b.route("userHomeApi/spuVoQuery", false, r -> spuQuery(s, r));
        b.route("userHomeApi/recommendedToday", false, r -> recommended(s, r));
        b.route("userHomeApi/shopInfoQuery", false, r -> shopQuery(s, r));
        b.route("userHomeApi/commentQuery", false, r -> shopComments(s, r));
        b.route("common/userAppUpdateInfo", false, r -> updateInfo(s, r));
    }

    // ---- common ----

    /** The cities page as a plain array [{id, name}]. */
    private static Object cities(Store s, Request r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : Json.objects(s.cities)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Json.str(c, "id"));
            o.addProperty("name", Json.str(c, "name"));
            all.add(o);
        }
        return Json.page(all, r).get("list");
    }

    private static Object sysCode(Store s, Request r) throws Reply {
        String id = r.p("id");
        JsonObject codes = s.seed.getAsJsonObject("sysCodes");
        if (id == null || !codes.has(id)) {
            throw new Reply(400, "参数不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("codeValue", codes.get(id).getAsString());
        return o;
    }

    /** With shopId: the shop's goods menus [{id, menuName}]; without: the categories. */
    private static Object types(Store s, Request r) {
        JsonArray out = new JsonArray();
        String shopId = r.p("shopId");
        if (shopId != null && !shopId.isEmpty()) {
            for (JsonObject m : Json.objects(s.seedArray("menus"))) {
                if (shopId.equals(Json.str(m, "shopId"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", Json.str(m, "id"));
                    o.addProperty("menuName", Json.str(m, "menuName"));
                    out.add(o);
                }
            }
            return out;
        }
        for (JsonObject t : sortedTypes(s, r.p("type"))) {
            JsonObject o = typeView(t);
            o.addProperty("menuName", Json.str(t, "name"));
            out.add(o);
        }
        return out;
    }

    /** The update info; its downloadUrl made absolute against this server. */
    private static Object updateInfo(Store s, Request r) {
        JsonObject o = s.updateInfo.deepCopy();
        String url = Json.str(o, "downloadUrl");
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            o.addProperty("downloadUrl", r.baseUrl + url);
        }
        return o;
    }

    // ---- home ----

    /** typeList (categories of the scene "home" or "liveShop"), bannerVos (the city's and global banners of
     *  the scene) and logList (the city's latest group-buy activity). */
    private static Object homeData(Store s, Request r) {
        String cityId = r.p("cityId");
        String type = r.p("type");
        JsonObject data = new JsonObject();
        JsonArray typeList = new JsonArray();
        for (JsonObject t : sortedTypes(s, type)) {
            typeList.add(typeView(t));
        }
        data.add("typeList", typeList);
        List<JsonObject> banners = new ArrayList<>();
        for (JsonObject b : Json.objects(s.seedArray("banners"))) {
            String bc = Json.str(b, "cityId");
            boolean scene = type == null || type.isEmpty() || type.equals(Json.str(b, "scene"));
            if (scene && (bc == null || bc.equals(cityId))) {
                banners.add(b);
            }
        }
        banners.sort(Comparator.comparingInt(b -> Json.num(b, "sort", 0)));
        JsonArray bannerVos = new JsonArray();
        for (JsonObject b : banners) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Json.str(b, "id"));
            o.addProperty("image", Json.str(b, "image"));
            o.addProperty("jumpType", Json.str(b, "jumpType"));
            o.addProperty("spuType", Json.str(b, "spuType"));
            o.addProperty("objContent", Json.str(b, "objContent"));
            bannerVos.add(o);
        }
        data.add("bannerVos", bannerVos);
        data.add("logList", logList(s, cityId));
        return data;
    }

    /** Notice lines from the group buys of the city's goods, newest first (at most 10). */
    private static JsonArray logList(Store s, String cityId) {
        List<JsonObject> buys = Json.objects(s.groupBuys);
        buys.sort(Comparator.comparing((JsonObject g) -> String.valueOf(Json.str(g, "createTime"))).reversed());
        JsonArray lines = new JsonArray();
        for (JsonObject g : buys) {
            JsonObject spu = s.find(s.goods, Json.str(g, "spuId"));
            JsonObject shop = spu == null ? null : s.find(s.shops, Json.str(spu, "shopId"));
            if (shop == null || (cityId != null && !cityId.isEmpty() && !cityId.equals(Json.str(shop, "cityId")))) {
                continue;
            }
            JsonObject one = s.find(s.users, Json.str(g, "oneUserId"));
            JsonObject two = s.find(s.users, Json.str(g, "twoUserId"));
            if (two != null) {
                lines.add(maskedName(two) + " 参与了「" + Json.str(spu, "name") + "」拼团，拼团成功");
            } else if (one != null) {
                lines.add(maskedName(one) + " 发起了「" + Json.str(spu, "name") + "」拼团，等你参团");
            }
            if (lines.size() >= 10) {
                break;
            }
        }
        return lines;
    }

    private static String maskedName(JsonObject user) {
        String name = Json.str(user, "nickname");
        if (name == null || name.isEmpty()) {
            name = Json.str(user, "account");
        }
        return name.length() <= 1 ? name + "**" : name.charAt(0) + "**";
    }

    private static List<JsonObject> sortedTypes(Store s, String scene) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : Json.objects(s.seedArray("types"))) {
            boolean in = scene == null || scene.isEmpty();
            for (JsonElement e : t.getAsJsonArray("scenes")) {
                in |= e.getAsString().equals(scene);
            }
            if (in) {
                out.add(t);
            }
        }
        out.sort(Comparator.comparingInt(t -> Json.num(t, "sort", 0)));
        return out;
    }

    private static JsonObject typeView(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Json.str(t, "id"));
        o.addProperty("name", Json.str(t, "name"));
        o.addProperty("logo", Json.str(t, "logo"));
        return o;
    }

    // ---- goods ----

    /** One path, three uses: detail by id; a shop's goods (shopId); a city's goods list (spuType, typeId, name,
     *  orderBy recommend|distance|sales|starD|starA with lat/lon). */
    private static Object spuQuery(Store s, Request r) throws Reply {
        String id = r.p("id");
        if (id != null && !id.isEmpty()) {
            JsonObject g = s.find(s.goods, id);
            if (g == null) {
                throw new Reply(400, "商品不存在");
            }
            return goodsView(s, g, r);
        }
        String shopId = r.p("shopId");
        String spuType = r.p("spuType");
        String typeId = r.p("typeId");
        List<JsonObject> found = new ArrayList<>();
        if (shopId != null && !shopId.isEmpty()) {
            // A shop's goods, off-sale ones included (the screens mark them); typeId is the shop's menu.
            for (JsonObject g : Json.objects(s.goods)) {
                if (shopId.equals(Json.str(g, "shopId")) && matches(g, "spuType", spuType) && matches(g, "menuId", typeId)) {
                    found.add(g);
                }
            }
        } else {
            found = cityGoods(s, r, spuType);
            String word = keyword(r);
            List<JsonObject> kept = new ArrayList<>();
            for (JsonObject g : found) {
                JsonObject shop = s.find(s.shops, Json.str(g, "shopId"));
                if (!matches(g, "typeId", typeId)) {
                    continue;
                }
                if (word != null && !Json.str(g, "name").contains(word) && !Json.str(shop, "name").contains(word)) {
                    continue;
                }
                kept.add(g);
            }
            found = sortGoods(s, kept, r);
        }
        return goodsPage(s, found, r);
    }

    /** Today's picks: the city's recommended group buys on sale, best sellers first. */
    private static Object recommended(Store s, Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : cityGoods(s, r, "twoGroup")) {
            if (Json.bool(g, "recommend")) {
                found.add(g);
            }
        }
        found.sort(Comparator.comparingInt((JsonObject g) -> Json.num(g, "sales", 0)).reversed());
        return goodsPage(s, found, r);
    }

    /** On-sale goods of the shops of cityId (every city when it is empty), of spuType when given. */
    private static List<JsonObject> cityGoods(Store s, Request r, String spuType) {
        String cityId = r.p("cityId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : Json.objects(s.goods)) {
            JsonObject shop = s.find(s.shops, Json.str(g, "shopId"));
            if (shop == null || Json.num(g, "state", 1) != 1 || !matches(g, "spuType", spuType)) {
                continue;
            }
            if (cityId != null && !cityId.isEmpty() && !cityId.equals(Json.str(shop, "cityId"))) {
                continue;
            }
            out.add(g);
        }
        return out;
    }

    private static List<JsonObject> sortGoods(Store s, List<JsonObject> list, Request r) {
        String orderBy = r.p("orderBy");
        final double[] at = position(r);
        List<JsonObject> out = new ArrayList<>(list);
        if ("distance".equals(orderBy) && at != null) {
            out.sort(Comparator.comparingDouble(g -> distance(at, s.find(s.shops, Json.str(g, "shopId")))));
        } else if ("sales".equals(orderBy)) {
            out.sort(Comparator.comparingInt((JsonObject g) -> Json.num(g, "sales", 0)).reversed());
        } else if ("starD".equals(orderBy) || "starA".equals(orderBy)) {
            Comparator<JsonObject> c = Comparator.comparingDouble(g -> shopStar(s, s.find(s.shops, Json.str(g, "shopId"))));
            out.sort("starD".equals(orderBy) ? c.reversed() : c);
        } else if ("recommend".equals(orderBy)) {
            out.sort(Comparator.comparingInt((JsonObject g) -> Json.bool(g, "recommend") ? 0 : 1)
                    .thenComparing(Comparator.comparingInt((JsonObject g) -> Json.num(g, "sales", 0)).reversed()));
        }
        return out;
    }

    private static JsonObject goodsPage(Store s, List<JsonObject> found, Request r) {
        JsonObject page = Json.page(found, r);
        JsonArray views = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("list")) {
            views.add(goodsView(s, e.getAsJsonObject(), r));
        }
        page.add("list", views);
        return page;
    }

    /** Everything the goods screens read (GoodsDetailsEntity, GroupSearchEntity and ShopCommodityEntity rows). */
    static JsonObject goodsView(Store s, JsonObject g, Request r) {
        JsonObject shop = s.find(s.shops, Json.str(g, "shopId"));
        JsonObject o = new JsonObject();
        String id = Json.str(g, "id");
        String spuType = Json.str(g, "spuType");
        o.addProperty("id", id);
        o.addProperty("name", Json.str(g, "name"));
        o.addProperty("spuType", spuType);
        o.addProperty("shopId", Json.str(g, "shopId"));
        o.addProperty("typeId", Json.str(g, "typeId"));
        o.addProperty("menuId", Json.str(g, "menuId"));
        String images = joined(g.get("images"));
        String first = images.isEmpty() ? "" : images.split(",")[0];
        o.addProperty("images", images);
        o.addProperty("firstImg", first);
        o.addProperty("posterImg", g.has("posterImg") ? Json.str(g, "posterImg") : first);
        o.addProperty("video", Json.str(g, "video"));
        o.addProperty("videoImg", Json.str(g, "videoImg"));
        o.addProperty("content", Json.str(g, "content"));
        double appPrice = Json.dbl(g, "appPrice", 0);
        double originalPrice = Json.dbl(g, "originalPrice", 0);
        o.addProperty("appPrice", appPrice);
        o.addProperty("originalPrice", originalPrice);
        o.addProperty("ownPrice", Json.dbl(g, "ownPrice", 0));
        double rightPrice = Json.dbl(g, "rightPrice", appPrice);
        o.addProperty("rightPrice", rightPrice);
        o.addProperty("distributionPrice", Json.dbl(g, "distributionPrice", appPrice));
        // 折 of the price shown beside it: rightPrice on the group-buy rows (other goods' rightPrice is appPrice)
        o.addProperty("discount", discount(rightPrice, originalPrice));
        o.addProperty("sales", Json.num(g, "sales", 0));
        o.addProperty("stock", Json.num(g, "stock", 0));
        o.addProperty("limitNum", Json.num(g, "limitNum", 0));
        o.addProperty("state", Json.num(g, "state", 1));
        o.addProperty("isOpen", shop != null && Json.bool(shop, "open") ? 1 : 0);
        o.addProperty("activityState", activityState(s, g));
        o.addProperty("isCollect", collected(s, r, id, false) ? 1 : 0);
        JsonElement spe = g.get("speJson");
        boolean hasSpe = spe != null && spe.isJsonArray() && spe.getAsJsonArray().size() > 0;
        o.addProperty("isSpe", hasSpe ? 1 : 0);
        o.addProperty("speJson", hasSpe ? Json.GSON.toJson(spe) : null);
        o.addProperty("details", g.has("details") ? Json.GSON.toJson(g.get("details")) : "[]");
        o.addProperty("instructions", g.has("instructions") ? Json.GSON.toJson(g.get("instructions")) : "[]");
        o.addProperty("tag", joined(g.get("tag")));
        o.addProperty("finalBuyTime", g.has("buyDays") ? endOfDay(s, Json.num(g, "buyDays", 0), "yyyy/MM/dd HH:mm:ss") : null);
        o.addProperty("finalUseTime", g.has("useDays") ? endOfDay(s, Json.num(g, "useDays", 0), "yyyy-MM-dd HH:mm:ss") : null);
        o.addProperty("star", shopStar(s, shop));
        o.addProperty("shopName", Json.str(shop, "name"));
        o.addProperty("shopLogo", Json.str(shop, "logo"));
        o.addProperty("shopPhone", Json.str(shop, "account"));
        o.addProperty("address", Json.str(shop, "address"));
        o.addProperty("businessTime", Json.str(shop, "businessTime"));
        o.addProperty("lat", Json.str(shop, "lat"));
        o.addProperty("lon", Json.str(shop, "lon"));
        addDistance(o, r, shop);
        JsonArray specs = new JsonArray();
        if (g.has("specs")) {
            for (JsonObject sp : Json.objects(g.getAsJsonArray("specs"))) {
                JsonObject v = new JsonObject();
                v.addProperty("id", Json.str(sp, "id"));
                v.addProperty("name", Json.str(sp, "name"));
                v.addProperty("img", sp.has("img") ? Json.str(sp, "img") : first);
                v.addProperty("appPrice", Json.dbl(sp, "appPrice", appPrice));
                v.addProperty("rightPrice", Json.dbl(sp, "rightPrice", Json.dbl(g, "rightPrice", appPrice)));
                specs.add(v);
            }
        }
        o.add("spuSpecsList", specs);
        if ("twoGroup".equals(spuType)) {
            o.add("groupBuyingList", groupBuying(s, id));
        }
        return o;
    }

    /** The goods' group buys, oldest first: [{id, oneImg, twoImg (null while the group is open)}]. */
    private static JsonArray groupBuying(Store s, String spuId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject gb : Json.objects(s.groupBuys)) {
            if (spuId.equals(Json.str(gb, "spuId"))) {
                mine.add(gb);
            }
        }
        mine.sort(Comparator.comparing((JsonObject gb) -> String.valueOf(Json.str(gb, "createTime"))));
        JsonArray out = new JsonArray();
        for (JsonObject gb : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Json.str(gb, "id"));
            o.addProperty("oneImg", Json.str(s.find(s.users, Json.str(gb, "oneUserId")), "headImg"));
            o.addProperty("twoImg", Json.str(s.find(s.users, Json.str(gb, "twoUserId")), "headImg"));
            out.add(o);
        }
        return out;
    }

    /** 1 for goods of an activity (seed "activity": true) whose final use time has not passed. */
    static int activityState(Store s, JsonObject g) {
        if (!Json.bool(g, "activity")) {
            return 0;
        }
        long end = s.startDay + (Json.num(g, "useDays", 0) + 1) * DAY - 1000;
        return System.currentTimeMillis() <= end ? 1 : 0;
    }

    /** The day startDay + days at 23:59:59 in the given pattern. */
    static String endOfDay(Store s, int days, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(s.startDay + (days + 1) * DAY - 1000));
    }

    /** Price over original price in tenths ("8.5折"), one decimal; 0 when there is no reduction. */
    static float discount(double price, double original) {
        if (original <= 0 || price >= original) {
            return 0;
        }
        return Math.round(price / original * 100) / 10f;
    }

    // ---- shops ----

    /** Detail by id, or a list by cityId, typeId, name, orderBy starD|starA|distance with lat/lon. */
    private static Object shopQuery(Store s, Request r) throws Reply {
        String id = r.p("id");
        if (id != null && !id.isEmpty()) {
            JsonObject shop = s.find(s.shops, id);
            if (shop == null) {
                throw new Reply(400, "店铺不存在");
            }
            return shopView(s, shop, r, true);
        }
        String cityId = r.p("cityId");
        String word = keyword(r);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject shop : Json.objects(s.shops)) {
            if (cityId != null && !cityId.isEmpty() && !cityId.equals(Json.str(shop, "cityId"))) {
                continue;
            }
            if (!matches(shop, "typeId", r.p("typeId")) || (word != null && !Json.str(shop, "name").contains(word))) {
                continue;
            }
            found.add(shop);
        }
        String orderBy = r.p("orderBy");
        final double[] at = position(r);
        if ("distance".equals(orderBy) && at != null) {
            found.sort(Comparator.comparingDouble(shop -> distance(at, shop)));
        } else if ("starD".equals(orderBy) || "starA".equals(orderBy)) {
            Comparator<JsonObject> c = Comparator.comparingDouble(shop -> shopStar(s, shop));
            found.sort("starD".equals(orderBy) ? c.reversed() : c);
        }
        JsonObject page = Json.page(found, r);
        JsonArray views = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("list")) {
            views.add(shopView(s, e.getAsJsonObject(), r, false));
        }
        page.add("list", views);
        return page;
    }

    private static JsonObject shopView(Store s, JsonObject shop, Request r, boolean detail) {
        JsonObject o = new JsonObject();
        String id = Json.str(shop, "id");
        o.addProperty("id", id);
        o.addProperty("cityId", Json.str(shop, "cityId"));
        o.addProperty("typeId", Json.str(shop, "typeId"));
        o.addProperty("name", Json.str(shop, "name"));
        o.addProperty("logo", Json.str(shop, "logo"));
        o.addProperty("background", Json.str(shop, "background"));
        o.addProperty("star", shopStar(s, shop));
        o.addProperty("commentNum", commentsOf(s, id).size());
        o.addProperty("discount", Json.dbl(shop, "discount", 0));
        o.addProperty("tag", joined(shop.get("tag")));
        o.addProperty("notice", Json.str(shop, "notice"));
        o.addProperty("account", Json.str(shop, "account"));
        o.addProperty("address", Json.str(shop, "address"));
        o.addProperty("businessTime", Json.str(shop, "businessTime"));
        o.addProperty("lat", Json.str(shop, "lat"));
        o.addProperty("lon", Json.str(shop, "lon"));
        o.addProperty("isOpen", Json.bool(shop, "open") ? 1 : 0);
        addDistance(o, r, shop);
        if (detail) {
            o.addProperty("description", Json.str(shop, "description"));
            o.addProperty("isCollect", collected(s, r, id, true) ? 1 : 0);
        }
        return o;
    }

    /** The shop's rating on the 0..10 scale: the mean of its comments' stars, else the seed's rating. */
    static float shopStar(Store s, JsonObject shop) {
        if (shop == null) {
            return 0;
        }
        List<JsonObject> cs = commentsOf(s, Json.str(shop, "id"));
        if (cs.isEmpty()) {
            return (float) Json.dbl(shop, "star", 0);
        }
        double sum = 0;
        for (JsonObject c : cs) {
            sum += Json.dbl(c, "star", 0);
        }
        return Math.round(sum / cs.size() * 10) / 10f;
    }

    private static List<JsonObject> commentsOf(Store s, String shopId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : Json.objects(s.comments)) {
            if (shopId != null && shopId.equals(Json.str(c, "shopId"))) {
                out.add(c);
            }
        }
        return out;
    }

    /** A shop's comments, newest first, each as Orders.commentView. */
    private static Object shopComments(Store s, Request r) throws Reply {
        String shopId = r.p("shopId");
        if (s.find(s.shops, shopId) == null) {
            throw new Reply(400, "店铺不存在");
        }
        List<JsonObject> cs = commentsOf(s, shopId);
        cs.sort(Comparator.comparing((JsonObject c) -> String.valueOf(Json.str(c, "createTime"))).reversed());
        JsonObject page = Json.page(cs, r);
        JsonArray views = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("list")) {
            views.add(Orders.commentView(s, e.getAsJsonObject()));
        }
        page.add("list", views);
        return page;
    }

    // ---- helpers ----

    /** Whether the signed-in user (if any) has collected the shop (shop) or the goods. */
    private static boolean collected(Store s, Request r, String objId, boolean shop) {
        if (r.user == null) {
            return false;
        }
        String userId = Json.str(r.user, "id");
        for (JsonObject c : Json.objects(s.collections)) {
            if (userId.equals(Json.str(c, "userId")) && objId.equals(Json.str(c, "objId"))
                    && shop == "shop".equals(Json.str(c, "type"))) {
                return true;
            }
        }
        return false;
    }

    /** True when the wanted value is empty, or the member equals it. */
    private static boolean matches(JsonObject o, String key, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals(Json.str(o, key));
    }

    private static String keyword(Request r) {
        String w = r.p("name");
        return w == null || w.trim().isEmpty() ? null : w.trim();
    }

    /** The client's lat/lon, or null when either is missing or not a number. */
    private static double[] position(Request r) {
        return position(r.p("lat"), r.p("lon"));
    }

    private static double[] position(String lat, String lon) {
        try {
            return new double[] {Double.parseDouble(lat), Double.parseDouble(lon)};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** Adds to o the shop's distance in metres from the client's lat/lon, when both positions are known. */
    static void addDistance(JsonObject o, Request r, JsonObject shop) {
        double[] at = position(r);
        double d = at == null ? Double.MAX_VALUE : distance(at, shop);
        if (d < Double.MAX_VALUE) {
            o.addProperty("distance", Math.round(d));
        }
    }

    /** Great-circle distance in metres from at to the shop; Double.MAX_VALUE for a shop without a position. */
    static double distance(double[] at, JsonObject shop) {
        double[] to = position(Json.str(shop, "lat"), Json.str(shop, "lon"));
        if (to == null) {
            return Double.MAX_VALUE;
        }
        double lat1 = Math.toRadians(at[0]);
        double lat2 = Math.toRadians(to[0]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to[1] - at[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    /** A seed list (array of strings) joined with ",", or the string itself; "" when missing. */
    static String joined(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (!e.isJsonArray()) {
            return e.getAsString();
        }
        List<String> parts = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) {
            parts.add(x.getAsString());
        }
        return String.join(",", parts);
    }
}
