// Stands in for the app's backend (which can't be had): the cart, settlement, order, payment and review paths
// under userOrderApi/, plus the pay platform's notify (payNotify) and the shop-side steps (verify, delivery,
// offline bill) that tests call directly.
//
// Order states as the app reads them: 0 to pay, 1 to use (delivery orders: to receive, by deliveryState 0 waiting
// for the shop, 1 accepted, 2 on the way, 3 arrived, 4 received), 2 done (to review while isCanCom=1 and
// isComment=0), 3 cancelled, 4 expired, 5 waiting for the group (twoGroup). unLine orders go from 0 to 2 when paid.
package com.obnoria.fantuanuser.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Orders {
    private Orders() {
    }

    public static void register(Backend b) {
        Ledger l = Ledger.of(b.store);
        l.route(b, "userOrderApi/shoppingCarQuery", true, r -> cartQuery(l, r));
        l.route(b, "userOrderApi/shoppingCarSave", true, r -> cartSave(l, r));
        l.route(b, "userOrderApi/shoppingCarDelete", true, r -> cartDelete(l, r));
        l.route(b, "userOrderApi/orderPayInfo", true, r -> settlement(l, r.user, cartLines(l, r), null, null, false));
        l.route(b, "userOrderApi/orderPayInfoOne", true, r -> settleOne(l, r));
        l.route(b, "userOrderApi/orderAddByCar", true, r -> addByCar(l, r));
        l.route(b, "userOrderApi/orderAddBySingle", true, r -> addBySingle(l, r));
        l.route(b, "userOrderApi/ordersQuery", true, r -> query(l, r));
        l.route(b, "userOrderApi/ordersQueryInfo", true, r -> info(l, r));
        l.route(b, "userOrderApi/ordersCancel", true, r -> cancel(l, r, false));
        l.route(b, "userOrderApi/cancelApply", true, r -> cancel(l, r, true));
        l.route(b, "userOrderApi/ordersDelete", true, r -> delete(l, r));
        l.route(b, "userOrderApi/sureReceive", true, r -> sureReceive(l, r));
        l.route(b, "userOrderApi/userComment", true, r -> comment(l, r));
        l.route(b, "userOrderApi/commentQuery", true, r -> showComment(l, r));
    }

    // ---- shop and pay-platform side, for tests -------------------------------------------------------------

    /** The pay platform reports the order paid (key: the Alipay out_trade_no or the WeChat prepayid). */
    public static void payNotify(Backend b, String key) {
        Ledger l = Ledger.of(b.store);
        synchronized (l) {
            // Unlike a real Alipay or WeChat Pay notify, this one carries no signature, amount or
            // trade status to check: the key alone picks the order, and a repeated notify for an
            // order that is no longer unpaid changes nothing.
            String orderId = key == null ? null : l.payRequests.get(key);
            JsonObject o = orderId == null ? null : l.store.find(l.orders, orderId);
            if (o == null) {
                throw new IllegalStateException("no pay request: " + key);
            }
            if (state(l, o) == 0) {
                paid(l, o);
            }
        }
    }

    /** The shop scans the order's QR code (it carries the order id): a paid order to use becomes done. */
    public static void verify(Backend b, String orderId) {
        Ledger l = Ledger.of(b.store);
        synchronized (l) {
            JsonObject o = b.store.find(l.orders, orderId);
            if (o == null || state(l, o) != 1 || Json.num(o, "isDelivery", 0) == 1) {
                throw new IllegalStateException("no order to use: " + orderId);
            }
            complete(l, o);
        }
    }

    /** The shop moves a paid delivery order on: 1 accepted, 2 on the way, 3 arrived. */
    public static void delivery(Backend b, String orderId, int deliveryState) {
        Ledger l = Ledger.of(b.store);
        synchronized (l) {
            JsonObject o = b.store.find(l.orders, orderId);
            if (o == null || state(l, o) != 1 || Json.num(o, "isDelivery", 0) != 1 || deliveryState < 1 || deliveryState > 3) {
                throw new IllegalStateException("no delivery order to move: " + orderId);
            }
            o.addProperty("deliveryState", deliveryState);
        }
    }

    /**
     * The shop bills a customer at its counter: an unLine order to pay (the app only pays, reviews and deletes
     * these). discount is the rate in tenths (8.8 = 88 %) on the part of total that takes part; returns its id.
     */
    public static String bill(Backend b, String userId, String shopId, double total, double noDiscount, double discount) {
        Ledger l = Ledger.of(b.store);
        synchronized (l) {
            JsonObject o = new JsonObject();
            o.addProperty("id", l.store.newId());
            o.addProperty("orderNo", l.newOrderNo());
            o.addProperty("userId", userId);
            o.addProperty("shopId", shopId);
            o.addProperty("type", "unLine");
            o.addProperty("state", 0);
            o.addProperty("createTime", Ledger.now());
            o.addProperty("discount", discount);
            o.addProperty("totalMoney", total);
            o.addProperty("noDiscountMoney", noDiscount);
            o.addProperty("payMoney", Ledger.money(noDiscount + (total - noDiscount) * discount / 10));
            o.add("sonList", new JsonArray());
            l.orders.add(o);
            return Ledger.id(o);
        }
    }

    /** A comment of store.comments in the shape of ShopCommentList / ShowCommentEntity rows. */
    public static JsonObject commentView(Store s, JsonObject c) {
        JsonObject u = s.find(s.users, Json.str(c, "userId"));
        JsonObject shop = s.find(s.shops, Json.str(c, "shopId"));
        JsonObject v = new JsonObject();
        v.addProperty("id", Json.str(c, "id"));
        v.addProperty("orderId", Json.str(c, "orderId"));
        v.addProperty("headImg", u == null ? "" : Json.str(u, "headImg"));
        v.addProperty("nickname", u == null ? "" : Json.str(u, "nickname"));
        v.addProperty("createTime", Json.str(c, "createTime"));
        v.addProperty("content", Json.str(c, "content"));
        v.addProperty("star", Json.dbl(c, "star", 0));
        v.addProperty("images", Home.joined(c.get("images")));
        v.addProperty("isReply", Json.num(c, "isReply", 0));
        v.addProperty("shopReply", Json.str(c, "shopReply") == null ? "" : Json.str(c, "shopReply"));
        v.addProperty("shopLogo", shop == null ? "" : Json.str(shop, "logo"));
        v.addProperty("shopName", shop == null ? "" : Json.str(shop, "name"));
        return v;
    }

    // ---- cart -----------------------------------------------------------------------------------------------

    private static Object cartQuery(Ledger l, Request r) {
        String shopId = r.p("shopId");
        JsonArray out = new JsonArray();
        for (JsonObject c : Ledger.where(l.carts, "userId", Ledger.id(r.user))) {
            if (shopId == null || shopId.isEmpty() || shopId.equals(Json.str(c, "shopId"))) {
                out.add(cartView(l, c));
            }
        }
        return out;
    }

    private static JsonObject cartView(Ledger l, JsonObject c) {
        JsonObject g = l.goods(Json.str(c, "spuId"));
        JsonObject shop = l.shop(Json.str(c, "shopId"));
        JsonObject v = new JsonObject();
        v.addProperty("id", Ledger.id(c));
        v.addProperty("ids", Ledger.id(c));
        v.addProperty("shopId", Json.str(c, "shopId"));
        v.addProperty("spuId", Json.str(c, "spuId"));
        v.addProperty("speJson", Json.str(c, "speJson"));
        v.addProperty("spuImg", Ledger.firstImg(g));
        v.addProperty("spuName", Json.str(g, "name"));
        v.addProperty("appPrice", Json.dbl(g, "appPrice", 0));
        v.addProperty("shopPrice", Json.dbl(g, "originalPrice", 0));
        v.addProperty("distributionPrice", Json.dbl(g, "distributionPrice", 0));
        v.addProperty("boxFee", Json.dbl(shop, "boxFee", 0));
        v.addProperty("stock", Json.num(g, "stock", 0));
        v.addProperty("spuState", Json.num(g, "state", 0));
        v.addProperty("limitNum", Json.num(g, "limitNum", 0));
        v.addProperty("isComment", 0);
        v.addProperty("num", Json.num(c, "num", 0));
        return v;
    }

    /** Adds goods (num, shopId, spuId, speJson?) or sets the count of a line (id, num; 0 removes it). */
    private static Object cartSave(Ledger l, Request r) throws Reply {
        int num = r.i("num", -1);
        if (r.p("id") != null) {
            JsonObject c = l.own(l.carts, r.p("id"), r.user, "购物车商品");
            if (num <= 0) {
                Ledger.remove(l.carts, c);
                return null;
            }
            checkBuyable(l, r.user, l.goods(Json.str(c, "spuId")), num);
            c.addProperty("num", num);
            return cartView(l, c);
        }
        if (num <= 0) {
            throw new Reply(400, "请选择购买数量");
        }
        JsonObject g = l.goods(r.p("spuId"));
        if (g == null) {
            throw new Reply(400, "商品不存在");
        }
        String speJson = emptyToNull(r.p("speJson"));
        speList(speJson);
        JsonObject line = null;
        for (JsonObject c : Ledger.where(l.carts, "userId", Ledger.id(r.user))) {
            if (Ledger.id(g).equals(Json.str(c, "spuId")) && same(speJson, Json.str(c, "speJson"))) {
                line = c;
            }
        }
        int total = num + (line == null ? 0 : Json.num(line, "num", 0));
        checkBuyable(l, r.user, g, total);
        if (line == null) {
            line = new JsonObject();
            line.addProperty("id", l.store.newId());
            line.addProperty("userId", Ledger.id(r.user));
            line.addProperty("shopId", Json.str(g, "shopId"));
            line.addProperty("spuId", Ledger.id(g));
            line.addProperty("speJson", speJson);
            line.addProperty("createTime", Ledger.now());
            l.carts.add(line);
        }
        line.addProperty("num", total);
        return cartView(l, line);
    }

    private static Object cartDelete(Ledger l, Request r) throws Reply {
        if (r.p("id") == null) {
            throw new Reply(400, "请选择商品");
        }
        for (String id : r.p("id").split(",")) {
            Ledger.remove(l.carts, l.own(l.carts, id.trim(), r.user, "购物车商品"));
        }
        return null;
    }

    /** The cart lines named by carIds: the user's own, all of one shop. */
    private static List<JsonObject> cartLines(Ledger l, Request r) throws Reply {
        String carIds = r.p("carIds");
        if (carIds == null || carIds.trim().isEmpty()) {
            throw new Reply(400, "请选择要结算的商品");
        }
        List<JsonObject> lines = new ArrayList<>();
        for (String id : carIds.split(",")) {
            JsonObject c = l.own(l.carts, id.trim(), r.user, "购物车商品");
            if (!lines.isEmpty() && !Json.str(lines.get(0), "shopId").equals(Json.str(c, "shopId"))) {
                throw new Reply(400, "只能结算同一店铺的商品");
            }
            checkBuyable(l, r.user, l.goods(Json.str(c, "spuId")), Json.num(c, "num", 0));
            lines.add(c);
        }
        return lines;
    }

    // ---- settlement -----------------------------------------------------------------------------------------

    /** The single-item settlement: num, spuId, isSingleGroup (1: the alone price), speJson?, spuTypeId?. */
    private static Object settleOne(Ledger l, Request r) throws Reply {
        JsonObject g = l.goods(r.p("spuId"));
        if (g == null) {
            throw new Reply(400, "商品不存在");
        }
        int num = r.i("num", 0);
        if (num <= 0) {
            throw new Reply(400, "请选择购买数量");
        }
        checkBuyable(l, r.user, g, num);
        JsonObject spec = spec(g, r.p("spuTypeId"));
        JsonObject line = new JsonObject();
        line.addProperty("spuId", Ledger.id(g));
        line.addProperty("num", num);
        line.addProperty("speJson", emptyToNull(r.p("speJson")));
        speList(Json.str(line, "speJson"));
        return settlement(l, r.user, Collections.singletonList(line), spec, g, "1".equals(r.p("isSingleGroup")));
    }

    /**
     * SettlementEntity data for lines {spuId, num, speJson}: goods fee from the prices, the shop's box fee per
     * piece and delivery fee, whether the shop delivers, the user's default address.
     */
    private static JsonObject settlement(Ledger l, JsonObject user, List<JsonObject> lines, JsonObject spec,
                                         JsonObject single, boolean alone) {
        JsonObject shop = null;
        double goodsFee = 0;
        int pieces = 0;
        JsonArray spuList = new JsonArray();
        for (JsonObject c : lines) {
            JsonObject g = l.goods(Json.str(c, "spuId"));
            shop = l.shop(Json.str(g, "shopId"));
            int num = Json.num(c, "num", 0);
            double price = unitPrice(g, spec, alone);
            goodsFee += price * num;
            pieces += num;
            JsonObject item = new JsonObject();
            item.addProperty("spuId", Ledger.id(g));
            item.addProperty("spuImg", spec != null && Json.str(spec, "img") != null ? Json.str(spec, "img") : Ledger.firstImg(g));
            item.addProperty("spuName", Json.str(g, "name"));
            item.addProperty("speJson", Json.str(c, "speJson"));
            item.addProperty("appPrice", price);
            item.addProperty("num", num);
            spuList.add(item);
        }
        JsonObject d = new JsonObject();
        d.addProperty("goodsFee", Ledger.money(goodsFee));
        d.addProperty("boxFee", Ledger.money(Json.dbl(shop, "boxFee", 0) * pieces));
        d.addProperty("deliveryMoney", Json.dbl(shop, "deliveryMoney", 0));
        d.addProperty("isSpuDelivery", delivers(shop, lines, l) ? 1 : 0);
        JsonObject a = l.defaultAddress(user);
        if (a == null) {
            d.add("address", null);
        } else {
            JsonObject av = new JsonObject();
            for (String k : new String[]{"id", "linkMan", "linkPhone", "address", "detail"}) {
                av.addProperty(k, Json.str(a, k));
            }
            d.add("address", av);
        }
        if (spec == null) {
            d.add("spuSpecs", null);
        } else {
            JsonObject s = new JsonObject();
            s.addProperty("id", Json.str(spec, "id"));
            s.addProperty("name", Json.str(spec, "name"));
            s.addProperty("appPrice", Json.dbl(spec, "appPrice", Json.dbl(single, "appPrice", 0)));
            s.addProperty("rightPrice", Json.dbl(spec, "rightPrice", Json.dbl(spec, "appPrice", 0)));
            d.add("spuSpecs", s);
        }
        d.add("spuList", spuList);
        return d;
    }

    /**
     * The items can be delivered: the shop delivers (it charges for delivery, or says so with "delivery": true)
     * and no goods says otherwise ("isDelivery": 0).
     */
    private static boolean delivers(JsonObject shop, List<JsonObject> items, Ledger l) {
        for (JsonObject c : items) {
            JsonObject g = l.goods(Json.str(c, "spuId"));
            if (g != null && g.has("isDelivery") && Json.num(g, "isDelivery", 1) != 1) {
                return false;
            }
        }
        if (shop != null && shop.has("delivery")) {
            return Json.bool(shop, "delivery");
        }
        return Json.dbl(shop, "deliveryMoney", 0) > 0;
    }

    /** The price of one piece: the spec's or the goods', the alone (right) price for a group goods bought alone. */
    private static double unitPrice(JsonObject g, JsonObject spec, boolean alone) {
        JsonObject src = spec != null ? spec : g;
        double app = Json.dbl(src, "appPrice", Json.dbl(g, "appPrice", 0));
        return alone ? Json.dbl(src, "rightPrice", app) : app;
    }

    /** The spec of the goods with this id (null when none is asked for), or a refusal. */
    private static JsonObject spec(JsonObject g, String specId) throws Reply {
        if (specId == null || specId.isEmpty()) {
            return null;
        }
        JsonElement specs = g.has("spuSpecsList") ? g.get("spuSpecsList") : g.get("specs");
        if (specs != null && specs.isJsonArray()) {
            for (JsonObject s : Json.objects(specs.getAsJsonArray())) {
                if (specId.equals(Ledger.id(s))) {
                    return s;
                }
            }
        }
        throw new Reply(400, "商品规格不存在");
    }

    /** On sale, the shop open, enough stock, and within the per-user limit counting the user's orders. */
    private static void checkBuyable(Ledger l, JsonObject user, JsonObject g, int num) throws Reply {
        if (g == null) {
            throw new Reply(400, "商品不存在");
        }
        if (Json.num(g, "state", 0) != 1) {
            throw new Reply(400, "该商品已下架");
        }
        JsonObject shop = l.shop(Json.str(g, "shopId"));
        if (shop != null && shop.has("open") && !Json.bool(shop, "open")) {
            throw new Reply(400, "商家休息中，暂不接单");
        }
        if (g.has("buyDays") && LocalDateTime.now().isAfter(l.startDay.plusDays(Json.num(g, "buyDays", 0)).atTime(23, 59, 59))) {
            throw new Reply(400, "活动已结束");
        }
        if (num > Json.num(g, "stock", 0)) {
            throw new Reply(400, "库存不足");
        }
        int limit = Json.num(g, "limitNum", 0);
        if (limit > 0 && num + bought(l, user, Ledger.id(g)) > limit) {
            throw new Reply(400, "超出限购数量（每人限购" + limit + "件）");
        }
    }

    /** Pieces of the goods in the user's orders that are not cancelled. */
    private static int bought(Ledger l, JsonObject user, String spuId) {
        int n = 0;
        for (JsonObject o : Ledger.where(l.orders, "userId", Ledger.id(user))) {
            if (Json.num(o, "state", 0) == 3) {
                continue;
            }
            for (JsonObject s : sons(o)) {
                if (spuId.equals(Json.str(s, "spuId"))) {
                    n += Json.num(s, "num", 0);
                }
            }
        }
        return n;
    }

    // ---- creating and paying orders -------------------------------------------------------------------------

    /** POST form: carIds, isDelivery, payWay, shopId, remark?, address/addressId/linkMan/linkPhone when delivering. */
    private static Object addByCar(Ledger l, Request r) throws Reply {
        List<JsonObject> lines = cartLines(l, r);
        List<JsonObject> sons = new ArrayList<>();
        String type = null;
        for (JsonObject c : lines) {
            JsonObject g = l.goods(Json.str(c, "spuId"));
            String t = Json.str(g, "spuType");
            type = type == null || type.equals(t) ? t : "member";
            sons.add(son(g, null, Json.str(c, "speJson"), Json.num(c, "num", 0), false));
        }
        checkPayWay(r.p("payWay"));
        JsonObject o = newOrder(l, r, Json.str(lines.get(0), "shopId"), type, false, sons);
        Object data = pay(l, o, r.p("payWay"));
        for (JsonObject c : lines) {
            Ledger.remove(l.carts, c);
        }
        return data;
    }

    /**
     * PUT query. With id and payWay: pays an existing unpaid order (the order screens' "立即支付"). Otherwise creates
     * a single-item order: isDelivery, payWay, num, spuId, type (the goods type the app bought it as: secKill,
     * twoGroup, singleGroup, setMeal, activityMeal, member), speJson?, remark?, spuTypeId?, address fields.
     */
    private static Object addBySingle(Ledger l, Request r) throws Reply {
        if (r.p("id") != null && !r.p("id").isEmpty()) {
            JsonObject o = l.own(l.orders, r.p("id"), r.user, "订单");
            checkPayWay(r.p("payWay"));
            return pay(l, o, r.p("payWay"));
        }
        JsonObject g = l.goods(r.p("spuId"));
        if (g == null) {
            throw new Reply(400, "商品不存在");
        }
        int num = r.i("num", 0);
        if (num <= 0) {
            throw new Reply(400, "请选择购买数量");
        }
        String asType = r.p("type");
        String spuType = Json.str(g, "spuType");
        boolean alone = "singleGroup".equals(asType);
        String type;
        if (alone || "twoGroup".equals(asType)) {
            type = "twoGroup";
        } else if ("activityMeal".equals(asType) || ("setMeal".equals(asType) && isActivity(g))) {
            type = "activityMeal";
        } else {
            type = asType;
        }
        boolean fits = "twoGroup".equals(type) ? "twoGroup".equals(spuType)
                : "activityMeal".equals(type) ? "setMeal".equals(spuType) && isActivity(g)
                : spuType != null && spuType.equals(type);
        if (!fits) {
            throw new Reply(400, "商品类型不符");
        }
        checkBuyable(l, r.user, g, num);
        checkPayWay(r.p("payWay"));
        String speJson = emptyToNull(r.p("speJson"));
        speList(speJson);
        JsonObject spec = spec(g, r.p("spuTypeId"));
        List<JsonObject> sons = Collections.singletonList(son(g, spec, speJson, num, alone));
        JsonObject o = newOrder(l, r, Json.str(g, "shopId"), type, alone, sons);
        return pay(l, o, r.p("payWay"));
    }

    private static boolean isActivity(JsonObject g) {
        return Json.bool(g, "activity") || Json.num(g, "activityState", 0) == 1;
    }

    private static void checkPayWay(String payWay) throws Reply {
        if (!"alipay".equals(payWay) && !"wechat".equals(payWay)) {
            throw new Reply(400, "请选择支付方式");
        }
    }

    /** One order item {spuId, spuName, img, spe, specId, appPrice (one piece), num, ownPrice}. */
    private static JsonObject son(JsonObject g, JsonObject spec, String speJson, int num, boolean alone) throws Reply {
        JsonArray spe = new JsonArray();
        if (spec != null) {
            JsonObject s = new JsonObject();
            s.addProperty("key", "规格");
            s.addProperty("value", Json.str(spec, "name"));
            spe.add(s);
        }
        spe.addAll(speList(speJson));
        JsonObject s = new JsonObject();
        s.addProperty("spuId", Ledger.id(g));
        s.addProperty("spuName", Json.str(g, "name"));
        s.addProperty("img", spec != null && Json.str(spec, "img") != null ? Json.str(spec, "img") : Ledger.firstImg(g));
        s.addProperty("spe", spe.size() == 0 ? "" : Json.GSON.toJson(spe));
        s.addProperty("specId", spec == null ? null : Ledger.id(spec));
        s.addProperty("appPrice", unitPrice(g, spec, alone));
        s.addProperty("num", num);
        s.addProperty("ownPrice", "secKill".equals(Json.str(g, "spuType")) || "member".equals(Json.str(g, "spuType"))
                || "setMeal".equals(Json.str(g, "spuType")) ? Json.dbl(g, "ownPrice", 0) : 0);
        return s;
    }

    /** The chosen specs [{"key","value"}] of a speJson request value (empty for none), or a refusal. */
    private static JsonArray speList(String speJson) throws Reply {
        if (speJson == null || speJson.isEmpty()) {
            return new JsonArray();
        }
        try {
            JsonArray a = JsonParser.parseString(speJson).getAsJsonArray();
            for (JsonElement e : a) {
                e.getAsJsonObject();
            }
            return a;
        } catch (RuntimeException e) {
            throw new Reply(400, "商品规格格式错误");
        }
    }

    /** Creates an unpaid order from the items, holding their stock. */
    private static JsonObject newOrder(Ledger l, Request r, String shopId, String type, boolean alone,
                                       List<JsonObject> sons) throws Reply {
        JsonObject shop = l.shop(shopId);
        int isDelivery = r.i("isDelivery", 0) == 1 ? 1 : 0;
        if (isDelivery == 1 && !delivers(shop, sons, l)) {
            throw new Reply(400, "该商家不支持配送");
        }
        if (isDelivery == 1 && (r.p("addressId") == null || r.p("addressId").isEmpty())) {
            throw new Reply(400, "收货地址不能为空");
        }
        double goodsFee = 0;
        double own = 0;
        int pieces = 0;
        String finalUseTime = "";
        JsonArray sonArray = new JsonArray();
        for (JsonObject s : sons) {
            int num = Json.num(s, "num", 0);
            goodsFee += Json.dbl(s, "appPrice", 0) * num;
            own += Json.dbl(s, "ownPrice", 0) * num;
            pieces += num;
            JsonObject g = l.goods(Json.str(s, "spuId"));
            g.addProperty("stock", Json.num(g, "stock", 0) - num);
            if (g.has("useDays") && finalUseTime.isEmpty()) {
                finalUseTime = l.startDay.plusDays(Json.num(g, "useDays", 0)).toString() + " 23:59:59";
            }
            sonArray.add(s);
        }
        double boxFee = isDelivery == 1 ? Ledger.money(Json.dbl(shop, "boxFee", 0) * pieces) : 0;
        double deliveryMoney = isDelivery == 1 ? Json.dbl(shop, "deliveryMoney", 0) : 0;
        double pay = Ledger.money(goodsFee + boxFee + deliveryMoney);
        JsonObject o = new JsonObject();
        o.addProperty("id", l.store.newId());
        o.addProperty("orderNo", l.newOrderNo());
        o.addProperty("userId", Ledger.id(r.user));
        o.addProperty("shopId", shopId);
        o.addProperty("type", type);
        o.addProperty("isSingleGroup", alone ? 1 : 0);
        o.addProperty("state", 0);
        o.addProperty("isDelivery", isDelivery);
        o.addProperty("deliveryState", 0);
        o.addProperty("cancelAudit", 0);
        o.addProperty("isCanCom", 0);
        o.addProperty("isComment", 0);
        o.addProperty("linkMan", isDelivery == 1 ? r.p("linkMan") : "");
        o.addProperty("linkPhone", isDelivery == 1 ? r.p("linkPhone") : "");
        o.addProperty("receiveAddress", isDelivery == 1 ? r.p("address") : "");
        o.addProperty("addressId", isDelivery == 1 ? r.p("addressId") : "");
        o.addProperty("remark", r.p("remark") == null ? "" : r.p("remark"));
        o.addProperty("createTime", Ledger.now());
        o.addProperty("payTime", "");
        o.addProperty("userTime", "");
        o.addProperty("finalUseTime", finalUseTime);
        o.addProperty("payWay", "");
        o.addProperty("discount", 0);
        o.addProperty("totalMoney", pay);
        o.addProperty("noDiscountMoney", 0);
        o.addProperty("payMoney", pay);
        o.addProperty("boxFee", boxFee);
        o.addProperty("deliveryMoney", deliveryMoney);
        o.addProperty("userAddBalance", Ledger.money(own));
        String parent = Json.str(r.user, "parentId");
        o.addProperty("upAddBalance", parent == null || parent.isEmpty() ? 0
                : Ledger.money(pay * Json.dbl(l.payConfig, "extendRate", 0.05)));
        o.add("sonList", sonArray);
        l.orders.add(o);
        return o;
    }

    /**
     * Asks to pay an unpaid order. alipay: the order-info String the app hands to the Alipay SDK. wechat: the pay
     * parameters object (WechatEntity shape) for WXPay. The order stays unpaid until the platform's notify
     * (payNotify) arrives.
     */
    private static Object pay(Ledger l, JsonObject o, String payWay) throws Reply {
        if (state(l, o) != 0) {
            throw new Reply(400, "该订单不是待支付状态");
        }
        double amount = Json.dbl(o, "payMoney", 0);
        String subject = Json.str(l.shop(Json.str(o, "shopId")), "name");
        if ("alipay".equals(payWay)) {
            String appId = str(l.payConfig, "alipayAppId", "2021000000000000");
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", Json.str(o, "orderNo"));
            biz.addProperty("total_amount", String.format("%.2f", amount));
            biz.addProperty("subject", subject == null ? "订单" : subject);
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            biz.addProperty("timeout_express", "30m");
            Map<String, String> p = new TreeMap<>();
            p.put("app_id", appId);
            p.put("biz_content", Json.GSON.toJson(biz));
            p.put("charset", "utf-8");
            p.put("format", "json");
            p.put("method", "alipay.trade.app.pay");
            p.put("timestamp", Ledger.now());
            p.put("version", "1.0");
            // The order string holds only the sorted, URL-encoded request parameters with no
            // sign_type or sign, unlike a real Alipay app-pay order string, which also carries a
            // signature over these parameters made with the merchant's key.
            StringBuilder encoded = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                encoded.append(encoded.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
            l.payRequests.put(Json.str(o, "orderNo"), Ledger.id(o));
            o.addProperty("payWay", "alipay");
            return encoded.toString();
        }
        // The prepay id is made here from the order number instead of coming back from WeChat
        // Pay's unified order call, so only payRequests and payNotify know it.
        String prepayId = "wx" + Json.str(o, "orderNo");
        JsonObject data = new JsonObject();
        data.addProperty("appid", str(l.payConfig, "wechatAppId", "wx0000000000000000"));
        data.addProperty("partnerid", str(l.payConfig, "wechatMchId", "1600000000"));
        data.addProperty("prepayid", prepayId);
        data.addProperty("package", "Sign=WXPay");
        // The nonce is the order number, so it is the same on every pay request for this order,
        // where WeChat Pay expects a fresh random string each time.
        data.addProperty("noncestr", Json.str(o, "orderNo"));
        data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // A fixed text stands where WeChat Pay puts a signature computed over the other fields
        // with the merchant key, so these parameters would not pass the real WeChat check.
        data.addProperty("sign", "unsigned");
        l.payRequests.put(prepayId, Ledger.id(o));
        l.payRequests.put(Json.str(o, "orderNo"), Ledger.id(o));
        o.addProperty("payWay", "wechat");
        return data;
    }

    /** Marks the order paid: unLine → done; twoGroup (not alone) → into a group buy; others → to use. */
    private static void paid(Ledger l, JsonObject o) {
        o.addProperty("payTime", Ledger.now());
        for (JsonObject s : sons(o)) {
            JsonObject g = l.goods(Json.str(s, "spuId"));
            if (g != null) {
                g.addProperty("sales", Json.num(g, "sales", 0) + Json.num(s, "num", 0));
            }
        }
        String type = Json.str(o, "type");
        if ("unLine".equals(type)) {
            complete(l, o);
        } else if ("twoGroup".equals(type) && Json.num(o, "isSingleGroup", 0) != 1) {
            joinGroup(l, o);
        } else {
            o.addProperty("state", 1);
        }
    }

    /** Joins the oldest open group buy of the goods started by someone else, or starts one and waits. */
    private static void joinGroup(Ledger l, JsonObject o) {
        String spuId = Json.str(sons(o).get(0), "spuId");
        String userId = Json.str(o, "userId");
        for (JsonObject gb : Json.objects(l.store.groupBuys)) {
            if (spuId.equals(Json.str(gb, "spuId")) && Json.str(gb, "twoUserId") == null
                    && !userId.equals(Json.str(gb, "oneUserId"))) {
                gb.addProperty("twoUserId", userId);
                o.addProperty("groupBuyId", Ledger.id(gb));
                o.addProperty("state", 1);
                for (JsonObject other : Ledger.where(l.orders, "groupBuyId", Ledger.id(gb))) {
                    if (Json.num(other, "state", 0) == 5) {
                        other.addProperty("state", 1);
                    }
                }
                return;
            }
        }
        JsonObject gb = new JsonObject();
        gb.addProperty("id", l.store.newId());
        gb.addProperty("spuId", spuId);
        gb.addProperty("oneUserId", userId);
        gb.add("twoUserId", null);
        gb.addProperty("createTime", Ledger.now());
        l.store.groupBuys.add(gb);
        o.addProperty("groupBuyId", Ledger.id(gb));
        o.addProperty("state", 5);
    }

    /** Done: open for review; the buyer gets the cashback, the buyer's inviter the promotion income. */
    private static void complete(Ledger l, JsonObject o) {
        o.addProperty("state", 2);
        o.addProperty("isCanCom", 1);
        o.addProperty("userTime", Ledger.now());
        JsonObject buyer = l.userById(Json.str(o, "userId"));
        double back = Json.dbl(o, "userAddBalance", 0);
        if (buyer != null && back > 0) {
            Ledger.addBalance(buyer, back);
            l.log(buyer, "orderBack", back).add("orderInfo", orderInfo(o, buyer));
        }
        double up = Json.dbl(o, "upAddBalance", 0);
        JsonObject parent = buyer == null ? null : l.userById(Json.str(buyer, "parentId"));
        if (parent != null && up > 0) {
            Ledger.addBalance(parent, up);
            JsonObject log = l.log(parent, "extend", up);
            log.add("orderInfo", orderInfo(o, buyer));
            JsonObject src = new JsonObject();
            src.addProperty("nickname", Json.str(buyer, "nickname"));
            src.addProperty("headImg", Json.str(buyer, "headImg"));
            log.add("sourceUser", src);
        }
    }

    private static JsonObject orderInfo(JsonObject o, JsonObject buyer) {
        JsonObject i = new JsonObject();
        i.addProperty("account", Json.str(buyer, "account"));
        i.addProperty("nickname", Json.str(buyer, "nickname"));
        i.addProperty("orderNo", Json.str(o, "orderNo"));
        i.addProperty("createTime", Json.str(o, "createTime"));
        i.addProperty("userTime", Json.str(o, "userTime"));
        i.addProperty("payMoney", Json.dbl(o, "payMoney", 0));
        i.addProperty("userAddBalance", Json.dbl(o, "userAddBalance", 0));
        i.addProperty("upAddBalance", Json.dbl(o, "upAddBalance", 0));
        return i;
    }

    /** Cancelled: stock back, an open group buy of the order closed. */
    private static void cancelled(Ledger l, JsonObject o) {
        o.addProperty("state", 3);
        for (JsonObject s : sons(o)) {
            JsonObject g = l.goods(Json.str(s, "spuId"));
            if (g != null) {
                g.addProperty("stock", Json.num(g, "stock", 0) + Json.num(s, "num", 0));
            }
        }
        JsonObject gb = l.store.find(l.store.groupBuys, Json.str(o, "groupBuyId"));
        if (gb != null && Json.str(gb, "twoUserId") == null) {
            Ledger.remove(l.store.groupBuys, gb);
        }
    }

    // ---- order lists and actions ----------------------------------------------------------------------------

    /** The order's state, after turning a to-use order past its final use time into expired (4). */
    private static int state(Ledger l, JsonObject o) {
        int s = Json.num(o, "state", 0);
        String end = Json.str(o, "finalUseTime");
        if (s == 1 && end != null && !end.isEmpty() && Json.num(o, "isDelivery", 0) != 1) {
            try {
                if (LocalDateTime.parse(end, Ledger.TIME).isBefore(LocalDateTime.now())) {
                    o.addProperty("state", 4);
                    return 4;
                }
            } catch (RuntimeException ignored) {
                // a time the store cannot read never expires
            }
        }
        return s;
    }

    /** type (comma list; "setMeal" also lists activityMeal), stateStr (comma list), is_comment, is_can_com, isDelivery. */
    private static Object query(Ledger l, Request r) {
        Set<String> types = set(r.p("type"));
        if (types != null && types.contains("setMeal")) {
            types.add("activityMeal");
        }
        Set<String> states = set(r.p("stateStr"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : Ledger.newestFirst(Ledger.where(l.orders, "userId", Ledger.id(r.user)))) {
            int s = state(l, o);
            if ((types == null || types.contains(Json.str(o, "type")))
                    && (states == null || states.contains(String.valueOf(s)))
                    && matches(r, "is_comment", Json.num(o, "isComment", 0))
                    && matches(r, "is_can_com", Json.num(o, "isCanCom", 0))
                    && matches(r, "isDelivery", Json.num(o, "isDelivery", 0))) {
                list.add(view(l, o, false));
            }
        }
        return Json.page(list, r);
    }

    private static boolean matches(Request r, String key, int value) {
        return r.p(key) == null || r.p(key).isEmpty() || r.i(key, -1) == value;
    }

    private static Set<String> set(String csv) {
        if (csv == null || csv.trim().isEmpty()) {
            return null;
        }
        Set<String> s = new HashSet<>();
        for (String x : csv.split(",")) {
            s.add(x.trim());
        }
        return s;
    }

    /** The user's order (OrderDetailsEntity data), or null when there is none with that id. */
    private static Object info(Ledger l, Request r) {
        JsonObject o = l.store.find(l.orders, r.p("id"));
        if (o == null || !Ledger.id(r.user).equals(Json.str(o, "userId"))) {
            return null;
        }
        return view(l, o, true);
    }

    private static JsonObject view(Ledger l, JsonObject o, boolean details) {
        int state = state(l, o);
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "orderNo", "shopId", "type", "createTime", "payTime", "userTime",
                "finalUseTime", "payWay", "linkMan", "linkPhone", "receiveAddress", "remark"}) {
            v.addProperty(k, Json.str(o, k) == null ? "" : Json.str(o, k));
        }
        v.addProperty("state", state);
        for (String k : new String[]{"isDelivery", "deliveryState", "cancelAudit", "isCanCom", "isComment",
                "isSingleGroup"}) {
            v.addProperty(k, Json.num(o, k, 0));
        }
        for (String k : new String[]{"payMoney", "totalMoney", "noDiscountMoney", "discount", "boxFee",
                "deliveryMoney", "userAddBalance", "upAddBalance"}) {
            v.addProperty(k, Json.dbl(o, k, 0));
        }
        JsonObject shop = l.shop(Json.str(o, "shopId"));
        v.addProperty("shopName", Json.str(shop, "name"));
        JsonArray sons = new JsonArray();
        for (JsonObject s : sons(o)) {
            JsonObject sv = s.deepCopy();
            if (details) {
                JsonObject g = l.goods(Json.str(s, "spuId"));
                sv.addProperty("spuContent", Json.str(g, "content") == null ? "" : Json.str(g, "content"));
            }
            sons.add(sv);
        }
        v.add("sonList", sons);
        if (details) {
            JsonObject buyer = l.userById(Json.str(o, "userId"));
            v.addProperty("account", Json.str(buyer, "account"));
            JsonObject si = new JsonObject();
            si.addProperty("id", Json.str(shop, "id"));
            si.addProperty("name", Json.str(shop, "name"));
            si.addProperty("logo", Json.str(shop, "logo"));
            si.addProperty("star", Home.shopStar(l.store, shop));
            si.addProperty("businessTime", Json.str(shop, "businessTime"));
            si.addProperty("address", Json.str(shop, "address"));
            si.addProperty("account", Json.str(shop, "account"));
            si.addProperty("lat", Json.str(shop, "lat"));
            si.addProperty("lon", Json.str(shop, "lon"));
            v.add("shopInfo", si);
        }
        return v;
    }

    /**
     * ordersCancel (form id): an unpaid order, or a paid one not yet in the shop's hands (to use; delivery
     * waiting for the shop), is cancelled. cancelApply (query id, the delivery list): the same, and a delivery the
     * shop has accepted gets a cancel request for the shop (cancelAudit 3).
     */
    private static Object cancel(Ledger l, Request r, boolean apply) throws Reply {
        JsonObject o = l.own(l.orders, r.p("id"), r.user, "订单");
        int s = state(l, o);
        boolean delivery = Json.num(o, "isDelivery", 0) == 1;
        int ds = Json.num(o, "deliveryState", 0);
        if (s == 0 || (s == 1 && (!delivery || ds == 0))) {
            cancelled(l, o);
            return null;
        }
        if (apply && s == 1 && delivery && ds >= 1 && ds <= 3) {
            if (Json.num(o, "cancelAudit", 0) == 3) {
                throw new Reply(400, "已申请取消，请等待商家确认");
            }
            o.addProperty("cancelAudit", 3);
            return null;
        }
        throw new Reply(400, s == 5 ? "拼团中的订单不能取消" : "该订单不能取消");
    }

    private static Object delete(Ledger l, Request r) throws Reply {
        JsonObject o = l.own(l.orders, r.p("id"), r.user, "订单");
        int s = state(l, o);
        if (s != 2 && s != 3 && s != 4) {
            throw new Reply(400, "进行中的订单不能删除");
        }
        Ledger.remove(l.orders, o);
        return null;
    }

    /** A delivery order the shop has accepted (deliveryState 1-3) is received: done (deliveryState 4). */
    private static Object sureReceive(Ledger l, Request r) throws Reply {
        JsonObject o = l.own(l.orders, r.p("id"), r.user, "订单");
        int ds = Json.num(o, "deliveryState", 0);
        if (state(l, o) != 1 || Json.num(o, "isDelivery", 0) != 1 || ds < 1 || ds > 3) {
            throw new Reply(400, "该订单不能确认收货");
        }
        o.addProperty("deliveryState", 4);
        complete(l, o);
        return null;
    }

    // ---- reviews --------------------------------------------------------------------------------------------

    /** PUT query: content, orderId, orderNo, shopId, star (0-10, e.g. "9.0"), type?, images? (paths joined with ","). */
    private static Object comment(Ledger l, Request r) throws Reply {
        JsonObject o = l.own(l.orders, r.p("orderId"), r.user, "订单");
        String content = r.p("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Reply(400, "内容不能为空");
        }
        if (state(l, o) != 2 || Json.num(o, "isCanCom", 0) != 1) {
            throw new Reply(400, "该订单不能评价");
        }
        if (Json.num(o, "isComment", 0) == 1) {
            throw new Reply(400, "该订单已评价");
        }
        double star;
        try {
            star = Double.parseDouble(r.p("star"));
        } catch (RuntimeException e) {
            throw new Reply(400, "请选择评分");
        }
        if (star < 0 || star > 10) {
            throw new Reply(400, "请选择评分");
        }
        JsonArray images = new JsonArray();
        if (r.p("images") != null) {
            for (String p : r.p("images").split(",")) {
                if (!p.trim().isEmpty()) {
                    images.add(p.trim());
                }
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", l.store.newId());
        c.addProperty("shopId", Json.str(o, "shopId"));
        c.addProperty("userId", Ledger.id(r.user));
        c.addProperty("orderId", Ledger.id(o));
        List<JsonObject> sons = sons(o);
        c.addProperty("spuId", sons.isEmpty() ? null : Json.str(sons.get(0), "spuId"));
        c.addProperty("type", r.p("type"));
        c.addProperty("content", content.trim());
        c.addProperty("star", star);
        c.add("images", images);
        c.addProperty("createTime", Ledger.now());
        c.addProperty("isReply", 0);
        c.add("shopReply", null);
        l.store.comments.add(c);
        o.addProperty("isComment", 1);
        o.addProperty("commentId", Ledger.id(c));
        return null;
    }

    /** The user's review of the order (ShowCommentEntity data), or null when there is none. */
    private static Object showComment(Ledger l, Request r) throws Reply {
        JsonObject o = l.own(l.orders, r.p("orderId"), r.user, "订单");
        JsonObject c = l.store.find(l.store.comments, Json.str(o, "commentId"));
        if (c == null) {
            List<JsonObject> byOrder = Ledger.where(l.store.comments, "orderId", Ledger.id(o));
            c = byOrder.isEmpty() ? null : byOrder.get(0);
        }
        return c == null ? null : commentView(l.store, c);
    }

    // ---- helpers --------------------------------------------------------------------------------------------

    private static List<JsonObject> sons(JsonObject o) {
        JsonElement e = o.get("sonList");
        return e == null || !e.isJsonArray() ? new ArrayList<>() : Json.objects(e.getAsJsonArray());
    }

    private static String emptyToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }

    /** Two speJson values name the same choice (both empty, or the same list). */
    private static boolean same(String a, String b) {
        if (a == null || b == null) {
            return a == null && b == null;
        }
        return JsonParser.parseString(a).equals(JsonParser.parseString(b));
    }

    private static String str(JsonObject o, String key, String dflt) {
        String s = Json.str(o, key);
        return s == null ? dflt : s;
    }
}
