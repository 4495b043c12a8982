// Stand-in for the rental site's app API (app.rental.example, which can't be had here), on the JDK's own
// HTTP server at 127.0.0.1. POST https /App/pingpay (orderid, channel; :443, key in app.p12) answers a charge
// made from them as JSON; POST http /App/bindPush (app_user_phone, channel_id; :80) keeps that binding.
// A missing or empty field answers 400.
// It prints each request it serves. Run alone: java stubs/server/AppServer.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {
    /** Each request served: its path and fields. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** app_user_phone to channel_id. */
    public final Map<String, String> bindings = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final HttpsServer https;

    public AppServer() throws Exception {
        char[] password = "apartment".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(new File("stubs/server/app.p12"), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        tls.createSSLEngine(); // sets up its provider now, before the test host adds its own security provider
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/App/pingpay", exchange -> serve(exchange, "orderid", "channel"));
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/App/bindPush", exchange -> serve(exchange, "app_user_phone", "channel_id"));
        http.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void serve(HttpExchange exchange, String first, String second) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + fields;
        System.out.println(request);
        requests.add(request);
        String a = fields.getOrDefault(first, ""), b = fields.getOrDefault(second, "");
        int status = 200;
        String body;
        if (!"POST".equals(exchange.getRequestMethod()) || a.isEmpty() || b.isEmpty()) {
            status = 400;
            body = "{\"error\":\"POST " + first + " and " + second + "\"}";
        } else if (first.equals("orderid")) {
            body = "{\"id\":\"ch_" + a + "_" + b + "\",\"object\":\"charge\",\"order_no\":\"" + a + "\",\"channel\":\"" + b + "\"}";
        } else {
            bindings.put(a, b);
            body = "{\"status\":\"ok\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        new AppServer();
    }
}
