/*
 * Stand-in for the servers the app calls, which can't be reached here: the event and promotion API
 * (api-server.example, promo-api.example, api.promo.example and cf-api.example, one API over HTTPS
 * on port 8002) and the file hosts (the example-bucket and promo-files buckets and the logos, over
 * HTTPS on 443). It works from seed.json and files/ beside it and keeps devices and visits in memory.
 * ../hosts points those names at this machine. The test runs start it in a process of its own
 * through this class as a JUnit listener; alone: java -cp target/test-classes:<gson jar> StubServer
 */
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer extends RunListener {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private static JsonObject seed;
    private static Path files;
    private static final JsonArray devices = new JsonArray();
    private static final Set<String> visits = new HashSet<>();

    private static Process server;

    /** Serves until the process is ended. */
    public static void main(String[] args) throws Exception {
        Path root = Paths.get(System.getProperty("stubs.root", "stubs/server"));
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(root.resolve("seed.json").toFile()), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, JsonObject.class);
        }
        files = root.resolve("files").toRealPath();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8002), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(tls));
        api.createContext("/", StubServer::api);
        api.start();
        HttpsServer buckets = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        buckets.setHttpsConfigurator(new HttpsConfigurator(tls));
        buckets.createContext("/", StubServer::file);
        buckets.start();
        System.out.println("stub: API on 8002, files on 443");
    }

    /**
     * Starts the stand-in in a process of its own (the app's TLS provider under Robolectric must not
     * be the server's) and waits until both ports answer.
     */
    @Override
    public void testRunStarted(Description description) throws Exception {
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dstubs.root=" + System.getProperty("stubs.root"), "-Dstubs.keystore=" + System.getProperty("stubs.keystore"),
                "StubServer").redirectErrorStream(true)
                .redirectOutput(Paths.get(System.getProperty("stubs.keystore")).resolveSibling("server.log").toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int port : new int[]{8002, 443}) {
            for (int tries = 0; ; tries++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    if (tries > 200 || !server.isAlive())
                        throw e;
                    Thread.sleep(100);
                }
            }
        }
    }

    @Override
    public void testRunFinished(Result result) {
        server.destroy();
    }

    private static final Pattern EVENT = Pattern.compile("/events/([^/]+)");
    private static final Pattern PROMOTIONS = Pattern.compile("/events/([^/]+)/promotions");
    private static final Pattern PROMOTION = Pattern.compile("/promotions/([^/]+)");
    private static final Pattern VISIT = Pattern.compile("/promotions/([^/]+)/visits");

    private static synchronized void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String device = params.get("device");
        JsonElement answer = null;
        Matcher m;
        if (ex.getRequestMethod().equals("POST") && path.equals("/devices")) {
            answer = register(params);
        } else if (ex.getRequestMethod().equals("POST") && path.equals("/visits/clear")) {
            JsonArray cleared = new JsonArray();
            String mine = device + "|";
            visits.removeIf(visit -> {
                if (visit.startsWith(mine))
                    cleared.add(visit.substring(mine.length()));
                return visit.startsWith(mine);
            });
            JsonObject result = new JsonObject();
            result.add("result", cleared);
            answer = result;
        } else if (ex.getRequestMethod().equals("POST") && (m = VISIT.matcher(path)).matches()) {
            if (promotion(m.group(1)) != null) {
                visits.add(device + "|" + m.group(1));
                JsonObject visit = new JsonObject();
                visit.addProperty("promotionId", m.group(1));
                visit.addProperty("device", device);
                visit.addProperty("os", params.get("os"));
                answer = visit;
            }
        } else if ((m = PROMOTIONS.matcher(path)).matches()) {
            JsonObject event = event(m.group(1));
            if (event != null) {
                JsonArray list = new JsonArray();
                for (JsonElement p : seed.getAsJsonArray("promotions")) {
                    if (p.getAsJsonObject().get("event").getAsString().equals(event.get("eventId").getAsString()))
                        list.add(asSeenBy(p.getAsJsonObject(), device));
                }
                answer = list;
            }
        } else if ((m = EVENT.matcher(path)).matches()) {
            answer = event(m.group(1));
        } else if ((m = PROMOTION.matcher(path)).matches()) {
            JsonObject p = promotion(m.group(1));
            answer = p == null ? null : asSeenBy(p, device);
        }
        byte[] body = answer == null ? "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8)
                : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, answer == null ? 404 : 200, body);
    }

    private static JsonObject register(Map<String, String> params) {
        JsonObject record = new JsonObject();
        for (String field : new String[]{"event", "type", "token", "device", "os", "version", "bundle"})
            record.addProperty(field, params.get(field));
        String now = Instant.now().toString();
        record.addProperty("regDate", now);
        record.addProperty("createdAt", now);
        record.addProperty("updatedAt", now);
        devices.add(record);
        JsonObject answer = record.deepCopy();
        JsonObject newest = null;
        for (JsonElement a : seed.getAsJsonArray("apps")) {
            JsonObject app = a.getAsJsonObject();
            if (app.get("bundle").getAsString().equals(params.get("bundle")) && app.get("type").getAsString().equals(params.get("type"))
                    && (newest == null || Float.parseFloat(app.get("version").getAsString()) > Float.parseFloat(newest.get("version").getAsString())))
                newest = app;
        }
        answer.add("apps", newest);
        System.out.println("stub: device registered " + record);
        return answer;
    }

    private static JsonObject event(String code) {
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            if (event.get("eventId").getAsString().equals(code) || event.get("id").getAsString().equals(code))
                return event;
        }
        return null;
    }

    private static JsonObject promotion(String id) {
        for (JsonElement p : seed.getAsJsonArray("promotions")) {
            if (p.getAsJsonObject().get("promotionId").getAsString().equals(id))
                return p.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject asSeenBy(JsonObject promotion, String device) {
        String id = promotion.get("promotionId").getAsString();
        JsonObject seen = promotion.deepCopy();
        seen.addProperty("visit", visits.contains(device + "|" + id));
        boolean reward = false;
        for (JsonElement r : seed.getAsJsonArray("rewards")) {
            JsonObject given = r.getAsJsonObject();
            reward |= given.get("device").getAsString().equals(device) && given.get("promotionId").getAsString().equals(id);
        }
        seen.addProperty("reward", reward);
        return seen;
    }

    private static void file(HttpExchange ex) throws IOException {
        Path file = files.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            send(ex, 404, new byte[0]);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String head = new String(body, 0, Math.min(4, body.length), StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", head.equals("%PDF") ? "application/pdf"
                : file.toString().endsWith(".png") ? "image/png" : "application/octet-stream");
        send(ex, 200, body);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        System.out.println("stub: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty())
            return values;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }
}
