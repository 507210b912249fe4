// Stands in for the app's backend (which can't be had): sign-in paths. getCurSysTimestamp hands out the
// server time the app signs with, getMsgCode checks that signature and sends a code through the SMS stand-in,
// userLogin checks the code, creates the user on first login and issues the token (a newer login of the same
// account replaces the older token), getLoginInfo answers the signed-in user's profile.
package com.obnoria.fantuanuser.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    static void register(Backend b) {
        final Store s = b.store;
        b.route("commonApi/getCurSysTimestamp", false, r -> timestamp(s, r));
        b.route("commonApi/getMsgCode", false, r -> msgCode(s, r));
        b.route("userApi/userLogin", false, r -> login(s, r));
        b.route("userApi/getLoginInfo", true, r -> profile(s, r.user));
    }

    /** The server time in milliseconds, remembered for the phone: getMsgCode's signature must use it. */
    private static Object timestamp(Store s, Request r) throws Reply {
        String phone = r.p("phone");
        if (phone == null || phone.isEmpty()) {
            throw new Reply(400, "手机号不能为空");
        }
        long now = System.currentTimeMillis();
        s.issuedTimestamps.put(phone, now);
        return now;
    }

    private static Object msgCode(Store s, Request r) throws Reply {
        String account = r.p("account");
        String secret = r.p("secret");
        String type = r.p("type") == null ? "" : r.p("type");
        if (account == null || !account.matches("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$")) {
            throw new Reply(400, "手机号格式不对");
        }
        if (!"user".equals(r.p("userType"))) {
            throw new Reply(400, "用户类型错误");
        }
        // The signature: MD5(account + the timestamp this server handed out for the account + salt), used once,
        // within its time to live.
        JsonObject conf = s.seed.getAsJsonObject("msgCode");
        Long issued = s.issuedTimestamps.get(account);
        if (issued == null || System.currentTimeMillis() - issued > Json.num(conf, "timestampTtlSeconds", 300) * 1000L) {
            throw new Reply(400, "请求已过期，请重新获取验证码");
        }
        boolean signed = false;
        for (JsonElement salt : conf.getAsJsonArray("salts")) {
            if (md5(account + issued + salt.getAsString()).equalsIgnoreCase(secret == null ? "" : secret)) {
                signed = true;
            }
        }
        if (!signed) {
            throw new Reply(400, "签名错误");
        }
        s.issuedTimestamps.remove(account);
        JsonObject user = byAccount(s, account);
        if ("newAccount".equals(type) && user != null) {
            throw new Reply(400, "该手机号已注册");
        }
        if (type.isEmpty() && user == null) {
            throw new Reply(400, "该手机号未注册");
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        s.sendSms(account, code);
        // msg "0": the account is new, so the login screen offers the invite-code row.
        return new Reply.Ok(user == null ? "0" : "发送成功", null);
    }

    private static Object login(Store s, Request r) throws Reply {
        String account = r.p("account");
        String msgCode = r.p("msgCode");
        if (account == null || account.isEmpty()) {
            throw new Reply(400, "手机号不能为空");
        }
        if (msgCode == null || msgCode.isEmpty()) {
            throw new Reply(400, "验证码不能为空");
        }
        JsonObject user = byAccount(s, account);
        String reCode = r.p("reCode");
        JsonObject parent = null;
        if (user == null && reCode != null && !reCode.isEmpty()) {
            parent = byReCode(s, reCode);
            if (parent == null) {
                throw new Reply(400, "邀请码不存在");
            }
        }
        if (!s.checkCode(account, msgCode)) {
            throw new Reply(400, "验证码错误或已过期");
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", s.newId());
            user.addProperty("account", account);
            user.addProperty("nickname", "用户" + account.substring(account.length() - 4));
            user.addProperty("headImg", "img/head_default.png");
            user.addProperty("sex", 0);
            user.addProperty("birthday", "");
            user.addProperty("balance", 0);
            user.addProperty("amountWithdrawn", 0);
            user.addProperty("reCode", newReCode(s));
            user.addProperty("parentId", parent == null ? null : Json.str(parent, "id"));
            user.addProperty("frozen", false);
            user.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            s.users.add(user);
        }
        String id = Json.str(user, "id");
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, id);
        s.currentToken.put(id, token);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("token", token);
        data.addProperty("reCode", Json.str(user, "reCode"));
        return data;
    }

    /** The profile getLoginInfo answers (PersonalEntity). */
    static JsonObject profile(Store s, JsonObject user) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "reCode", "headImg", "nickname", "account", "birthday"}) {
            o.addProperty(k, Json.str(user, k));
        }
        o.addProperty("sex", Json.num(user, "sex", 0));
        o.addProperty("balance", Json.dbl(user, "balance", 0));
        o.addProperty("amountWithdrawn", Json.dbl(user, "amountWithdrawn", 0));
        int team = teamNum(s, Json.str(user, "id"));
        o.addProperty("teamNum", team);
        o.addProperty("subordinateName", levelName(s, team));
        return o;
    }

    /** The whole team below the user: who signed up with the user's invite code, and their teams, every level. */
    static int teamNum(Store s, String userId) {
        int n = 0;
        for (JsonElement e : s.users) {
            if (userId != null && userId.equals(Json.str(e.getAsJsonObject(), "parentId"))) {
                n += 1 + teamNum(s, Json.str(e.getAsJsonObject(), "id"));
            }
        }
        return n;
    }

    /** The highest level of the seed's levels whose minTeam the team size reaches. */
    static String levelName(Store s, int team) {
        String name = "";
        int best = -1;
        for (JsonElement e : s.seedArray("levels")) {
            JsonObject l = e.getAsJsonObject();
            int min = Json.num(l, "minTeam", 0);
            if (team >= min && min > best) {
                best = min;
                name = Json.str(l, "name");
            }
        }
        return name;
    }

    static JsonObject byAccount(Store s, String account) {
        for (JsonElement e : s.users) {
            if (account.equals(Json.str(e.getAsJsonObject(), "account"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject byReCode(Store s, String reCode) {
        for (JsonElement e : s.users) {
            if (reCode.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "reCode"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String newReCode(Store s) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(letters.charAt(RANDOM.nextInt(letters.length())));
            }
            if (byReCode(s, sb.toString()) == null) {
                return sb.toString();
            }
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
