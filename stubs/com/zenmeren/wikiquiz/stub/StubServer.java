// Stand-in for the app's server (the real one can't be had), used by the tests and the start command.
// Implements the wire protocol: POST <base><call> with one JSON object in, one JSON object out; data seeded
// from stubs/seed.json and kept in memory (the public field `data`).
package com.zenmeren.wikiquiz.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests are processed one at a time under the server's lock. A known POST call that fails still
 * answers status 200 with success false, while other exceptions give 500 with the exception text.
 * Each call first resolves the world from worldToken and the user from the session token, which
 * must belong to that world, and a world in maintenance answers with success false and maintenance
 * true. Logins and registrations add UUID session tokens to data.sessions, update_user keeps
 * uploaded avatars in memory for GET under avatars/, and chart_token issues the tokens that GET
 * chart/full requires. Relative URL strings in replies get the base URL prefixed.
 */
public class StubServer {
    /** The live in-memory data (worlds, users, sessions, chartTokens, ...); tests may change it. */
    public final JSONObject data;
    private final HttpServer http;
    private final Map<Long, byte[]> images = new HashMap<>();

    /** A failed call: its reply is sent as is. */
    private static final class Fail extends RuntimeException {
        final JSONObject reply;
        Fail(JSONObject reply) { super(null, null, false, false); this.reply = reply; }
    }

