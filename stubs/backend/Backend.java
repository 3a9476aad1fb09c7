// Stand-in for the SDK's backend server: answers the client's requests on this machine, for the example and the tests.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

    public static final String SETTINGS = "src/main/assets/HisokaKuramaAssets", KEYS = "stubs/backend/keys.properties";
    private static final String RUNNING = "backend.server"; // system property holding the running HttpServer

    /** One received request. */
    public static class Request {
        public String path, method, body;
        public Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public Map<String, String> params = new LinkedHashMap<>(); // form or query, decoded
        public JSONObject json;   // the JSON body; for a Hisoka request the parsed inner `content`
        public JSONObject base;   // the decoded X-PT-BASE device info, or null
        public boolean hisoka;    // came in the encrypted envelope (its answer goes back encrypted)
        public JSONObject answer; // the answer sent (before encryption); null when refused at the HTTP layer
    }

    public interface Handler { JSONObject handle(Request r) throws Exception; }

    public static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private static final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    private static volatile JSONArray products = new JSONArray();
    private static HttpServer server;
    private static Properties settings;
    private static PrivateKey serverPrivate;
    private static PublicKey clientPublic;

    static { // path (after the base URL) -> handler; a later path is one more line here
        route("sdk/android/v1/data/reports/app.json", r -> ok(new JSONObject()));
        route("sdk/android/v1/registry/report.json", Backend::registryReport);
        route("nft-portal/sdk/api/v1/gen/ui", Backend::genUi);
        route("sdk/android/v1/goods/list.json", r -> !setting("CId").isEmpty() && setting("CId").equals(r.params.get("clientId")) && setting("CSt").equals(r.params.get("clientSecret")) ? ok(products) : fail(401, "unknown client"));
        route("sdk/android/v1/pay/order.json", Backend::order); // pay
        route("sdk/android/v1/pay/report.json", Backend::payReport);
        route("sdk/android/v1/user/guest.json", Backend::guest); // accounts
        route("sdk/android/v1/slg/guest.json", Backend::guest);
        route("sdk/android/v1/user/token.json", Backend::tokenLogin);
        route("sdk/android/v1/slg/token.json", Backend::tokenLogin);
        route("sdk/android/v1/user/code/send.json", Backend::sendShortCode);
        route("sdk/android/v1/user/code/verify.json", Backend::verifyShortCode);
        route("sdk/android/v1/user/switch.json", Backend::switchUser);
        route("sdk/android/v1/user/unbind.json", Backend::unbind);
        route("sdk/android/v1/user/bind.json", Backend::bind);
        route("sdk/android/v1/user/fb/friends.json", Backend::registryReport); // signed as the pre-registration report
        route("nft-portal/sdk/api/v1/login/guest", Backend::verseGuest);
        route("nft-portal/sdk/api/v1/login/user", Backend::verseLogin);
        route("nft-portal/sdk/api/v1/login/minor", Backend::verseMinorLogin);
        route("nft-portal/sdk/api/v1/login/qrcode", Backend::verseQrCodeLogin);
        route("nft-portal/sdk/api/v1/register", Backend::register);
        route("nft-portal/sdk/api/v1/code/send", Backend::sendCode);
        route("nft-portal/sdk/api/v1/bind", Backend::verseBind);
        route("nft-portal/sdk/api/v1/refresh/token", Backend::refreshToken);
        route("nft-portal/sdk/api/v1/info", signedIn((r, u) -> ok(view(u))));
        route("nft-portal/sdk/api/v1/info/update/username", signedIn((r, u) -> ok(view(u.put("username", r.json.optString("username"))))));
        route("nft-portal/sdk/api/v1/cp/token", signedIn((r, u) -> ok(new JSONObject().put("userId", u.get("userId")).put("cpToken", newId()))));
    }

    public static void route(String path, Handler handler) { routes.put(trim(path), handler); }

    /** Starts on the host and port of the setting UserUrl; a second call answers the running server. */
    public static synchronized HttpServer start() throws Exception {
        Properties all = System.getProperties(); // a copy of this class in another class loader (sandbox) may hold the port
        if (server != null && all.get(RUNNING) == server) return server;
        if (all.get(RUNNING) instanceof HttpServer other) other.stop(0);
        settings = load(SETTINGS);
        Properties keys = load(KEYS);
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        serverPrivate = rsa.generatePrivate(new PKCS8EncodedKeySpec(b64(keys.getProperty("serverPrivate"))));
        clientPublic = rsa.generatePublic(new X509EncodedKeySpec(b64(keys.getProperty("clientPublic"))));
        URI url = URI.create(setting("UserUrl"));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", Backend::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
        Thread t = new Thread(server::start); // its dispatcher thread inherits daemon: the server never holds the JVM up
        t.setDaemon(true);
        t.start();
        t.join();
        all.put(RUNNING, server);
        return server;
    }

    /** Clears everything kept: received requests, forced answers, products, orders, codes, accounts and Verse sessions. */
    public static void reset() {
        requests.clear();
        refusals.clear();
        products = new JSONArray();
        orders.clear(); codes.clear(); accounts.clear(); mobiles.clear(); verseUsers.clear(); sessions.clear(); refreshTokens.clear();
    }

    public static List<Request> received(String path) {
        List<Request> out = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) if (r.path.equals(trim(path))) out.add(r);
        }
        return out;
    }

    /** The next request to this path answers {"code": code} (HTTP 200) instead of its handler's answer. */
    public static void refuseNext(String path, int code) { refusals.put(trim(path), code); }

    /** The store's products, answered by goods/list.json. */
    public static void setProducts(JSONArray list) { products = list == null ? new JSONArray() : list; }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 200).put("msg", "success").put("data", data);
    }

    public static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", "");
    }

    public static String setting(String key) { return settings.getProperty(key, ""); }

    // ---- routes ----

    /** Pre-registration rewards: sign = MD5 of key+value of the sorted keys but `sign`, then FBFriendKey. */
    private static JSONObject registryReport(Request r) throws Exception {
        TreeMap<String, JsonElement> sorted = new TreeMap<>(JsonParser.parseString(r.body).getAsJsonObject().asMap());
        JsonElement sign = sorted.remove("sign");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : sorted.entrySet()) {
            String v;
            try { v = e.getValue().getAsString(); } catch (RuntimeException x) { v = e.getValue().toString(); }
            s.append(e.getKey()).append(v);
        }
        boolean good = sign != null && md5(s + setting("FBFriendKey")).equals(sign.getAsString());
        return good ? ok(new JSONObject()) : fail(401, "bad sign");
    }

    private static JSONObject genUi(Request r) throws Exception {
        String token = r.headers.get("Authorization");
        if (token == null || token.isEmpty()) return fail(401, "no token");
        return ok(new JSONObject().put("url", setting("UserUrl") + "web/ui?ts=" + System.currentTimeMillis()));
    }

    // ---- accounts: SDK accounts by token, Verse users and their sessions, the codes sent ----

    /** The codes sent, by mobile or email: a run reads here the code it was sent. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Set<String> orders = ConcurrentHashMap.newKeySet();                // order ids issued
    private static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();   // SDK token -> account
    private static final Map<String, String> mobiles = new ConcurrentHashMap<>();        // SDK token -> mobile a code went to
    private static final Map<String, JSONObject> verseUsers = new ConcurrentHashMap<>(); // userId -> Verse user
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();       // access token -> userId
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();  // refresh token -> userId, used once

    private static String newId() { return UUID.randomUUID().toString().replace("-", ""); }

    private static JSONObject find(Map<String, JSONObject> in, String key, String value) {
        for (JSONObject a : in.values()) if (value != null && !value.isEmpty() && value.equals(a.optString(key))) return a;
        return null;
    }

    private static boolean third(String type) { return "google".equals(type) || "facebook".equals(type); }

    /** A new SDK account, bound to the Google or Facebook id given. */
    private static JSONObject account(String type, String id) throws Exception {
        JSONObject a = new JSONObject().put("userId", "u" + (accounts.size() + 1)).put("token", newId())
                .put("google", "").put("facebook", "").put("mobile", "");
        if (third(type)) a.put(type, id);
        accounts.put(a.getString("token"), a);
        return a;
    }

    private static JSONObject guest(Request r) throws Exception { return ok(account("", "")); }

    private static JSONObject tokenLogin(Request r) throws Exception {
        JSONObject a = accounts.get(r.params.getOrDefault("token", ""));
        return a == null ? fail(401, "unknown token") : ok(a);
    }

    private static JSONObject sendShortCode(Request r) throws Exception {
        String token = r.params.getOrDefault("token", ""), mobile = r.params.getOrDefault("mobile", "");
        if (!accounts.containsKey(token)) return fail(401, "unknown token");
        codes.put(mobile, String.format("%06d", new Random().nextInt(1000000)));
        mobiles.put(token, mobile);
        return ok(new JSONObject());
    }

    /** The right code answers the mobile's account (the caller's, if the mobile had none). */
    private static JSONObject verifyShortCode(Request r) throws Exception {
        String token = r.params.getOrDefault("token", ""), mobile = mobiles.getOrDefault(token, "");
        if (mobile.isEmpty() || !codes.getOrDefault(mobile, "").equals(r.params.get("code"))) return fail(403, "wrong code");
        codes.remove(mobile);
        JSONObject owner = find(accounts, "mobile", mobile);
        return ok(owner != null ? owner : accounts.get(token).put("mobile", mobile));
    }

    /** The account bound to this Google or Facebook id; a new one if none is. */
    private static JSONObject switchUser(Request r) throws Exception {
        String type = r.params.get("type"), id = r.params.getOrDefault("thirdId", "");
        if (!third(type) || id.isEmpty()) return fail(400, "no account");
        JSONObject a = find(accounts, type, id);
        return ok(a != null ? a : account(type, id));
    }

    /** The caller's account: its token rides in the device info of the request. */
    private static JSONObject caller(Request r) {
        return accounts.get(r.base == null ? "" : r.base.optString("sdkToken"));
    }

    private static JSONObject bind(Request r) throws Exception {
        JSONObject a = caller(r);
        String type = r.params.get("type"), id = r.params.getOrDefault("thirdId", "");
        if (a == null) return fail(401, "unknown token");
        if (!third(type) || id.isEmpty()) return fail(400, "no account");
        JSONObject owner = find(accounts, type, id);
        return owner != null && owner != a ? fail(409, "bound to another account") : ok(a.put(type, id));
    }

    private static JSONObject unbind(Request r) throws Exception {
        JSONObject a = caller(r);
        String type = r.params.get("type"), id = r.params.getOrDefault("openId", "");
        if (a == null) return fail(401, "unknown token");
        if (!third(type) || id.isEmpty() || !id.equals(a.optString(type))) return fail(403, "not bound");
        return ok(a.put(type, ""));
    }

    private static JSONObject session(String userId) throws Exception {
        String token = newId(), refresh = newId();
        sessions.put(token, userId);
        refreshTokens.put(refresh, userId);
        return ok(new JSONObject().put("userId", userId).put("token", token).put("refreshToken", refresh)
                .put("tokenHead", "Bearer ").put("expiresIn", "7200").put("cpToken", newId()));
    }

    private static JSONObject newVerseUser(String account, String password) throws Exception {
        JSONObject u = new JSONObject().put("userId", "v" + (verseUsers.size() + 1)).put("account", account)
                .put("password", password).put("username", "").put("bindId", "");
        verseUsers.put(u.getString("userId"), u);
        return u;
    }

    private interface UserHandler { JSONObject handle(Request r, JSONObject user) throws Exception; }

    /** A Verse call for the user of the Authorization header (head and token); an unknown token fails. */
    private static Handler signedIn(UserHandler h) {
        return r -> {
            String id = sessions.get(r.headers.getOrDefault("Authorization", "").replaceFirst("^Bearer ", ""));
            return id == null ? fail(401, "unknown token") : h.handle(r, verseUsers.get(id));
        };
    }

    private static JSONObject view(JSONObject u) throws Exception {
        JSONObject v = new JSONObject(u.toString());
        v.remove("password");
        return v;
    }

    private static JSONObject verseGuest(Request r) throws Exception {
        String device = r.headers.getOrDefault("X-PT-DEVICE", "");
        JSONObject u = find(verseUsers, "device", device);
        return session((u != null ? u : newVerseUser("", "").put("device", device)).getString("userId"));
    }

    private static JSONObject verseLogin(Request r) throws Exception {
        String id = r.json.optString("userId");
        return id.equals(sessions.get(r.json.optString("token"))) ? session(id) : fail(401, "unknown token");
    }

    /** A minor logs in with the code sent to the user's account. */
    private static JSONObject verseMinorLogin(Request r) throws Exception {
        JSONObject u = verseUsers.getOrDefault(r.json.optString("userId"), new JSONObject());
        String code = codes.get(u.optString("account"));
        return code != null && code.equals(r.json.optString("code")) ? session(u.getString("userId")) : fail(403, "wrong code");
    }

    /** A QR code is a code sent to a user's account; it logs that user in. */
    private static JSONObject verseQrCodeLogin(Request r) throws Exception {
        String code = r.json.optString("code");
        for (JSONObject u : verseUsers.values()) if (!code.isEmpty() && code.equals(codes.get(u.optString("account")))) return session(u.getString("userId"));
        return fail(403, "wrong code");
    }

    /** A new account registers; a known one logs in with its password. */
    private static JSONObject register(Request r) throws Exception {
        String account = r.json.optString("account"), password = r.json.optString("password");
        if (account.isEmpty() || password.isEmpty()) return fail(400, "no account");
        JSONObject u = find(verseUsers, "account", account);
        if (u != null && !password.equals(u.getString("password"))) return fail(405, "wrong password");
        return session((u != null ? u : newVerseUser(account, password)).getString("userId"));
    }

    private static JSONObject sendCode(Request r) throws Exception {
        codes.put(r.json.getString("email"), String.format("%06d", new Random().nextInt(1000000)));
        return ok(new JSONObject());
    }

    private static JSONObject verseBind(Request r) throws Exception {
        JSONObject u = verseUsers.get(r.json.optString("userId"));
        return u == null ? fail(404, "unknown user") : ok(view(u.put("bindId", r.json.optString("bindId"))));
    }

    /** A refresh token serves once: it is replaced by the new session's. */
    private static JSONObject refreshToken(Request r) throws Exception {
        String id = refreshTokens.remove(r.json.optString("freshToken"));
        return id == null ? fail(401, "refresh token expired") : session(id);
    }

    /** A new order id, kept so that a pay report can be checked against it. */
    private static JSONObject order(Request r) throws Exception {
        String transId = "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        orders.add(transId);
        return ok(new JSONObject().put("transId", transId));
    }

    /**
     * Pay reports (form field payData: [{signData, encryptData}]): the data, encrypted with the server's public key
     * (setting Cep), is read with its private key; the signature, by the client's private key (setting Cdp), covers
     * the order's fields joined as the client's CONSTVALUE[207] joins them (a field left out as "null").
     * The report read becomes the request's json; its transId must be an order id issued here.
     */
    private static JSONObject payReport(Request r) throws Exception {
        JSONArray items = new JSONArray(r.params.get("payData"));
        for (int i = 0; i < items.length(); i++) {
            JSONObject d = new JSONObject(new String(rsa(Cipher.DECRYPT_MODE, serverPrivate, b64(items.getJSONObject(i).getString("encryptData")), 256), StandardCharsets.UTF_8));
            StringJoiner text = new StringJoiner("&");
            for (String k : "transId channelTransId goodsName cpId appId appName cpName userId markMsg amount currency noticeUrl".split(" ")) text.add(k + "=" + d.optString(k, "null"));
            Signature sign = Signature.getInstance("SHA1withRSA");
            sign.initVerify(clientPublic);
            sign.update(text.toString().getBytes(StandardCharsets.UTF_8));
            if (!sign.verify(b64(items.getJSONObject(i).getString("signData")))) return fail(401, "bad sign");
            if (!orders.contains(d.optString("transId"))) return fail(404, "unknown order");
            r.json = d;
        }
        return ok(new JSONObject());
    }

    // ---- HTTP ----

    private static void serve(HttpExchange x) {
        try (x) {
            Request r = new Request();
            r.method = x.getRequestMethod();
            String basePath = URI.create(setting("UserUrl")).getPath(), p = x.getRequestURI().getPath();
            r.path = trim(p.startsWith(basePath) ? p.substring(basePath.length()) : p);
            x.getRequestHeaders().forEach((k, v) -> r.headers.put(k, v.isEmpty() ? "" : v.get(0)));
            r.body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(x.getRequestURI().getRawQuery(), r.params);
            if (r.headers.getOrDefault("Content-Type", "").startsWith("application/x-www-form-urlencoded")) parseForm(r.body, r.params);
            else r.json = parse(r.body);
            r.base = parse(gunzip(r.headers.get("X-PT-BASE")));
            if ("POST".equals(r.method) && r.params.size() == 1 && r.params.containsKey("data")) {
                r.hisoka = true;
                r.json = open(r.params.get("data"));
            }
            requests.add(r); // kept whole, before any answer

            String sign = md5(r.headers.get("X-PT-BASE") + "_" + r.headers.get("X-PT-TS") + "_" + setting("UserKey"));
            if (!sign.equals(r.headers.get("X-PT-SIGN"))) {
                send(x, 401, "{\"code\":401,\"msg\":\"bad sign\"}");
                return;
            }
            if (r.hisoka && r.json == null) {
                send(x, 400, "{\"code\":400,\"msg\":\"bad envelope\"}");
                return;
            }
            Handler h = routes.get(r.path);
            if (h == null) {
                send(x, 404, "{\"code\":404,\"msg\":\"no such path\"}");
                return;
            }
            Integer refused = refusals.remove(r.path);
            try {
                r.answer = refused != null ? fail(refused, "refused") : h.handle(r);
            } catch (Exception e) { r.answer = fail(400, "bad input: " + e); }
            send(x, 200, r.hisoka ? seal(r.answer.toString()) : r.answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            try { send(x, 500, "{\"code\":500,\"msg\":\"stand-in failed\"}"); } catch (Exception ignored) { }
        }
    }

    private static void send(HttpExchange x, int status, String body) throws Exception {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        x.sendResponseHeaders(status, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- the encrypted (Hisoka) envelope: Base64(RSA({"mp": Base64(aesKey), "mk": Base64(AES(text))})) ----

    /** Opens a client's envelope with the server's private key: the parsed inner `content`; null if broken. */
    static JSONObject open(String data) {
        try {
            JSONObject env = new JSONObject(new String(rsa(Cipher.DECRYPT_MODE, serverPrivate, b64(data), 256), StandardCharsets.UTF_8));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(b64(env.getString("mp")), "AES"));
            return parse(new JSONObject(new String(aes.doFinal(b64(env.getString("mk"))), StandardCharsets.UTF_8)).getString("content"));
        } catch (Exception e) { return null; }
    }

    /** Seals an answer for the client with the client's public key. */
    static String seal(String text) throws Exception {
        KeyGenerator gen = KeyGenerator.getInstance("AES");
        gen.init(256);
        byte[] key = gen.generateKey().getEncoded();
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        Base64.Encoder enc = Base64.getEncoder();
        String env = new JSONObject().put("mp", enc.encodeToString(key))
                .put("mk", enc.encodeToString(aes.doFinal(text.getBytes(StandardCharsets.UTF_8)))).toString();
        return enc.encodeToString(rsa(Cipher.ENCRYPT_MODE, clientPublic, env.getBytes(StandardCharsets.UTF_8), 245));
    }

    private static byte[] rsa(int mode, Key key, byte[] in, int block) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) out.write(c.doFinal(in, i, Math.min(block, in.length - i)));
        return out.toByteArray();
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static JSONObject parse(String s) {
        try { return new JSONObject(s); } catch (Exception e) { return null; }
    }

    private static String gunzip(String b) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b64(b)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) { return null; }
    }

    private static byte[] b64(String s) { return Base64.getMimeDecoder().decode(s); }

    private static Properties load(String file) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) { p.load(in); }
        return p;
    }

    private static String trim(String path) { return path.startsWith("/") ? path.substring(1) : path; }
}
