/*
 * Stand-in for the app's back-end (http://<host>.example/qpi/..., sms.ue35.net, api.weixin.qq.com,
 * xjwy.velmetec.com.cn), which can't be had. One small JDK HttpServer on ports 80, 5903 and 5906 (and HTTPS on 443);
 * stubs/hosts maps every host name to 127.0.0.1. Each area's paths are in its own *Api class and
 * answer from the state in Store, in the wire format of Xml.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the back-end's HTTP paths from this process: start() resets Store, has each *Api class
 * register its routes, then opens plain listeners on PORTS and one HTTPS listener on 443, all
 * bound to 127.0.0.1. Every request goes through serve(), which merges query and form parameters
 * into a Req, picks a Route with find(), runs it under the Store lock and writes the Resp; any
 * exception becomes a 500 carrying its text.
 */
public final class Backend {
    public static final int[] PORTS = {80, 5903, 5906};

    /** One request: query and form parameters merged, headers lower-cased. */
    public static final class Req {
        public final String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;

        Req(String method, String host, String path) {
            this.method = method;
            this.host = host;
            this.path = path;
        }

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** One answer. */
    public static final class Resp {
        public final int status;
        public final String type;
        public final byte[] body;

        public Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Resp xml(String s) {
            return new Resp(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Resp text(String s) {
            return new Resp(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Resp json(String s) {
            return new Resp(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Resp html(String s) {
            return new Resp(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Resp handle(Req req) throws Exception;
    }

    /**
     * Routes by path: a key with "/" at its start matches the whole path (or, ending in "/", every path under it);
     * a key without it matches the end of the request path.
     */
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static final List<HttpServer> SERVERS = new ArrayList<>();

    public static void route(String path, Route r) {
        ROUTES.put(path, r);
    }

    public static synchronized void start() throws IOException {
        // A second call returns at once, so Store is reset and routes are registered only the
        // first time.
        if (!SERVERS.isEmpty()) {
            return;
        }
        Store.reset();
        CoreApi.register();
        AccountApi.register();
        GoodsApi.register();
        MallApi.register();
        TeamBuyApi.register();
        OrderApi.register();
        RepairApi.register();
        PropertyApi.register();
        HouseApi.register();
        ChatApi.register();
        JadeApi.register();
        for (int port : PORTS) {
            SERVERS.add(listen(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50)));
        }
        SERVERS.add(https());
    }

    /** Port 443 (the https hosts): same routes, certificate from tls.p12 (stubs/backend/data), which the app's JVM trusts. */
    private static HttpServer https() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/tls.p12")) {
            char[] pass = "backend".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            return listen(s);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Every path to serve(), on daemon threads. */
    private static HttpServer listen(HttpServer s) {
        s.createContext("/", Backend::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        return s;
    }

    private static Route find(String path) {
        Route r = ROUTES.get(path);
        if (r != null) {
            return r;
        }
        String best = null;
        for (String k : ROUTES.keySet()) {
            // Example: for path /qpi/a/b.do, key "/qpi/" hits as a prefix and key "b.do" hits as a
            // suffix, since the path ends with "/b.do"; the longer key, "/qpi/", wins.
            boolean hit = k.startsWith("/") ? k.endsWith("/") && path.startsWith(k) : path.endsWith("/" + k);
            if (hit && (best == null || k.length() > best.length())) {
                best = k;
            }
        }
        return best == null ? null : ROUTES.get(best);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            Req req = new Req(ex.getRequestMethod(), host == null ? "" : host.replaceAll(":\\d+$", ""),
                    ex.getRequestURI().getRawPath());
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
            parse(ex.getRequestURI().getRawQuery(), req.params);
            req.body = readAll(ex.getRequestBody());
            String ct = req.headers.getOrDefault("content-type", "");
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            Route r = find(URLDecoder.decode(req.path, "UTF-8"));
            Resp resp;
            synchronized (Store.class) { // one request at a time: the tables are plain lists, and two adds at once can lose one
                resp = r == null ? new Resp(404, "text/plain", ("no such path: " + req.path).getBytes()) : r.handle(req);
            }
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(resp.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
    }

    static void parse(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The start command's back-end: serves until killed. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend up on ports 80, 5903, 5906, 443");
        Thread.currentThread().join();
    }
}
