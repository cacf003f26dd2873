// Stand-in for the app's servers (the edition server, its API and the tracking server): one small HTTP server
// on 127.0.0.1 and a free port. It serves the edition from the files in stubs/server/edition, answers the API
// (licence checks always fail) and stores what the app posts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStandIn {
    private static final Path EDITION = Paths.get("stubs", "server", "edition");
    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern ARTICLE = Pattern.compile("/api/articles/([A-Za-z0-9_-]+)/article\\.json");
    private static final Pattern IMAGE = Pattern.compile("/api/images/([A-Za-z0-9_-]+(?:@[12]x)?\\.png)");
    private static final Pattern DEVICE = Pattern.compile("/api/devices/([^/]+)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final List<String> devices = new ArrayList<>();
    private final List<String> journals = new ArrayList<>();
    private volatile String map;

    private ServerStandIn() throws IOException {
        map = new String(Files.readAllBytes(EDITION.resolve("current.json")), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static ServerStandIn start() throws IOException {
        ServerStandIn s = new ServerStandIn();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's server settings at this stand-in. */
    public void useForApp() {
        System.setProperty("auszeit.appServer", url());
        System.setProperty("auszeit.statServer", url());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void setMap(String json) {
        map = json;
    }

    public String map() {
        return map;
    }

    public List<String> devices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    public List<String> journals() {
        synchronized (journals) {
            return new ArrayList<>(journals);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m;
            if (method.equals("GET") && path.equals("/api/current.json")) {
                send(ex, 200, JSON, map.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && (m = ARTICLE.matcher(path)).matches()) {
                sendFile(ex, EDITION.resolve("articles").resolve(m.group(1)).resolve("article.json"), JSON);
            } else if (method.equals("GET") && (m = IMAGE.matcher(path)).matches()) {
                sendFile(ex, EDITION.resolve("images").resolve(m.group(1)), "image/png");
            } else if (method.equals("POST") && (path.equals("/api/user/check") || path.equals("/api/coupon/check"))) {
                sendJson(ex, 200, "{\"success\":\"0\"}");
            } else if (method.equals("POST") && path.equals("/api/user/reset")) {
                String email = stringField(body, "email");
                boolean ok = email != null && EMAIL.matcher(email).matches();
                sendJson(ex, 200, "{\"success\":\"" + (ok ? 1 : 0) + "\"}");
            } else if (method.equals("GET") && path.equals("/api/coupon/current")) {
                sendJson(ex, 200, "{\"success\":\"1\",\"code\":\"" + newCode() + "\"}");
            } else if ((method.equals("POST") && path.equals("/api/devices"))
                    || (method.equals("PUT") && DEVICE.matcher(path).matches())) {
                synchronized (devices) {
                    devices.add(method + " " + path + " " + body);
                }
                sendJson(ex, 201, "{\"success\":\"1\"}");
            } else if (method.equals("POST") && path.equals("/stat/v1/journal")) {
                synchronized (journals) {
                    journals.add(body);
                }
                sendJson(ex, 201, "{}");
            } else {
                send(ex, 404, null, null);
            }
        } finally {
            ex.close();
        }
    }

    private String newCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return code.toString();
    }

    /** The value of a top-level string field of a small JSON object, or null. */
    private static String stringField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    private static void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (Files.isRegularFile(file)) {
            send(ex, 200, type, Files.readAllBytes(file));
        } else {
            send(ex, 404, null, null);
        }
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, JSON, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
