// Stand-in for the cloud SDK's server, which is not here: a small HTTP server on 127.0.0.1 that
// answers the requests the SDK in cn.bmob.v3 sends (secret key, init, login, find, create, upload
// bucket, file check), takes signed uploads and serves the stored files. Its tables live in memory,
// seeded from stubs/cloud/seed.json; start() points the SDK at it through the system property
// cloud.server.
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class CloudServer {
    private static String base;

    private final Map<String, JsonArray> tables = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> secrets = new HashSet<>();
    private final String bucketSecret = newId();
    private String filesBase;

    private CloudServer() {
    }

    /** Starts the server once and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (base == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + http.getAddress().getPort();
            CloudServer server = new CloudServer();
            server.filesBase = base + "/files";
            server.seed(Paths.get("stubs", "cloud"));
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "cloud-server");
                thread.setDaemon(true);
                return thread;
            }));
            http.start();
        }
        System.setProperty("cloud.server", base);
        return base;
    }

    private void seed(Path dir) throws IOException {
        String text = new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text.replace("${files}", filesBase)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            if (table.getKey().equals("files")) {
                for (JsonElement name : table.getValue().getAsJsonArray()) {
                    files.put("/" + name.getAsString(), Files.readAllBytes(dir.resolve(name.getAsString())));
                }
            } else {
                tables.put(table.getKey(), table.getValue().getAsJsonArray());
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/") && exchange.getRequestMethod().equals("GET")) {
                byte[] file = files.get(path.substring("/files".length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            } else if (path.equals("/upload")) {
                upload(exchange);
            } else if (path.startsWith("/8/")) {
                JsonObject body = JsonParser.parseString(new String(read(exchange.getRequestBody()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                api(exchange, path.substring(3), body);
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String name, JsonObject body) throws IOException {
        if (name.equals("secret")) {
            String secret = newId();
            synchronized (secrets) {
                secrets.add(secret);
            }
            answer(exchange, 200, "ok", object("secretKey", secret));
            return;
        }
        synchronized (secrets) {
            if (!secrets.contains(exchange.getRequestHeaders().getFirst("X-Secret-Key"))) {
                answer(exchange, 401, "Unknown secret key.", null);
                return;
            }
        }
        JsonObject data = body.has("data") ? body.getAsJsonObject("data") : new JsonObject();
        switch (name) {
            case "init":
                JsonObject init = new JsonObject();
                // Every host the SDK asks for points back at this one local server, unlike the
                // cloud service, which answers with its own hosts.
                for (String host : new String[]{"api", "file", "push", "io", "other"}) {
                    init.addProperty(host, base);
                }
                init.addProperty("timestamp", System.currentTimeMillis() / 1000L);
                init.addProperty("isUp", true);
                init.addProperty("upyunVer", 1);
                answer(exchange, 200, "ok", init);
                break;
            case "login":
                for (JsonElement row : table("_User")) {
                    JsonObject user = row.getAsJsonObject();
                    if (user.get("username").equals(data.get("username"))
                            && user.get("password").equals(data.get("password"))) {
                        JsonObject session = user.deepCopy();
                        session.remove("password");
                        session.addProperty("sessionToken", newId());
                        answer(exchange, 200, "ok", session);
                        return;
                    }
                }
                answer(exchange, 101, "username or password incorrect.", null);
                break;
            case "find":
                // All rows of the named table come back with their full count, whatever query
                // conditions the request carries; the cloud service returns only the rows that
                // match the query.
                JsonArray rows = table(body.get("c").getAsString());
                JsonObject found = object("count", rows.size());
                found.add("results", rows);
                answer(exchange, 200, "ok", found);
                break;
            case "create":
                JsonObject row = data.deepCopy();
                row.addProperty("objectId", newId().substring(0, 10));
                row.addProperty("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                table(body.get("c").getAsString()).add(row);
                JsonObject created = object("objectId", row.get("objectId").getAsString());
                created.add("createdAt", row.get("createdAt"));
                answer(exchange, 200, "ok", created);
                break;
            case "bucket":
                JsonObject bucket = object("name", "files");
                bucket.addProperty("secret", bucketSecret);
                bucket.addProperty("domain", filesBase.substring("http://".length()));
                answer(exchange, 200, "ok", bucket);
                break;
            case "checkfile":
                byte[] file = files.get(body.get("path").getAsString());
                JsonObject check = new JsonObject();
                check.addProperty("exists", file != null);
                check.addProperty("length", file == null ? 0 : file.length);
                answer(exchange, 200, "ok", check);
                break;
            default:
                answer(exchange, 404, "Unknown request " + name, null);
        }
    }

    /** A signed upload: the policy names the save-key, the signature is md5(policy + bucket secret). */
    private void upload(HttpExchange exchange) throws IOException {
        String policy = exchange.getRequestHeaders().getFirst("X-Policy");
        String signature = exchange.getRequestHeaders().getFirst("X-Signature");
        byte[] content = read(exchange.getRequestBody());
        if (policy == null || !md5(policy + bucketSecret).equals(signature)) {
            send(exchange, 403, "{\"code\":403,\"message\":\"signature mismatch\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject params = JsonParser.parseString(new String(Base64.getDecoder().decode(policy),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String key = params.get("save-key").getAsString();
        files.put(key, content);
        JsonObject stored = object("path", key);
        stored.addProperty("code", 200);
        send(exchange, 200, stored.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray table(String name) {
        return tables.computeIfAbsent(name, n -> new JsonArray());
    }

    private static void answer(HttpExchange exchange, int code, String message, JsonElement data) throws IOException {
        JsonObject result = object("message", message);
        result.addProperty("code", code);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        if (data != null) {
            answer.add("data", data);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof Number) {
            object.addProperty(key, (Number) value);
        } else {
            object.addProperty(key, String.valueOf(value));
        }
        return object;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
