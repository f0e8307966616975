/*
 * Stand-in for the game's sign-in and billing server, which can't be had here (contract:
 * ../shared/api.md). It answers every path the SDK's util/ApiClient calls the way ApiClient reads
 * it, computing its answers from the requests and from state kept in memory: accounts, phone codes,
 * logins, roles, platform coins, vouchers, coupons, gifts, sub-accounts and orders. Orders are
 * created unpaid; only a test's own markPaid call pays one. Every URL it hands out points at itself,
 * where it serves a placeholder PNG for images and a plain HTML page for everything else.
 * Run as a program (prints its base URL and server list URL); the command is in README.md.
 */
package com.midevio.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntFunction;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ApiServerStandIn {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String P = "/sdkapicoupon/";
    private static final String GAME = "Stand-in Game";
    private static final double DISCOUNT = 0.8;
    /** Coupons: cid, coupon money, least order money. cid 3 brings any order to zero. */
    private static final int[][] COUPONS = {{1, 5, 10}, {2, 20, 50}, {3, 100, 0}};
    /** Pay channels: id, title, type. 1-3 are coins and vouchers, the rest web pages. */
    private static final String[][] CHANNELS = {{"1", "Platform coins", "ptb"}, {"2", "Voucher", "djq"},
            {"3", "Platform voucher", "pt_djq"}, {"22", "WeChat Pay", "wx"}, {"5", "USDT", "usdt"}};
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAZEl"
            + "EQVR4nO3PMQ0AIADAMORjAQuYBBEcDcmO/d2Ya5+fGxrQgAY0oAENaEADGtCABjSgAQ1oQAMa0IAGNKABDWhAAxrQgAY0oAEN"
            + "aEADGtCABjSgAQ1oQAMa0IAGNKABDWjAaxefDht41Yv3cAAAAABJRU5ErkJggg==");

    /** An order as the stand-in records it; coins are credited (top-ups) or debited (coin charges). */
    public static class Order {
        public String id, username, path, channel, couponId;
        public double money;
        public int coins;
        public long time;
        public boolean paid;
    }

    private static class Account {
        String password, phone = "", nickname;
        boolean verified;
    }

    private static class Sub {
        String xh, nickname;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> signs = new HashMap<>();
    private final Set<String> stopped = new HashSet<>();
    private final Map<String, String> redirects = new HashMap<>();
    private final List<Map<String, String>> roles = new ArrayList<>();
    private final Map<String, Integer> coins = new HashMap<>();
    private final Map<String, Double> vouchers = new HashMap<>();
    private final Set<String> couponsGot = new HashSet<>();
    private final Set<String> couponsUsed = new HashSet<>();
    private final Map<String, String> gifts = new HashMap<>();
    private final Map<String, List<Sub>> subs = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Integer> newsClicks = new HashMap<>();
    private final Map<String, String> replies = new HashMap<>();
    private int seq;

    private ApiServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    /** Starts a stand-in on localhost at this port (0 = a free port). */
    public static ApiServerStandIn start(int port) {
        try {
            return new ApiServerStandIn(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ApiServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        System.out.println(s.serverListUrl());
    }

    /** "http://localhost:PORT", the one base URL of its server list. */
    public String baseUrl() {
        return base;
    }

    /** The address to put in the system property midevio.serverlist. */
    public String serverListUrl() {
        return base + "/apiserverlist.php";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- test hooks ----

    /** Creates or replaces an account; a verified one logs in without the real-name form. */
    public synchronized void addAccount(String username, String password, boolean verified) {
        Account a = new Account();
        a.password = password;
        a.nickname = username;
        a.verified = verified;
        accounts.put(username, a);
    }

    /** The last code issued for this phone (login/yzm, Sdkhome/yzm), or null. */
    public synchronized String issuedCode(String phone) {
        return codes.get(phone);
    }

    /** Marks the user's newest unpaid order paid (a top-up credits its coins); false if none. */
    public synchronized boolean markPaid(String username) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.username.equals(username) && !o.paid) {
                pay(o);
                coins.put(username, balance(username) + o.coins);
                return true;
            }
        }
        return false;
    }

    /** The user's newest order, or null. */
    public synchronized Order newestOrder(String username) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).username.equals(username)) {
                return orders.get(i);
            }
        }
        return null;
    }

    /** From now on login/setTime answers -2 (stop) for this user. */
    public synchronized void stopUser(String username) {
        stopped.add(username);
    }

    /** From now on login/dologin answers -100 with this qdurl for this user. */
    public synchronized void redirectLogin(String username, String qdurl) {
        redirects.put(username, qdurl);
    }

    /** True from the user's login/dologin until login/logout. */
    public synchronized boolean loggedIn(String username) {
        return signs.containsKey(username);
    }

    /** Platform coins of this user. */
    public synchronized int balance(String username) {
        return coins.getOrDefault(username, 0);
    }

    public synchronized void setBalance(String username, int amount) {
        coins.put(username, amount);
    }

    /** Voucher balance of type "djq" or "pt_djq". */
    public synchronized double voucher(String username, String type) {
        return vouchers.getOrDefault(username + "|" + type, 0.0);
    }

    public synchronized void setVoucher(String username, String type, double amount) {
        vouchers.put(username + "|" + type, amount);
    }

    /** The records user/setRole got for this user, keys as sent (z b c d e f x xh h i). */
    public synchronized List<Map<String, String>> roles(String username) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> r : roles) {
            if (username.equals(r.get("z"))) {
                l.add(r);
            }
        }
        return l;
    }

    /** How often news item id was reported clicked (Sdkmsg/images_msg_click). */
    public synchronized int newsClicks(long id) {
        return newsClicks.getOrDefault(String.valueOf(id), 0);
    }

    /** Gives the user coupon cid (1: 5 off from 10, 2: 20 off from 50, 3: 100 off, no least). */
    public synchronized void giveCoupon(String username, int cid) {
        couponsGot.add(username + "|" + cid);
    }

    /** Answers P + path with this body as it is (a test's bad reply); null gives the usual answer again. */
    public synchronized void reply(String path, String body) {
        replies.put(P + path, body);
    }

    /** Drops the user's sub-accounts, so that picking one from an older list is refused. */
    public synchronized void removeSubAccounts(String username) {
        subs.keySet().removeIf(k -> k.startsWith(username + "|"));
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            boolean encoded = post && !type.contains("x-www-form-urlencoded");
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject q = encoded ? decode(body)
                    : params(post ? new String(body, StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
            JsonObject a;
            String reply;
            synchronized (this) {
                a = answer(path, q);
                reply = replies.get(path);
            }
            if (a == null && !post) {
                if (path.startsWith("/img/") || path.endsWith(".png")) {
                    send(ex, 200, "image/png", PNG);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>Stand-in</title></head><body>"
                            + "<h1>Stand-in page</h1><p>" + ex.getRequestURI().getRawPath() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (a == null) {
                a = rc(0, "Not served by the stand-in: " + path);
            }
            String json = reply != null ? reply : GSON.toJson(a);
            if (encoded) {
                send(ex, 200, "text/html; charset=utf-8", gzip(Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8))));
            } else {
                send(ex, 200, "application/json", ascii(json).getBytes(StandardCharsets.US_ASCII));
            }
        } catch (RuntimeException | IOException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A JSON post's body: gzip of Base64 of the UTF-8 JSON text; empty is {}. */
    private static JsonObject decode(byte[] body) throws IOException {
        if (body.length == 0) {
            return new JsonObject();
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            byte[] json = Base64.getDecoder().decode(in.readAllBytes());
            return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    /** Form body or query string as a JSON object of strings. */
    private static JsonObject params(String raw) {
        JsonObject o = new JsonObject();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                o.addProperty(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return o;
    }

    /** Non-ASCII written as \\uXXXX. */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    // ---- answers ----

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** {code, msg, ...}. */
    private static JsonObject rc(int code, String msg, Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** {a, b, c} replies. */
    private static JsonObject abc(String a, String b, Object c) {
        return obj("a", a, "b", b, "c", c);
    }

    private static String s(JsonObject q, String k) {
        JsonElement e = q.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(JsonObject q, String k) {
        try {
            return Double.parseDouble(s(q, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int n(String v, int dflt) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String md5(String text) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, h));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seconds; Instant, as Robolectric's sandbox fakes System.currentTimeMillis. */
    private static long now() {
        return Instant.now().getEpochSecond();
    }

    private String code() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    /** A paged GET list {now_page, total_page, lists} of items 1..total. */
    private static JsonObject paged(JsonObject q, int total, IntFunction<JsonObject> item) {
        int num = Math.max(1, n(s(q, "num"), 10));
        int page = Math.max(1, n(s(q, "pagecode"), 1));
        JsonArray l = new JsonArray();
        for (int i = (page - 1) * num + 1; i <= Math.min(total, page * num); i++) {
            l.add(item.apply(i));
        }
        return obj("now_page", page, "total_page", Math.max(1, (total + num - 1) / num), "lists", l);
    }

    private String byPhone(String phone) {
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            if (!phone.isEmpty() && phone.equals(e.getValue().phone)) {
                return e.getKey();
            }
        }
        return null;
    }

    private List<Sub> subs(String user, String gid) {
        return subs.computeIfAbsent(user + "|" + gid, k -> new ArrayList<>());
    }

    private JsonObject trumpets(String user, String gid) {
        JsonArray l = new JsonArray();
        long t = now();
        for (Sub x : subs(user, gid)) {
            l.add(obj("username", x.xh, "login_time", String.valueOf(t), "sign", md5(x.xh + t), "nickname", x.nickname));
        }
        return obj("datas", obj("code", "1", "msg", "ok"), "mdatas", l);
    }

    private JsonArray channels(boolean all) {
        JsonArray l = new JsonArray();
        for (String[] c : CHANNELS) {
            if (all || n(c[0], 0) > 3) {
                l.add(obj("z", n(c[0], 0), "c", c[1], "b", c[2], "d", "", "f", c[0], "p", "", "aa", base + "/img/pay" + c[0] + ".png"));
            }
        }
        return l;
    }

    private JsonObject coupon(int[] c, String key, Object id, String gid, String agent) {
        return obj(key, id, "cid", c[0], "agent", agent, "gid", n(gid, 0), "coupon_money", "" + c[1], "pay_money", "" + c[2],
                "start_time", "2025-01-01", "end_time", "2099-12-31", "time", "2025-01-01 - 2099-12-31",
                "gamename", GAME, "pic1", base + "/img/coupon.png");
    }

    private List<int[]> myCoupons(String user) {
        List<int[]> l = new ArrayList<>();
        for (int[] c : COUPONS) {
            if (couponsGot.contains(user + "|" + c[0]) && !couponsUsed.contains(user + "|" + c[0])) {
                l.add(c);
            }
        }
        return l;
    }

    private Order order(String user, String path, String id, String channel, double money, int amount, String cid) {
        Order o = new Order();
        o.id = id.isEmpty() ? "SI" + now() + (++seq) : id;
        o.username = user;
        o.path = path;
        o.channel = channel;
        o.money = money;
        o.coins = amount;
        o.couponId = cid;
        o.time = now();
        orders.add(o);
        return o;
    }

    private void pay(Order o) {
        o.paid = true;
        couponsUsed.add(o.username + "|" + o.couponId);
    }

    private JsonObject answer(String path, JsonObject q) {
        String u;
        Account a;
        switch (path) {
            case "/apiserverlist.php":
                return obj("apiserver", List.of(base));
            case P + "sdkdetail/sdk_setting":
                return rc(1, "ok", "data", obj("site_host", base + "/", "logo_img", base + "/img/logo.png",
                        "round_img", base + "/img/round.png", "signout_logo", base + "/img/signout.png"));
            case P + "service/getkefu":
                return rc(1, "ok", "data", obj("z", "400-000-0000", "b", "10000", "c", 10, "d", "Stand-in notice", "e", 1));
            case P + "pay/exchange":
                return rc(1, "ok", "data", obj("currency", List.of("USD", "CNY", "TWD"),
                        "rate", obj("USD", 0.25, "CNY", 1.0, "TWD", 4.0)));
            case P + "sdkmsg/get_images_msg": {
                // News 1 and 2 run until 2099; news 3 has expired (the client skips it).
                JsonArray news = new JsonArray();
                for (int i = 1; i <= 3; i++) {
                    news.add(obj("id", i, "images_url", base + "/img/news" + i + ".png", "link_url", base + "/page/news" + i,
                            "time_left", i < 3 ? "2099-12-31 23:59" : "2020-01-01 00:00"));
                }
                return rc(1, "ok", "data", obj("news", news));
            }
            case P + "sdkmsg/images_msg_click":
                newsClicks.merge(s(q, "t"), 1, Integer::sum);
                return rc(1, "ok", "data", obj("status", "1"));

            // accounts and logins
            case P + "login/dologin": {
                u = s(q, "username");
                a = accounts.get(u);
                if (redirects.containsKey(u)) {
                    return rc(-100, "Please sign in at the new address", "qdurl", redirects.get(u));
                }
                if (a == null || !a.password.equals(s(q, "password"))) {
                    return rc(0, "Wrong username or password");
                }
                long t = now();
                signs.put(u, md5(u + t));
                return rc(1, "Signed in", "username", u, "password", a.password, "severid", "1",
                        "nrz", a.verified ? "1" : "0", "frz", "0", "rz", a.verified ? "0" : "1", "lmit", "0",
                        "logintime", t, "sign", signs.get(u));
            }
            case P + "login/idcheck":
                a = accounts.get(s(q, "i"));
                if (a == null) {
                    return rc(0, "No such account", "data", "No such account");
                }
                if (s(q, "r").isEmpty() || !s(q, "id").matches("\\d{17}[\\dXx]")) {
                    return rc(0, "Invalid name or ID number", "data", "Invalid name or ID number");
                }
                a.verified = true;
                return rc(1, "Verified", "data", "Verified", "nrz", "1", "frz", "0", "lmit", "0");
            case P + "login/oneregister":
                do {
                    u = "player" + (++seq);
                } while (accounts.containsKey(u));
                return rc(1, "ok", "username", u);
            case P + "login/register":
                u = s(q, "z");
                if (u.isEmpty() || s(q, "b").isEmpty()) {
                    return rc(0, "Enter a username and a password");
                }
                if (accounts.containsKey(u)) {
                    return rc(0, "This username is taken");
                }
                addAccount(u, s(q, "b"), false);
                return rc(1, "Registered", "username", u);
            case P + "login/yzm":
                if (s(q, "phone").isEmpty()) {
                    return rc(0, "Enter a phone number");
                }
                codes.put(s(q, "phone"), code());
                return rc(1, "Code sent");
            case P + "sdkhome/yzm":
                if (s(q, "sj").isEmpty()) {
                    return abc("0", "Enter a phone number", "");
                }
                codes.put(s(q, "sj"), code());
                return abc("1", "Code sent", "");
            case P + "login/phoneregister": {
                // A right code proves the phone: signs up (username = phone) or signs in its account,
                // setting the password sent.
                String phone = s(q, "phone");
                if (phone.isEmpty() || !s(q, "yzm").equals(codes.get(phone))) {
                    return rc(0, "Wrong code");
                }
                u = byPhone(phone);
                if (u == null) {
                    u = phone;
                    addAccount(u, "", false);
                    accounts.get(u).phone = phone;
                }
                if (!s(q, "password").isEmpty()) {
                    accounts.get(u).password = s(q, "password");
                }
                return rc(1, "Signed up", "username", u);
            }
            case P + "sdkhome/forgetpassword": {
                String phone = s(q, "phone");
                u = s(q, "username").isEmpty() ? byPhone(phone) : s(q, "username");
                a = u == null ? null : accounts.get(u);
                if (a == null) {
                    return abc("0", "No such account", "");
                }
                if (phone.isEmpty() || !s(q, "yzm").equals(codes.get(phone))) {
                    return abc("0", "Wrong code", "");
                }
                if (s(q, "password").isEmpty()) {
                    return abc("0", "Enter a new password", "");
                }
                a.password = s(q, "password");
                a.phone = phone;
                return abc("1", "Password changed", "");
            }
            case P + "visitors/bdvisitors":
                u = s(q, "username");
                if (u.isEmpty() || s(q, "password").isEmpty() || accounts.containsKey(u)) {
                    return rc(0, "Enter a new username and a password");
                }
                addAccount(u, s(q, "password"), false);
                return rc(1, "Bound");
            case P + "login/logout":
                signs.remove(s(q, "username"));
                return rc(1, "Signed out");
            case P + "user/userdisable":
                return rc(1, "Request received");
            case P + "login/settime":
                return stopped.contains(s(q, "n")) ? rc(-2, "Play time is over") : rc(1, "ok");
            case P + "user/setrole": {
                Map<String, String> r = new LinkedHashMap<>();
                for (String k : q.keySet()) {
                    r.put(k, s(q, k));
                }
                roles.add(r);
                return rc(1, "Role saved");
            }
            case P + "home/index":
                u = s(q, "username");
                a = accounts.get(u);
                if (a == null) {
                    return abc("0", "No such account", null);
                }
                return abc("1", "ok", obj(
                        "ginfo", obj("fanli", "10%", "gamename", GAME, "qun", "10000", "gid", s(q, "gid")),
                        "uinfo", obj("avatar", base + "/img/avatar.png", "money", "" + balance(u), "nicename", a.nickname,
                                "id_card", a.verified ? "1" : "0", "mobile", a.phone.isEmpty() ? "0" : "1"),
                        "tinfo", obj("t_title", "Rebate", "t_desc", "10% back on every top-up", "t_button", "Claim"),
                        "post", obj("t_title", "Event", "t_desc", "The stand-in's event", "url", base + "/page/event")));

            // sub-accounts (per user and game)
            case P + "login/xiaohao":
                return trumpets(s(q, "z"), s(q, "c"));
            case P + "login/addxiaohao": {
                u = s(q, "z");
                if (s(q, "x").isEmpty()) {
                    return obj("datas", obj("code", "0", "msg", "Enter a nickname"), "mdatas", new JsonArray());
                }
                List<Sub> l = subs(u, s(q, "c"));
                Sub x = new Sub();
                x.xh = u + "_" + (l.size() + 1);
                x.nickname = s(q, "x");
                l.add(x);
                return trumpets(u, s(q, "c"));
            }
            case P + "index/adddllog":
                for (Sub x : subs(s(q, "username"), s(q, "gid"))) {
                    if (x.xh.equals(s(q, "xh"))) {
                        return obj("a", 1, "b", "Signed in as " + x.nickname);
                    }
                }
                return obj("a", 0, "b", "No such sub-account");
            case P + "sdkhome/myxiaohao": {
                JsonArray l = new JsonArray();
                int i = 0;
                for (Sub x : subs(s(q, "username"), s(q, "gid"))) {
                    l.add(obj("id", ++i, "xh", x.xh, "nickname", x.nickname, "gid", n(s(q, "gid"), 0), "lasttime", 0,
                            "rolelevel", "", "rolename", "", "username", s(q, "username"), "uid", 0, "addtime", 0,
                            "zonename", "", "pick", 0, "status", 1, "Show", false));
                }
                return abc("1", "ok", l);
            }
            case P + "sdkhome/editxiaohao":
                for (Sub x : subs(s(q, "username"), s(q, "gid"))) {
                    if (x.xh.equals(s(q, "xiaohao")) && !s(q, "nickname").isEmpty()) {
                        x.nickname = s(q, "nickname");
                        return abc("1", "Renamed", "");
                    }
                }
                return abc("0", "No such sub-account", "");

            // lists (GET)
            case P + "news/lists":
                return paged(q, 5, i -> obj("term_id", "" + i, "post_title", "Guide " + i, "pic", base + "/img/guide" + i + ".png",
                        "time", "2025-01-0" + i, "tag", "Guide", "url", base + "/page/guide" + i));
            case P + "message/lists":
                return paged(q, 2, i -> obj("id", "" + i, "title", "Message " + i, "content", "A message from the stand-in",
                        "time", "2025-01-0" + i + " 10:00"));
            case P + "transaction/lists":
                return paged(q, 2, i -> obj("id", "" + i, "title", "Account " + i, "gamename", GAME, "devicetype", "android",
                        "prices", "" + 100 * i, "server", "S1", "time", "2025-01-0" + i, "pic1", base + "/img/trade" + i + ".png"));
            case P + "card/lists":
                return paged(q, 2, i -> {
                    String got = gifts.get(s(q, "username") + "|" + i);
                    return obj("ID", "" + i, "id", "" + i, "name", "Gift pack " + i, "instructions", "Redeem in the game",
                            "excerpt", "Coins and items", "percentage", "50", "remain_num", "50", "part_num", "50",
                            "card_num", "100", "code", got == null ? "" : got, "getstatus", got == null ? "0" : "1");
                });
            case P + "card/receive": {
                String key = s(q, "username") + "|" + s(q, "cardid");
                if (n(s(q, "cardid"), 0) < 1 || n(s(q, "cardid"), 0) > 2) {
                    return abc("0", "No such gift", "");
                }
                if (gifts.containsKey(key)) {
                    return abc("0", "Already received", gifts.get(key));
                }
                gifts.put(key, "GIFT" + s(q, "cardid") + "-" + code());
                return abc("1", "Received", gifts.get(key));
            }
            case P + "ptb/pay_money":
                return obj("sdkpay", List.of(10, 30, 50, 100));

            // coupons
            case P + "sdkdetail/couponlists": {
                JsonArray l = new JsonArray();
                for (int[] c : COUPONS) {
                    JsonObject o = coupon(c, "id", c[0], s(q, "gid"), s(q, "cpsId"));
                    o.addProperty("name", c[1] + " off orders from " + c[2]);
                    o.addProperty("remain_number", 100);
                    o.addProperty("total_number", 100);
                    l.add(o);
                }
                float sum = 0;
                for (int[] c : myCoupons(s(q, "username"))) {
                    sum += c[1];
                }
                return abc("1", "ok", obj("data", l, "money", sum, "number", myCoupons(s(q, "username")).size()));
            }
            case P + "sdkhome/mycoupon": {
                List<int[]> mine = myCoupons(s(q, "username"));
                return paged(q, mine.size(), i -> {
                    JsonObject o = coupon(mine.get(i - 1), "id", mine.get(i - 1)[0], s(q, "gid"), s(q, "cpsId"));
                    o.addProperty("coupon_name", mine.get(i - 1)[1] + " off");
                    o.addProperty("is_get", "1");
                    return o;
                });
            }
            case P + "sdkdetail/getcoupon": {
                String key = s(q, "username") + "|" + s(q, "cid");
                if (n(s(q, "cid"), 0) < 1 || n(s(q, "cid"), 0) > COUPONS.length) {
                    return abc("0", "No such coupon", "");
                }
                if (!couponsGot.add(key)) {
                    return abc("0", "Already received", "");
                }
                return abc("1", "Received", "");
            }
            case P + "pay/getcoupons": {
                JsonArray l = new JsonArray();
                for (int[] c : myCoupons(s(q, "username"))) {
                    JsonObject o = coupon(c, "id", "" + c[0], s(q, "gameid"), "");
                    o.addProperty("coupon_name", c[1] + " off");
                    o.addProperty("av_time", "2099-12-31");
                    o.addProperty("av", d(q, "money") >= c[2] ? "1" : "0");
                    o.addProperty("status", "1");
                    l.add(o);
                }
                return rc(1, "ok", "deductions", l);
            }

            // billing
            case P + "pay/getdiscount":
                return rc(1, "ok", "discount", DISCOUNT);
            case P + "pay/getpaywaynew":
                u = s(q, "zz");
                return obj("ttb", "" + balance(u), "djq", "" + voucher(u, "djq"), "pt_djq", "" + voucher(u, "pt_djq"),
                        "pay_ratio", 10, "data", channels(true));
            case P + "ptb/getpaywaynew":
                return rc(1, "ok", "data", channels(false));
            case P + "ttbpay/getttb": {
                int b = balance(s(q, "b"));
                return rc(b > 0 ? 1 : -2, b > 0 ? "ok" : "No platform coins", "b", b, "data", "" + b);
            }
            case P + "ttbpay/getdjq":
                return rc(1, "ok", "data", "" + voucher(s(q, "b"), "djq"));
            case P + "ptb/paylist": {
                u = s(q, "zz");
                JsonArray l = new JsonArray();
                for (Order o : orders) {
                    if (o.username.equals(u) && o.paid && o.path.startsWith(P + "ptb/")) {
                        l.add(obj("pay_money", (float) o.money, "pay_bank", o.channel, "pay_time", o.time, "orderid", o.id));
                    }
                }
                return obj("code", "1", "msg", "ok", "ttb", balance(u), "djq", voucher(u, "djq"), "discount", DISCOUNT, "data", l);
            }
            case P + "pay/getusersuccess": {
                Order o = newestOrder(s(q, "z"));
                return o != null && o.paid ? rc(1, "Paid", "username", s(q, "z")) : rc(0, "Not paid yet", "username", s(q, "z"));
            }
            case P + "h5pay/pay":
            case P + "h5pay/paybyusd":
            case P + "alipayapp/apppay":
            case P + "wxh5/h5pay":
            case P + "haibeifu/pay": {
                u = s(q, "c");
                if (!accounts.containsKey(u)) {
                    return rc(0, "No such account", "Msg", "0", "isPopup", false);
                }
                Order o = order(u, path, s(q, "x"), s(q, "z"), d(q, "b"), 0, s(q, "cid"));
                return rc(path.endsWith("apppay") ? 11 : 1, "Order created", "Msg", path.endsWith("/h5pay") ? "11" : "1",
                        "data", base + "/paypage/" + o.id, "isPopup", false);
            }
            case P + "ptb/payv2":
            case P + "ptb/paybyusd": {
                u = s(q, "zz");
                if (!accounts.containsKey(u)) {
                    return rc(0, "No such account", "Msg", "0", "isPopup", false);
                }
                Order o = order(u, path, "", s(q, "z"), d(q, "b"), (int) Math.round(d(q, "ptb")), "");
                return rc(1, "Order created", "Msg", "1", "data", base + "/paypage/" + o.id, "isPopup", false);
            }
            case P + "ttbpay/ttbnewv2": {
                u = s(q, "f");
                int need = (int) Math.ceil(q.has("ptb") ? d(q, "ptb") : d(q, "b") * 10);
                if (!accounts.containsKey(u) || balance(u) < need) {
                    return rc(0, "Not enough platform coins");
                }
                coins.put(u, balance(u) - need);
                pay(order(u, path, "", "ptb", d(q, "b"), need, s(q, "cid")));
                return rc(1, "Paid");
            }
            case P + "ttbpay/djqpay":
            case P + "ttbpay/ptdjg": {
                u = s(q, "f");
                String type = path.endsWith("djqpay") ? "djq" : "pt_djq";
                if (!accounts.containsKey(u) || voucher(u, type) < d(q, "b")) {
                    return rc(-34, "Not enough vouchers");
                }
                setVoucher(u, type, voucher(u, type) - d(q, "b"));
                pay(order(u, path, "", type, d(q, "b"), 0, s(q, "cid")));
                return rc(1, "Paid");
            }
            case P + "index/dolog":
                return obj("a", "1");
            default:
                return null;
        }
    }
}
