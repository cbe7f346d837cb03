// Stand-in for the game's server: plain in-memory state over HTTP on 127.0.0.1, for runs and tests on this machine.
package com.obretor.bigwheelcasino.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    // accessory keys and prices in thousands of chips, as ViewUtils.ACCESSORIES_KEYS and AccessoriesActivity.chips_value
    private static final String[] ACC = {"sneaker", "diamond_stud", "scotch", "platinum_bar", "bugati", "boeing", "penthouse", "missile", "spaceship"};
    private static final long[] PRICE = {100, 250, 500, 5000, 25000, 100000, 250000, 500000, 2000000};
    private static final int[] BONUS = {2000, 4000, 6000, 10000, 12000, 16000, 20000};
    private static final long[] N = {1, 10, 100, 1000}, MIN = {1, 15, 30, 60, 180, 600, 1500, 3000}, K = {1000, 10000, 100000, 1000000};
    private static final String[] KL = {"1K", "10K", "100K", "1M"};
    private static final String[] OUT = {"userid", "username", "usertype", "name", "dpurl", "provider", "selfreffrerid", "curentuserlevel",
            "spincount", "betcount", "totalchips", "totalvippoints", "isfacebookredemed", "isplaystoreredemed"};
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static int next;
    private static String url, packs;

    /** Starts the server once, points the app at it (property bigwheelcasino.api) and returns its base URL. */
    public static synchronized String start() {
        if (url == null) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.createContext("/", StubServer::handle);
                Thread t = new Thread(s::start); // its dispatcher thread inherits daemon, so no JVM waits for it
                t.setDaemon(true);
                t.start();
                t.join();
                url = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
                try (InputStream in = StubServer.class.getResourceAsStream("/data/packs.json")) {
                    packs = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
            reset();
        }
        System.setProperty("bigwheelcasino.api", url);
        return url;
    }

    /** Forgets all players and brings back the six robots (userids 101-106). */
    public static synchronized void reset() {
        users.clear();
        next = 100;
        String[] names = {"Rocky", "Bella", "Maxim", "Luna", "Leo", "Zara"};
        long[] chips = {180000, 64000, 5000, 920000, 31000, 2500};
        try {
            for (int i = 0; i < names.length; i++) {
                JSONObject r = add("robo", "", names[i], "robo_" + names[i].toLowerCase());
                chips(r, chips[i]);
                vvip(r, 70L * i + 40);
                r.put("todaychips", chips[i] / (i + 2)).put("spincount", 20 * i + 5).put("betcount", 15 * i + 3);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of everything held for this player (counters start with '#'), or null. */
    public static synchronized JSONObject user(String userid) {
        try {
            return users.containsKey(userid) ? new JSONObject(users.get(userid).toString()) : null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets one field of a player, e.g. set(id, "totalchips", 0L). */
    public static synchronized void set(String userid, String key, Object value) {
        try {
            users.get(userid).put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String out = path.equals("/data/packs.json") ? packs : null;
        if (path.startsWith("/RolletClient/game/userapi/")) {
            try {
                JSONObject r = answer(path.substring(27), body);
                out = r == null ? null : new JSONObject().put("error", false).put("message", r.toString()).toString();
            } catch (Exception e) {
                out = "{\"error\": true, \"message\": " + JSONObject.quote(e.getMessage() == null ? "bad request" : e.getMessage()) + "}";
            }
        }
        byte[] b = (out == null ? "not found" : out).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(out == null ? 404 : 200, b.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(b);
        }
    }

    private static synchronized JSONObject answer(String p, String body) throws JSONException {
        if (p.equals("spin_multiple")) {
            JSONArray a = new JSONArray(body), res = new JSONArray();
            for (int i = 0; i < a.length(); i++) res.put(new JSONObject(spin(a.getJSONObject(i)), new String[]{"userid", "curentuserlevel", "totalvippoints"}));
            return new JSONObject().put("users", res);
        }
        JSONObject q = new JSONObject(body), u;
        switch (p) {
            case "loadanonymous":
                u = find("deviceid", q.optString("deviceid"));
                return u == null ? new JSONObject().put("responsecode", "NEW_USER") : out(u).put("responsecode", "USER_ALREADY_EXIST");
            case "loginsignup": {
                String code = "NEW_USER", un = q.optString("username"), pr = q.optString("provider");
                if (q.optString("usertype").equalsIgnoreCase("anonymous")) {
                    u = add("anonymous", "anonymous", "", q.optString("deviceid"));
                    u.put("name", "Player_" + u.getString("userid")).put("deviceid", q.optString("deviceid"));
                } else {
                    if (un.isEmpty() || pr.isEmpty()) throw new IllegalArgumentException("username and provider required");
                    u = null;
                    for (JSONObject v : users.values())
                        if (un.equals(v.getString("username")) && pr.equalsIgnoreCase(v.getString("provider"))) u = v;
                    if (u != null) code = "USER_ALREADY_EXIST";
                    else u = add(q.optString("usertype", "User"), pr, q.optString("name"), un).put("dpurl", q.optString("dpurl"));
                }
                if (!q.optString("fcmid").isEmpty()) u.put("fcmid", q.getString("fcmid"));
                return new JSONObject().put("responsecode", code).put("userid", u.getString("userid"));
            }
            case "getoneuser":
                return out(user(q));
            case "get_robouser": {
                JSONArray a = new JSONArray();
                for (JSONObject v : users.values())
                    if (a.length() < q.optInt("count", 5) && v.getString("usertype").contains("robo")) a.put(out(v));
                return new JSONObject().put("users", a);
            }
            case "spin_solo":
                u = spin(q);
                return new JSONObject().put("totalvippoints", u.getLong("totalvippoints")).put("curentuserlevel", u.getInt("curentuserlevel"))
                        .put("totalchips", u.getLong("totalchips"));
            case "updatechips":
                u = user(q);
                if (q.getLong("totalchips") < 0) throw new IllegalArgumentException("chips below zero");
                chips(u, q.getLong("totalchips"));
                return ok(u);
            case "updateanonyms": {
                u = user(q);
                String name = q.optString("name").trim();
                if (name.isEmpty() || !u.getString("provider").equals("anonymous"))
                    throw new IllegalArgumentException("only a guest can take a new name, and not a blank one");
                u.put("name", name);
                return ok(u);
            }
            case "ratingchips":
                return reward(user(q), "isplaystoreredemed", "OT_GOOGLE_RATE");
            case "facebooklikechips":
                return reward(user(q), "isfacebookredemed", "OT_FACEBOOK_LIKE");
            case "getrefferchips": {
                u = user(q);
                JSONObject o = find("selfreffrerid", q.optString("reffreredid"));
                if (o == null || o == u) throw new IllegalArgumentException("invalid referral code");
                if (u.has("refby")) throw new IllegalArgumentException("a referral code was already redeemed");
                u.put("refby", o.getString("selfreffrerid"));
                o.put("#referrals", o.optInt("#referrals") + 1);
                // the client's toast promises 100,000 when the player's own count is 4, else 25,000
                chips(u, u.getLong("totalchips") + (u.optInt("#referrals") == 4 ? 100000 : 25000));
                return ok(u);
            }
            case "getreffercount": {
                JSONObject o = find("selfreffrerid", q.optString("selfreffrerid"));
                if (o == null) throw new IllegalArgumentException("unknown referral code");
                return new JSONObject().put("count", o.optInt("#referrals"));
            }
            case "todaychiprank":
                return board(q, "todaychips");
            case "overallchiprank":
                return board(q, "totalchips");
            case "todayvviprank":
                return board(q, "todayvippoints");
            case "overallvviprank":
                return board(q, "totalvippoints");
            case "getuserlogs":
                return new JSONObject().put("userlogs", user(q).getJSONArray("logs").toString());
            case "dailybonuschipstatus": {
                u = user(q);
                int s = week(u);
                JSONArray a = new JSONArray();
                for (int i = 0; i < 7; i++)
                    a.put(new JSONObject().put("day", s + i).put("isredemed", u.getJSONObject("claimed").has(String.valueOf(s + i))));
                return new JSONObject().put("currentdayserver", today()).put("dailybonuschips", a.toString());
            }
            case "dailybonusclaim": {
                u = user(q);
                JSONObject c = u.getJSONObject("claimed");
                if (c.has(String.valueOf(today()))) throw new IllegalArgumentException("today's bonus was already claimed");
                c.put(String.valueOf(today()), true);
                int b = BONUS[today() - week(u)];
                chips(u, u.getLong("totalchips") + b);
                return new JSONObject().put("totalchips", u.getLong("totalchips")).put("daybonous", b);
            }
            case "dopurchase": {
                u = user(q);
                JSONArray a = new JSONObject(packs).getJSONArray("packs");
                long n = 0;
                for (int i = 0; i < a.length(); i++)
                    if (a.getJSONObject(i).getString("key").equals(q.optString("key")) && a.getJSONObject(i).getLong("chips") == q.optLong("chips"))
                        n = q.getLong("chips");
                if (n == 0) throw new IllegalArgumentException("unknown pack");
                chips(u, u.getLong("totalchips") + n);
                hit(u, "buy", 1, N, "BUY_%dTIME");
                return new JSONObject().put("totalchips", u.getLong("totalchips"));
            }
            case "timed_vvip": {
                u = user(q);
                long m = q.optLong("playedminute");
                if (m < 0) throw new IllegalArgumentException("bad minutes");
                vvip(u, m);
                hit(u, "play", m, MIN, "PLAY_%d_MINUTE");
                return new JSONObject().put("totalvippoints", u.getLong("totalvippoints")).put("curentuserlevel", u.getInt("curentuserlevel"));
            }
            case "shopingdetails": {
                u = user(q);
                JSONObject o = new JSONObject().put("responsecode", "SUCCESS");
                for (String k : ACC) o.put(k, u.optInt(k));
                return o;
            }
            case "doshoping": {
                u = user(q);
                int i = List.of(ACC).indexOf(q.optString("key"));
                if (i < 0) throw new IllegalArgumentException("unknown accessory");
                if (u.getLong("totalchips") < PRICE[i] * 1000) throw new IllegalArgumentException("not enough chips");
                chips(u, u.getLong("totalchips") - PRICE[i] * 1000);
                u.put(ACC[i], u.optInt(ACC[i]) + 1);
                return new JSONObject().put("totalchips", u.getLong("totalchips"));
            }
            default:
                return null;
        }
    }

    private static JSONObject add(String type, String provider, String name, String username) throws JSONException {
        String id = String.valueOf(++next);
        JSONObject u = new JSONObject().put("userid", id).put("username", username).put("usertype", type).put("provider", provider)
                .put("name", name).put("dpurl", "").put("selfreffrerid", "BW" + id).put("curentuserlevel", 1).put("spincount", 0L)
                .put("betcount", 0L).put("totalchips", 25000L).put("totalvippoints", 0L).put("isfacebookredemed", 0).put("isplaystoreredemed", 0)
                .put("bonusstart", today()).put("claimed", new JSONObject()).put("logs", new JSONArray());
        users.put(id, u);
        return u;
    }

    private static JSONObject user(JSONObject q) {
        JSONObject u = users.get(q.optString("userid"));
        if (u == null) throw new IllegalArgumentException("unknown userid");
        return u;
    }

    private static JSONObject find(String key, String value) {
        JSONObject u = null;
        for (JSONObject v : users.values()) if (value.equals(v.opt(key))) u = v;
        return u;
    }

    private static JSONObject out(JSONObject u) throws JSONException {
        return new JSONObject(u, OUT);
    }

    private static JSONObject ok(JSONObject u) throws JSONException {
        return new JSONObject().put("responsecode", "UPDATED_SUCCESSFULLY").put("totalchips", u.getLong("totalchips"));
    }

    private static JSONObject reward(JSONObject u, String flag, String log) throws JSONException {
        if (u.getInt(flag) == 1) throw new IllegalArgumentException("this reward was already claimed");
        u.put(flag, 1);
        chips(u, u.getLong("totalchips") + 25000);
        log(u, log, 10);
        return ok(u);
    }

    private static JSONObject spin(JSONObject q) throws JSONException {
        JSONObject u = user(q);
        long bet = q.optLong("total_bet"), chips = q.getLong("total_chips");
        if (bet < 0 || chips < 0) throw new IllegalArgumentException("bad bet or chips");
        chips(u, chips);
        vvip(u, 1 + Math.min(9, bet / 1000));
        u.put("spincount", u.getLong("spincount") + 1);
        hit(u, "spin", 1, N, "SPIN_%dTIME");
        if (bet > 0) {
            u.put("betcount", u.getLong("betcount") + 1);
            hit(u, "bet", 1, N, "BET_%dTIME");
            hit(u, "betsum", bet, K, "EVERY_BET_%s_CHIPS");
            for (int i = 0; i < K.length; i++)
                if (bet >= K[i]) hit(u, "bet" + KL[i], 1, N, "BET_%dTIME_" + KL[i] + "_CHIPS");
        }
        if (q.optBoolean("betwon")) {
            String r = q.optString("result_number");
            hit(u, "win", 1, N, "WIN_%dTIME");
            hit(u, "win" + r, 1, N, r.endsWith("queen") ? "WIN_%dTIME_" + r.toUpperCase() : "WIN_" + r + "_%d_TIME");
        }
        return u;
    }

    /** Counts c up by add and logs the achievement of each step passed. */
    private static void hit(JSONObject u, String c, long add, long[] steps, String fmt) throws JSONException {
        long o = u.optLong("#" + c), n = o + add;
        u.put("#" + c, n);
        for (int i = 0; i < steps.length; i++)
            if (o < steps[i] && n >= steps[i]) log(u, String.format(fmt, steps == K ? KL[i] : steps[i]), 5 * (i + 1));
    }

    private static void log(JSONObject u, String key, int rp) throws JSONException {
        u.getJSONArray("logs").put(new JSONObject().put("timemillis", System.currentTimeMillis())
                .put("curentuserlevel", u.getInt("curentuserlevel")).put("totalvippoints", u.getLong("totalvippoints")).put(key, rp));
    }

    private static void chips(JSONObject u, long n) throws JSONException {
        roll(u);
        if (n > u.getLong("totalchips")) u.put("todaychips", u.optLong("todaychips") + n - u.getLong("totalchips"));
        u.put("totalchips", n);
    }

    private static void vvip(JSONObject u, long add) throws JSONException {
        roll(u);
        long v = u.getLong("totalvippoints") + add;
        u.put("totalvippoints", v).put("curentuserlevel", 1 + v / 100).put("todayvippoints", u.optLong("todayvippoints") + add);
    }

    private static void roll(JSONObject u) throws JSONException {
        if (u.optInt("today") != today()) u.put("today", today()).put("todaychips", 0L).put("todayvippoints", 0L);
    }

    private static long val(JSONObject u, String k) {
        return k.startsWith("today") && u.optInt("today") != today() ? 0 : u.optLong(k);
    }

    /** Top players by k, then the asking player's own row. */
    private static JSONObject board(JSONObject q, String k) throws JSONException {
        JSONObject me = user(q);
        List<JSONObject> l = new ArrayList<>(users.values());
        l.sort(Comparator.comparingLong(u -> -val(u, k)));
        JSONArray a = new JSONArray();
        for (int i = 0; i < Math.min(l.size(), q.optInt("top", 10)); i++) a.put(row(l.get(i), i + 1, k));
        return new JSONObject().put("users", a.put(row(me, l.indexOf(me) + 1, k)));
    }

    private static JSONObject row(JSONObject u, int rank, String k) throws JSONException {
        return new JSONObject().put("userid", u.getString("userid")).put("name", u.getString("name")).put("dpurl", u.getString("dpurl"))
                .put("rank", rank).put(k, val(u, k));
    }

    private static int today() {
        return (int) (System.currentTimeMillis() / 86400000L);
    }

    /** First day of the player's current seven-day bonus week. */
    private static int week(JSONObject u) throws JSONException {
        int s = u.getInt("bonusstart");
        return s + 7 * Math.floorDiv(today() - s, 7);
    }
}
