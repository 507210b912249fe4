// Stands in for the app's backend (which can't be had): the "mine" paths — profile and phone change, addresses,
// wallet (balance logs, withdrawal requests), invitees, collections, feedback, help center, shop applications,
// complaints — and, through Files, common/updateFile.
package com.obnoria.fantuanuser.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class Personal {
    private Personal() {
    }

    public static void register(Backend b) {
        Ledger l = Ledger.of(b.store);
        l.route(b, "userApi/updateUserInfo", true, r -> updateUserInfo(r));
        l.route(b, "userApi/updateAccount", true, r -> updateAccount(l, r));
        l.route(b, "userApi/addressQuery", true, r -> addressQuery(l, r));
        l.route(b, "userApi/addressSave", true, r -> addressSave(l, r));
        l.route(b, "userApi/balanceLogQuery", true, r -> balanceLogQuery(l, r));
        l.route(b, "userApi/balanceLogDelete", true, r -> {
            Ledger.remove(l.balanceLogs, l.own(l.balanceLogs, r.p("id"), r.user, "记录"));
            return null;
        });
        l.route(b, "userApi/extractAuditSave", true, r -> extract(l, r));
        l.route(b, "userApi/spreadLogQuery", true, r -> spread(l, r));
        l.route(b, "userOrderApi/collectOrCancel", true, r -> collect(l, r));
        l.route(b, "userApi/collectSpuQuery", true, r -> collectSpuQuery(l, r));
        l.route(b, "userApi/collectShopQuery", true, r -> collectShopQuery(l, r));
        l.route(b, "userApi/collectDelete", true, r -> {
            Ledger.remove(l.store.collections, l.own(l.store.collections, r.p("id"), r.user, "收藏"));
            return null;
        });
        l.route(b, "userApi/feedbackSave", true, r -> feedback(l, r));
        l.route(b, "userApi/helpCenterQuery", false, r -> helpCenter(l, r));
        l.route(b, "userApi/joinShopInfo", false, r -> joinShop(l, r));
        l.route(b, "userHomeApi/complaintSave", true, r -> complaint(l, r));
        Files.register(b);
    }

    /** The back office answers a withdrawal request: approved (counts as withdrawn) or refused (money back). */
    public static void auditExtract(Backend b, String logId, boolean approve, String reason) {
        Ledger l = Ledger.of(b.store);
        synchronized (l) {
            JsonObject log = b.store.find(l.balanceLogs, logId);
            JsonObject info = log == null ? null : log.getAsJsonObject("extractInfo");
            if (info == null || Json.num(info, "audit", 0) != 2) {
                throw new IllegalStateException("no pending withdrawal: " + logId);
            }
            JsonObject user = l.userById(Json.str(log, "userId"));
            double money = Json.dbl(log, "money", 0);
            if (approve) {
                info.addProperty("audit", 1);
                user.addProperty("amountWithdrawn", Ledger.money(Json.dbl(user, "amountWithdrawn", 0) + money));
            } else {
                info.addProperty("audit", 0);
                info.addProperty("auditReason", reason == null ? "" : reason);
                Ledger.addBalance(user, money);
            }
        }
    }

    // ---- profile and account --------------------------------------------------------------------------------

    /** One or more of headImg, nickname, sex (1 male, 0 female), birthday (yyyy/MM/dd). */
    private static Object updateUserInfo(Request r) throws Reply {
        boolean any = false;
        if (r.p("headImg") != null) {
            if (r.p("headImg").trim().isEmpty()) {
                throw new Reply(400, "请上传头像");
            }
            r.user.addProperty("headImg", r.p("headImg").trim());
            any = true;
        }
        if (r.p("nickname") != null) {
            String n = r.p("nickname").trim();
            if (n.isEmpty() || n.length() > 20) {
                throw new Reply(400, "昵称为1到20个字");
            }
            r.user.addProperty("nickname", n);
            any = true;
        }
        if (r.p("sex") != null) {
            int sex = r.i("sex", -1);
            if (sex < 0 || sex > 2) {
                throw new Reply(400, "性别错误");
            }
            r.user.addProperty("sex", sex);
            any = true;
        }
        if (r.p("birthday") != null) {
            LocalDate d;
            try {
                d = LocalDate.parse(r.p("birthday").trim().replace('-', '/'), DateTimeFormatter.ofPattern("yyyy/MM/dd"));
            } catch (RuntimeException e) {
                throw new Reply(400, "生日格式错误");
            }
            if (d.isAfter(LocalDate.now())) {
                throw new Reply(400, "生日不能晚于今天");
            }
            r.user.addProperty("birthday", d + " 00:00:00");
            any = true;
        }
        if (!any) {
            throw new Reply(400, "没有要修改的资料");
        }
        return null;
    }

    /** account2 (the new phone), msgCode (sent to the current phone), msgCode2 (sent to the new phone). */
    private static Object updateAccount(Ledger l, Request r) throws Reply {
        String phone = r.p("account2") == null ? "" : r.p("account2").trim();
        String old = Json.str(r.user, "account");
        if (!phone.matches("1[3-9][0-9]{9}")) {
            throw new Reply(400, "手机号格式不对");
        }
        if (phone.equals(old)) {
            throw new Reply(400, "新手机号与原手机号相同");
        }
        for (JsonObject u : Json.objects(l.store.users)) {
            if (phone.equals(Json.str(u, "account"))) {
                throw new Reply(400, "该手机号已注册");
            }
        }
        String code = l.store.lastCode(old);
        if (code == null || !code.equals(r.p("msgCode"))) {
            throw new Reply(400, "原手机号验证码错误");
        }
        String code2 = l.store.lastCode(phone);
        if (code2 == null || !code2.equals(r.p("msgCode2"))) {
            throw new Reply(400, "新手机号验证码错误");
        }
        if (!l.store.checkCode(old, code) || !l.store.checkCode(phone, code2)) {
            throw new Reply(400, "验证码已过期");
        }
        r.user.addProperty("account", phone);
        return null;
    }

    // ---- addresses ------------------------------------------------------------------------------------------

    private static Object addressQuery(Ledger l, Request r) {
        List<JsonObject> mine = Ledger.where(l.addresses, "userId", Ledger.id(r.user));
        JsonArray out = new JsonArray();
        for (int pass = 0; pass < 2; pass++) {
            for (JsonObject a : mine) {
                if ((Json.num(a, "isDefault", 0) == 1) == (pass == 0)) {
                    out.add(addressView(a));
                }
            }
        }
        return out;
    }

    private static JsonObject addressView(JsonObject a) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "linkMan", "linkPhone", "address", "detail", "lat", "lon"}) {
            v.addProperty(k, Json.str(a, k) == null ? "" : Json.str(a, k));
        }
        v.addProperty("isDefault", Json.num(a, "isDefault", 0));
        return v;
    }

    /** {id, delFlag=1}: delete; {id, isDefault=1}: make default; {id?, linkMan, linkPhone, address, detail, lat, lon}: add / edit. */
    private static Object addressSave(Ledger l, Request r) throws Reply {
        String id = r.p("id");
        String userId = Ledger.id(r.user);
        if ("1".equals(r.p("delFlag"))) {
            JsonObject a = l.own(l.addresses, id, r.user, "地址");
            Ledger.remove(l.addresses, a);
            List<JsonObject> rest = Ledger.where(l.addresses, "userId", userId);
            if (Json.num(a, "isDefault", 0) == 1 && !rest.isEmpty()) {
                rest.get(0).addProperty("isDefault", 1);
            }
            return null;
        }
        boolean fields = r.p("linkMan") != null || r.p("linkPhone") != null || r.p("address") != null;
        if (!fields && "1".equals(r.p("isDefault"))) {
            makeDefault(l, l.own(l.addresses, id, r.user, "地址"));
            return null;
        }
        String linkMan = trim(r.p("linkMan"));
        String linkPhone = trim(r.p("linkPhone"));
        String address = trim(r.p("address"));
        if (linkMan.isEmpty()) {
            throw new Reply(400, "请输入联系人");
        }
        if (!linkPhone.matches("1[3-9][0-9]{9}|0[0-9]{2,3}-[0-9]{7,8}")) {
            throw new Reply(400, "手机号格式不对");
        }
        if (address.isEmpty()) {
            throw new Reply(400, "请选择地址");
        }
        JsonObject a;
        if (id != null && !id.isEmpty()) {
            a = l.own(l.addresses, id, r.user, "地址");
        } else {
            a = new JsonObject();
            a.addProperty("id", l.store.newId());
            a.addProperty("userId", userId);
            a.addProperty("isDefault", Ledger.where(l.addresses, "userId", userId).isEmpty() ? 1 : 0);
            l.addresses.add(a);
        }
        a.addProperty("linkMan", linkMan);
        a.addProperty("linkPhone", linkPhone);
        a.addProperty("address", address);
        a.addProperty("detail", trim(r.p("detail")));
        a.addProperty("lat", trim(r.p("lat")));
        a.addProperty("lon", trim(r.p("lon")));
        if ("1".equals(r.p("isDefault"))) {
            makeDefault(l, a);
        }
        return addressView(a);
    }

    private static void makeDefault(Ledger l, JsonObject a) {
        for (JsonObject o : Ledger.where(l.addresses, "userId", Json.str(a, "userId"))) {
            o.addProperty("isDefault", o == a ? 1 : 0);
        }
    }

    // ---- wallet ---------------------------------------------------------------------------------------------

    /** The user's balance logs, newest first, of one type (orderBack, extend, extract, ...) or all. */
    private static Object balanceLogQuery(Ledger l, Request r) {
        String type = r.p("type");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject log : Ledger.newestFirst(Ledger.where(l.balanceLogs, "userId", Ledger.id(r.user)))) {
            if (type == null || type.isEmpty() || type.equals(Json.str(log, "type"))) {
                JsonObject v = log.deepCopy();
                v.remove("userId");
                for (String k : new String[]{"orderInfo", "extractInfo", "sourceUser"}) {
                    if (!v.has(k)) {
                        v.add(k, null);
                    }
                }
                list.add(v);
            }
        }
        return Json.page(list, r);
    }

    /** Withdrawal request: money, platform, receiptName, repeatAccount, linkPhone; holds the money until audited. */
    private static Object extract(Ledger l, Request r) throws Reply {
        double money;
        try {
            money = Double.parseDouble(r.p("money"));
        } catch (RuntimeException e) {
            throw new Reply(400, "请输入提现金额");
        }
        double min = Json.dbl(l.payConfig, "extractMin", 50);
        if (money < min) {
            throw new Reply(400, String.format("提现金额不能少于%.0f元", min));
        }
        if (Ledger.money(money) > Json.dbl(r.user, "balance", 0)) {
            throw new Reply(400, "余额不足");
        }
        String[] need = {"platform", "repeatAccount", "receiptName", "linkPhone"};
        String[] what = {"请选择提现平台", "请输入收款账号", "请输入收款人姓名", "请输入联系电话"};
        for (int k = 0; k < need.length; k++) {
            if (trim(r.p(need[k])).isEmpty()) {
                throw new Reply(400, what[k]);
            }
        }
        Ledger.addBalance(r.user, -money);
        JsonObject log = l.log(r.user, "extract", money);
        JsonObject info = new JsonObject();
        info.addProperty("audit", 2);
        info.addProperty("auditReason", "");
        info.addProperty("number", Json.str(log, "number"));
        info.addProperty("platform", trim(r.p("platform")));
        info.addProperty("repeatAccount", trim(r.p("repeatAccount")));
        info.addProperty("receiptName", trim(r.p("receiptName")));
        info.addProperty("linkPhone", trim(r.p("linkPhone")));
        info.addProperty("money", Ledger.money(money));
        log.add("extractInfo", info);
        return null;
    }

    // ---- invitees -------------------------------------------------------------------------------------------

    /**
     * The users the signed-in user invited, newest first. Without pageNum: the invitation log (SpreadLogEntity,
     * up and down sides). With pageNum/pageSize: the team page (TeamMemberEntity: total, and each invitee's own
     * invitee count).
     */
    private static Object spread(Ledger l, Request r) {
        JsonObject me = r.user;
        List<JsonObject> downs = Ledger.newestFirst(Ledger.where(l.store.users, "parentId", Ledger.id(me)));
        List<JsonObject> rows = new ArrayList<>();
        boolean team = r.p("pageNum") != null;
        for (JsonObject d : downs) {
            JsonObject v = new JsonObject();
            v.addProperty("createTime", Json.str(d, "createTime"));
            v.addProperty("downHeadImg", Json.str(d, "headImg"));
            v.addProperty("downNickname", Json.str(d, "nickname"));
            if (team) {
                v.addProperty("downSubordinateNum", Ledger.where(l.store.users, "parentId", Ledger.id(d)).size());
            } else {
                v.addProperty("id", Ledger.id(d));
                v.addProperty("downId", Ledger.id(d));
                v.addProperty("downAccount", Json.str(d, "account"));
                v.addProperty("upId", Ledger.id(me));
                v.addProperty("upAccount", Json.str(me, "account"));
                v.addProperty("upNickname", Json.str(me, "nickname"));
            }
            rows.add(v);
        }
        if (team) {
            return Json.page(rows, r);
        }
        JsonObject data = new JsonObject();
        data.add("list", Json.array(rows));
        return data;
    }

    // ---- collections ----------------------------------------------------------------------------------------

    /** Toggles the user's collection of objId (a goods of spuType type, or a shop with type "shop"). */
    private static Object collect(Ledger l, Request r) throws Reply {
        String objId = r.p("objId");
        String type = r.p("type");
        if (type == null || type.isEmpty()) {
            throw new Reply(400, "收藏类型错误");
        }
        if ("shop".equals(type) ? l.shop(objId) == null : l.goods(objId) == null) {
            throw new Reply(400, "shop".equals(type) ? "店铺不存在" : "商品不存在");
        }
        JsonObject data = new JsonObject();
        for (JsonObject c : Ledger.where(l.store.collections, "userId", Ledger.id(r.user))) {
            if (objId.equals(Json.str(c, "objId")) && type.equals(Json.str(c, "type"))) {
                Ledger.remove(l.store.collections, c);
                data.addProperty("isCollect", 0);
                return data;
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", l.store.newId());
        c.addProperty("userId", Ledger.id(r.user));
        c.addProperty("objId", objId);
        c.addProperty("type", type);
        c.addProperty("createTime", Ledger.now());
        l.store.collections.add(c);
        data.addProperty("isCollect", 1);
        return data;
    }

    /** The user's collected goods of one type (twoGroup, setMeal, member, ...), newest first. */
    private static Object collectSpuQuery(Ledger l, Request r) {
        String type = r.p("type");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : Ledger.newestFirst(Ledger.where(l.store.collections, "userId", Ledger.id(r.user)))) {
            JsonObject g = l.goods(Json.str(c, "objId"));
            if (g == null || "shop".equals(Json.str(c, "type"))
                    || (type != null && !type.isEmpty() && !type.equals(Json.str(c, "type")))) {
                continue;
            }
            JsonObject v = new JsonObject();
            v.addProperty("id", Ledger.id(c));
            v.addProperty("spuId", Ledger.id(g));
            v.addProperty("spuType", Json.str(g, "spuType"));
            v.addProperty("firstImg", Ledger.firstImg(g));
            v.addProperty("name", Json.str(g, "name"));
            v.addProperty("tag", Home.joined(g.get("tag")));
            double app = Json.dbl(g, "appPrice", 0);
            double orig = Json.dbl(g, "originalPrice", 0);
            v.addProperty("discount", Home.discount(app, orig));
            v.addProperty("appPrice", app);
            v.addProperty("originalPrice", orig);
            v.addProperty("rightPrice", Json.dbl(g, "rightPrice", app));
            v.addProperty("ownPrice", Json.dbl(g, "ownPrice", 0));
            v.addProperty("distributionPrice", Json.dbl(g, "distributionPrice", 0));
            v.addProperty("state", Json.num(g, "state", 0));
            list.add(v);
        }
        return Json.page(list, r);
    }

    /** The user's collected shops, newest first, with the distance in metres from lat/lon when sent. */
    private static Object collectShopQuery(Ledger l, Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : Ledger.newestFirst(Ledger.where(l.store.collections, "userId", Ledger.id(r.user)))) {
            JsonObject s = l.shop(Json.str(c, "objId"));
            if (s == null || !"shop".equals(Json.str(c, "type"))) {
                continue;
            }
            JsonObject v = new JsonObject();
            v.addProperty("id", Ledger.id(c));
            v.addProperty("shopId", Ledger.id(s));
            v.addProperty("logo", Json.str(s, "logo"));
            v.addProperty("shopName", Json.str(s, "name"));
            v.addProperty("discount", Json.dbl(s, "discount", 0));
            v.addProperty("star", Home.shopStar(l.store, s));
            v.addProperty("commentNum", Ledger.where(l.store.comments, "shopId", Ledger.id(s)).size());
            Home.addDistance(v, r, s);
            v.addProperty("notice", Json.str(s, "notice"));
            v.addProperty("shopTag", Home.joined(s.get("tag")));
            list.add(v);
        }
        return Json.page(list, r);
    }

    // ---- feedback, help, applications, complaints -----------------------------------------------------------

    /** content, port (user), type (member). */
    private static Object feedback(Ledger l, Request r) throws Reply {
        if (trim(r.p("content")).isEmpty()) {
            throw new Reply(400, "内容不能为空");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", l.store.newId());
        f.addProperty("userId", Ledger.id(r.user));
        f.addProperty("content", trim(r.p("content")));
        f.addProperty("port", r.p("port"));
        f.addProperty("type", r.p("type"));
        f.addProperty("createTime", Ledger.now());
        l.feedback.add(f);
        return null;
    }

    /** The seed's help articles {title, content} by sort, paged. */
    private static Object helpCenter(Ledger l, Request r) {
        List<JsonObject> all = Json.objects(l.store.seedArray("helpCenter"));
        all.sort(Comparator.comparingInt(o -> Json.num(o, "sort", 0)));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : all) {
            JsonObject v = new JsonObject();
            v.addProperty("id", Ledger.id(h));
            v.addProperty("title", Json.str(h, "title"));
            v.addProperty("content", Json.str(h, "content"));
            list.add(v);
        }
        return Json.page(list, r);
    }

    /** A shop's application to join: account (phone), username, address, lat, lon, name. */
    private static Object joinShop(Ledger l, Request r) throws Reply {
        String[] need = {"username", "account", "lat", "name", "address"};
        String[] what = {"请输入联系人", "请输入联系电话", "请选择店铺位置", "请输入店铺名称", "请输入店铺地址"};
        for (int k = 0; k < need.length; k++) {
            if (trim(r.p(need[k])).isEmpty()) {
                throw new Reply(400, what[k]);
            }
        }
        String account = trim(r.p("account"));
        if (!account.matches("1[3-9][0-9]{9}|0[0-9]{2,3}-[0-9]{7,8}")) {
            throw new Reply(400, "手机号格式不对");
        }
        for (JsonObject a : Json.objects(l.shopApplications)) {
            if (account.equals(Json.str(a, "account")) && Json.num(a, "audit", 2) == 2) {
                throw new Reply(400, "该手机号已提交申请，请等待审核");
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", l.store.newId());
        a.addProperty("userId", r.user == null ? null : Ledger.id(r.user));
        for (String k : new String[]{"account", "username", "address", "lat", "lon", "name"}) {
            a.addProperty(k, trim(r.p(k)));
        }
        a.addProperty("audit", 2);
        a.addProperty("createTime", Ledger.now());
        l.shopApplications.add(a);
        return null;
    }

    /** content, shopId, images? (paths joined with ","). */
    private static Object complaint(Ledger l, Request r) throws Reply {
        if (trim(r.p("content")).isEmpty()) {
            throw new Reply(400, "内容不能为空");
        }
        if (l.shop(r.p("shopId")) == null) {
            throw new Reply(400, "店铺不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", l.store.newId());
        c.addProperty("userId", Ledger.id(r.user));
        c.addProperty("shopId", r.p("shopId"));
        c.addProperty("content", trim(r.p("content")));
        JsonArray images = new JsonArray();
        for (String p : trim(r.p("images")).split(",")) {
            if (!p.trim().isEmpty()) {
                images.add(p.trim());
            }
        }
        c.add("images", images);
        c.addProperty("createTime", Ledger.now());
        l.complaints.add(c);
        return null;
    }

    // ---- helpers --------------------------------------------------------------------------------------------

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

}
