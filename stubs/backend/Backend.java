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
        route("sdk/android/v1/goods/list.json", r -> ok(products));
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

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        System.getProperties().remove(RUNNING, server);
        server = null;
    }

    /** Clears everything kept: received requests, forced answers, products. */
    public static void reset() {
        requests.clear();
        refusals.clear();
        products = new JSONArray();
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
