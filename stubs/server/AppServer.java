// Stand-in for the rental site's app API (http://app.rental.example, which can't be had here), on the JDK's own
// HTTP server at 127.0.0.1:80. POST /App/pingpay (orderid, channel) answers a charge made from them as JSON;
// POST /App/bindPush (app_user_phone, channel_id) keeps that binding. A missing or empty field answers 400.
// It prints each request it serves. Run alone: java stubs/server/AppServer.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {
    /** Each request served: its path and fields. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** app_user_phone to channel_id. */
    public final Map<String, String> bindings = new ConcurrentHashMap<>();
    private final HttpServer http;

    public AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/App/pingpay", exchange -> serve(exchange, "orderid", "channel"));
        http.createContext("/App/bindPush", exchange -> serve(exchange, "app_user_phone", "channel_id"));
        http.start();
    }

    public void stop() {
        http.stop(0);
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

    public static void main(String[] args) throws IOException {
        new AppServer();
    }
}
