/*
 * Stand-in server (stubs/): answers every host the app names, on 127.0.0.1 ports 80 and 8040 (http)
 * and 443 (https for every host, certificate in stubs/server.jks naming each of them, trusted by the app
 * through stubs/truststore.jks).
 * Hosts reach it through stubs/hosts (-Djdk.net.hosts.file). State lives in memory.
 * Routes are registered per host and path by the *Routes classes beside this one.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** Handles one request; throws to answer 500. */
    public interface Route {
        void handle(Req req) throws Exception;
    }

    /** routes by "host path" (host without port); a key ending in '*' matches a path prefix. */
    private static final Map<String, Route> routes = new LinkedHashMap<>();
    private static boolean started;
    /** Paths (a '*' at the end: prefixes) whose next request finds no route (404), as a server or network fault
     * would; set by tests. */
    private static final Set<String> failNext = new HashSet<>();

    public static synchronized void route(String host, String path, Route r) {
        routes.put(host + " " + path, r);
    }

    public static synchronized void failNext(String path) {
        failNext.add(path);
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        SsoRoutes.register();
        ContentRoutes.register();
        for (int port : new int[]{80, 8040}) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            s.createContext("/", StubServer::dispatch);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        SSLContext ssl = sslContext();
        // Sets up the JDK's TLS classes now, before Robolectric puts Conscrypt first among the
        // security providers (the JDK's TLS set-up then fails on Conscrypt's EC parameters).
        ssl.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(stubsDir() + "/server.jks")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** The stubs/ folder: -Dstubs.dir, else ./stubs. */
    public static String stubsDir() {
        return System.getProperty("stubs.dir", "stubs");
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        Req req = new Req(ex);
        Route r = find(req.host, req.path);
        try {
            if (r == null) req.send(404, "text/plain", ("no route " + req.host + req.path).getBytes(StandardCharsets.UTF_8));
            else r.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            req.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static synchronized Route find(String host, String path) {
        for (String f : failNext) {
            if (f.equals(path) || f.endsWith("*") && path.startsWith(f.substring(0, f.length() - 1))) {
                failNext.remove(f);
                return null;
            }
        }
        Route r = routes.get(host + " " + path);
        if (r != null) return r;
        String lower = (host + " " + path).toLowerCase();
        Route best = null;
        int bestLen = -1;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String k = e.getKey().toLowerCase();
            if (k.equals(lower)) return e.getValue();
            if (k.endsWith("*") && lower.startsWith(k.substring(0, k.length() - 1)) && k.length() > bestLen) {
                best = e.getValue();
                bestLen = k.length();
            }
        }
        return best;
    }

    /** One request: decoded query and form parameters, raw body, and ways to answer. */
    public static class Req {
        public final HttpExchange ex;
        public final String method, host, path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
            // A path starting "//" parses as an authority ("//read/x" -> authority "read"): join it back.
            String auth = ex.getRequestURI().getRawAuthority();
            path = ((auth == null ? "" : "/" + auth) + ex.getRequestURI().getRawPath()).replaceAll("/{2,}", "/");
            parse(ex.getRequestURI().getRawQuery(), query);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
            }
            body = bo.toByteArray();
            String ct = header("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), form);
            }
        }

        static void parse(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                try {
                    into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (Exception e) {
                    into.put(k, v);
                }
            }
        }

        /** A parameter from the query, else the form, else "". */
        public String param(String name) {
            String v = query.get(name);
            if (v == null) v = form.get(name);
            return v == null ? "" : v;
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public void json(String json) throws IOException {
            send(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public void text(String text) throws IOException {
            send(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(bytes);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening on 127.0.0.1:80, 8040, 443");
    }
}