    private StubServer(JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on a free loopback port with the data of the seed file. */
    public static StubServer start(String seedPath) throws IOException {
        JSONObject seed;
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
            for (String k : new String[] {"worlds", "sessions", "chartTokens"}) if (!seed.has(k)) seed.put(k, new JSONObject());
            if (!seed.has("users")) seed.put("users", new JSONArray());
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedPath, e);
        }
        StubServer s = new StubServer(seed);
        s.http.start();
        return s;
    }

    public String baseUrl() { return "http://localhost:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? args[0] : "stubs/seed.json").baseUrl());
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if ("GET".equals(ex.getRequestMethod())) get(ex, path);
                else post(ex, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    private static final java.util.Set<String> CALLS = java.util.Set.of("world", "user_info", "login", "register",
            "increment_login", "icons", "translations", "profile", "update_user", "follow", "chart_token",
            "category_items", "email_validation");

    private void post(HttpExchange ex, String path, byte[] body) throws Exception {
        if (!CALLS.contains(path)) { send(ex, 404, "text/plain", "unknown call " + path); return; }
        JSONObject reply;
        try {
            JSONObject p = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            reply = call(path, p);
        } catch (Fail f) {
            reply = f.reply;
        } catch (JSONException | IllegalArgumentException e) { // unreadable body, bad base64, ...
            reply = reply(false);
        }
        send(ex, 200, "application/json; charset=utf-8", abs(reply, null));
    }

    private void get(HttpExchange ex, String path) throws Exception {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.startsWith("avatars/")) {
            byte[] img = images.get(parseId(path.substring(8)));
            if (img == null) send(ex, 404, "text/plain", "no image");
            else send(ex, 200, "image/png", img);
        } else if (path.equals("chart/full")) {
            if (!data.getJSONObject("chartTokens").has(q.getOrDefault("token", ""))) { send(ex, 403, "text/plain", "bad token"); return; }
            JSONObject u = user(parseId(q.getOrDefault("user", "")));
            if (u == null) { send(ex, 404, "text/plain", "no user"); return; }
            send(ex, 200, "text/html; charset=utf-8", chartPage(u, q.getOrDefault("width", "300")));
        } else if (data.optJSONObject("pages") != null && data.getJSONObject("pages").has(path)) {
            send(ex, 200, "text/html; charset=utf-8", data.getJSONObject("pages").getString(path));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static long parseId(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    private String chartPage(JSONObject u, String width) throws JSONException {
        StringBuilder b = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"margin:0;font-family:sans-serif;width:" + parseId(width) + "px\"><h3>" + esc(u.optString("username")) + "</h3>");
        JSONArray cats = u.optJSONArray("categories");
        for (int i = 0; cats != null && i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            b.append("<div class=\"category\">").append(esc(c.optString("name"))).append(" <div style=\"background:")
                    .append(esc(c.optString("color"))).append(";width:").append(c.optInt("value")).append("%\">")
                    .append(c.optInt("value")).append("%</div></div>");
        }
        return b.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Copy of v where relative URL strings (keys ending in Url/url/_ICON, the avatars list) get the base URL. */
    private Object abs(Object v, String key) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v, c = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) { String k = it.next(); c.put(k, abs(o.get(k), k)); }
            return c;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, c = new JSONArray();
            for (int i = 0; i < a.length(); i++) c.put(abs(a.get(i), key));
            return c;
        }
        boolean urlKey = key != null && (key.endsWith("Url") || key.equals("url") || key.endsWith("_ICON") || key.equals("avatars"));
        if (urlKey && v instanceof String && !((String) v).isEmpty() && !((String) v).matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return baseUrl() + v;
        }
        return v;
    }

    // ---- the calls ----

    private static JSONObject reply(boolean success) throws JSONException {
        return new JSONObject().put("success", success).put("maintenance", false).put("versionError", false);
    }

    private static Fail fail(String message) throws JSONException {
        return new Fail(reply(false).putOpt("errorMessage", message));
    }

    private static <T> T need(T o) throws JSONException {
        if (o == null) throw fail(null);
        return o;
    }

    private JSONObject call(String path, JSONObject p) throws Exception {
        String wt = p.optString("worldToken", ""), token = p.optString("token", "");
        JSONObject world = null;
        if (!wt.isEmpty()) world = need(data.getJSONObject("worlds").optJSONObject(wt));
        JSONObject me = token.isEmpty() ? null : user(data.getJSONObject("sessions").optLong(token, -1));
        if (me != null && !wt.isEmpty() && !wt.equals(me.optString("world"))) me = null; // session of another world
        if (world == null && me != null) {
            wt = me.optString("world");
            world = data.getJSONObject("worlds").optJSONObject(wt);
        }
        if (world != null && world.optBoolean("maintenance")) return reply(false).put("maintenance", true);
        JSONObject account = world == null ? null : world.optJSONObject("account");

        switch (path) {
            case "world": {
                if (p.optString("worldToken", "").isEmpty()) throw fail(null);
                JSONObject r = reply(true).put("theme", world.get("theme")).put("account", account)
                        .put("countries", world.optJSONObject("countries"));
                for (String k : new String[] {"userName", "defaultUserName", "password"}) r.putOpt(k, world.opt(k));
                return r;
            }
            case "user_info":
                return reply(true).put("theme", need(world).get("theme")).put("account", account);
            case "login": {
                need(world);
                if (p.has("version") && p.optLong("version") < account.optLong("minVersion")) {
                    return reply(false).put("versionError", true);
                }
                String login = p.optString("login", "");
                if (login.isEmpty()) return loginReply(need(me), token);
                JSONObject u = null;
                for (JSONObject x : users(wt)) {
                    if (login.equalsIgnoreCase(x.optString("login")) || login.equalsIgnoreCase(x.optString("username"))) u = x;
                }
                if (u == null || !passwordOk(u, wt, world, p.optString("password", ""))) throw fail(null);
                return loginReply(u, newSession(u));
            }
            case "register": {
                if (!need(world).getJSONObject("account").optBoolean("registrationEnabled")) throw fail(null);
                JSONObject in = need(p.optJSONObject("user"));
                long id = 1;
                for (JSONObject x : users(null)) id = Math.max(id, x.optLong("id") + 1);
                String username = str(in, "username").trim();
                if (username.isEmpty()) {
                    if (account.optInt("registerMode") != 1) throw fail(null);
                    username = "user" + id; // auto registration
                }
                checkUnique(wt, username, str(in, "email"), -1);
                JSONObject u = data.has("newUser") ? new JSONObject(data.getJSONObject("newUser").toString()) : new JSONObject();
                u.put("id", id).put("world", wt).put("username", username).put("login", username)
                        .put("password", str(in, "password"))
                        .put("language", in.optString("language", p.optString("language", "es")))
                        .put("birthday", in.optLong("birthday", 0)).put("acceptTerms", p.optBoolean("acceptTerms"))
                        .put("adBonus", p.optBoolean("adBonus"))
                        .put("consents", p.has("consents") ? p.get("consents") : new JSONArray())
                        .put("interests", p.has("interests") ? p.get("interests") : new JSONArray());
                for (String k : new String[] {"name", "lastName", "email", "phone"}) u.put(k, str(in, k));
                data.getJSONArray("users").put(u);
                return loginReply(u, newSession(u));
            }
            case "increment_login":
                if (need(me).optLong("id") != p.optLong("userId", -1)) throw fail(null);
                me.put("loginCount", me.optInt("loginCount") + 1);
                return reply(true);
            case "icons":
                return reply(true).put("icons", need(world).optJSONObject("icons")).put("date", account.optLong("iconsDate"));
            case "translations": {
                JSONObject all = need(world).optJSONObject("translations");
                JSONObject tr = all == null ? null : all.optJSONObject(p.optString("language", "es"));
                if (tr == null && all != null) tr = all.optJSONObject("es");
                return reply(true).put("translations", tr == null ? new JSONObject() : tr)
                        .put("date", account.optLong("translationsDate"));
            }
            case "profile": {
                JSONObject u = need(user(p.optLong("userId", -1)));
                return reply(true).put("profile", profile(u, need(me), token))
                        .put("rankings", u.optJSONArray("rankings")).put("groups", u.optJSONArray("groups"));
            }
            case "update_user":
                return updateUser(need(me), p, token);
            case "follow": {
                JSONObject u = need(user(p.optLong("userId", -1)));
                if (u == need(me)) throw fail(null);
                JSONArray follows = me.optJSONArray("follows");
                if (follows == null) me.put("follows", follows = new JSONArray());
                int at = indexOf(follows, u.optLong("id"));
                if (p.optBoolean("follow") && at < 0) follows.put(u.optLong("id"));
                if (!p.optBoolean("follow") && at >= 0) follows.remove(at);
                return reply(true);
            }
            case "chart_token": {
                String t = UUID.randomUUID().toString();
                data.getJSONObject("chartTokens").put(t, need(me).optLong("id"));
                return reply(true).put("chartData", t);
            }
            case "category_items": {
                JSONArray items = new JSONArray(), cats = need(me).optJSONArray("categories");
                for (int i = 0; cats != null && i < cats.length(); i++) {
                    JSONObject c = cats.getJSONObject(i);
                    items.put(new JSONObject().put("name", c.optString("name")).put("value", c.optInt("value"))
                            .put("color", c.optString("color")));
                }
                return reply(true).put("items", items);
            }
            case "email_validation":
                if (need(me).optString("email", "").isEmpty()) throw fail(null);
                me.put("emailValidationsSent", me.optInt("emailValidationsSent") + 1);
                return reply(true);
            default:
                throw fail(null);
        }
    }

    private JSONObject updateUser(JSONObject me, JSONObject p, String token) throws Exception {
        long id = me.optLong("id");
        JSONObject in = p.optJSONObject("user");
        if (in == null) in = new JSONObject();
        if (in.has("id") && in.optLong("id", -1) != id) throw fail(null);
        if (p.optBoolean("onlyLanguage")) {
            String lang = in.optString("language", p.optString("language", ""));
            if (!lang.isEmpty()) me.put("language", lang);
        } else {
            String username = str(in, "username").trim();
            checkUnique(me.optString("world"), username, str(in, "email"), id);
            if (!username.isEmpty()) me.put("username", username);
            for (String k : new String[] {"name", "lastName", "email", "phone", "language"}) {
                if (in.has(k) && !in.isNull(k)) me.put(k, in.optString(k));
            }
            if (in.has("avatarUrl") && !in.isNull("avatarUrl")) {
                String url = in.optString("avatarUrl");
                me.put("avatarUrl", url.startsWith(baseUrl()) ? url.substring(baseUrl().length()) : url);
            }
            if (in.has("emailNotifications")) me.put("emailNotifications", in.optBoolean("emailNotifications"));
            if (!str(in, "password").isEmpty()) me.put("password", str(in, "password"));
        }
        String image = p.optString("image", "");
        if (!image.isEmpty()) {
            long n = images.size() + 1; // each upload is a new file with its own URL
            images.put(n, Base64.getMimeDecoder().decode(image));
            me.put("avatarUrl", "avatars/" + n);
        }
        return reply(true).put("user", profile(me, me, token));
    }

    // ---- data helpers ----

    private JSONObject user(long id) throws JSONException {
        for (JSONObject u : users(null)) if (u.optLong("id") == id) return u;
        return null;
    }

    /** Users of the world (all users when world is null). */
    private java.util.List<JSONObject> users(String world) throws JSONException {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        JSONArray a = data.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject u = a.getJSONObject(i);
            if (world == null || world.equals(u.optString("world"))) list.add(u);
        }
        return list;
    }

    /** The string at k, "" when absent or null. */
    private static String str(JSONObject o, String k) {
        return o.isNull(k) ? "" : o.optString(k);
    }

    private static int indexOf(JSONArray a, long id) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optLong(i, -1) == id) return i;
        return -1;
    }

    private void checkUnique(String world, String username, String email, long selfId) throws JSONException {
        for (JSONObject u : users(world)) {
            if (u.optLong("id") == selfId) continue;
            if (!username.isEmpty() && (username.equalsIgnoreCase(u.optString("username"))
                    || username.equalsIgnoreCase(u.optString("login")))) throw fail("USERNAME_ALREADY_ON_USE");
            if (!email.isEmpty() && email.equalsIgnoreCase(u.optString("email"))) throw fail("EMAIL_ALREADY_ON_USE");
        }
    }

    private static boolean passwordOk(JSONObject u, String worldToken, JSONObject world, String given) {
        String stored = u.optString("password", "");
        if (!stored.isEmpty() && (given.equalsIgnoreCase(hex("SHA-256", stored)) || given.equalsIgnoreCase(hex("MD5", stored)))) {
            return true;
        }
        boolean autoUser = !world.optString("password", "").isEmpty()
                && u.optString("username").equals(world.optString("defaultUserName"));
        return autoUser && given.equals(worldToken);
    }

    private static String hex(String algorithm, String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newSession(JSONObject u) throws JSONException {
        String t = UUID.randomUUID().toString();
        data.getJSONObject("sessions").put(t, u.optLong("id"));
        return t;
    }

    private JSONObject loginReply(JSONObject u, String token) throws JSONException {
        JSONObject world = data.getJSONObject("worlds").getJSONObject(u.optString("world"));
        return reply(true).put("profile", profile(u, u, token)).put("theme", world.get("theme"))
                .put("account", world.get("account")).put("reloadRequired", false);
    }

    private static final String[] PROFILE_KEYS = {"id", "username", "name", "lastName", "email", "phone", "login",
            "avatarUrl", "score", "games", "totalTime", "reviewLqi", "emailNotifications", "emailMandatory", "language",
            "challengesWon", "challengesTied", "challengesLost", "level"};

    /** The profile record of u as seen by viewer (the session token only to its owner; never the password). */
    private JSONObject profile(JSONObject u, JSONObject viewer, String token) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : PROFILE_KEYS) r.putOpt(k, u.opt(k));
        long id = u.optLong("id");
        int followers = 0;
        for (JSONObject x : users(null)) if (indexOf(x.optJSONArray("follows"), id) >= 0) followers++;
        r.put("followersCount", followers).put("following", indexOf(viewer.optJSONArray("follows"), id) >= 0)
                .put("details", new JSONObject().put("id", id).put("loginCount", u.optInt("loginCount")));
        if (u == viewer && token != null && !token.isEmpty()) r.put("token", token);
        return r;
    }
}
