// Stand-in for the Parse REST server that the cross-promotion library (com.calsaza.popxpromosdk)
// calls: a small HTTP server on 127.0.0.1 (port 0 takes a free port). GET 1/classes/XPromoApps
// answers {"results": [...]} with the apps that a run adds, in the order added (the real server
// filters by the where param and sorts by order; here every query gets them all); POST
// 1/events/<event> records the ping and answers {}; GET 1/files/... serves the icon bytes that a
// run sets. Every request is recorded with its decoded query, body and headers.
package com.parse.rest;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PromoServer {
    /** One request as the server received it. */
    public static final class Request {
        public final String method, path, query, body;
        public final Headers headers;

        Request(HttpExchange ex, String body) {
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.query = ex.getRequestURI().getQuery();
            this.body = body;
            this.headers = ex.getRequestHeaders();
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    public final List<String> apps = new CopyOnWriteArrayList<String>();
    public byte[] icon;
    private final HttpServer server;

    public PromoServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address to put in PromoManager.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/1/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds one promoted app with the fields that the fetch reads; its icons are files/icon.png. */
    public void addApp(String id, String name, int rewardValue, int getBackoff, int laterBackoff) {
        String icon = "{\"url\":\"" + url() + "files/icon.png\"}";
        apps.add("{\"DestinationAppID\":\"" + id + "\",\"DestinationAppName\":\"" + name + "\","
                + "\"DestinationAppURL_GP\":\"market://details?id=" + id + "\","
                + "\"DestinationAppURL_Amz\":\"amzn://apps/android?p=" + id + "\","
                + "\"DestinationAppIcon\":" + icon + ",\"RewardIcon\":" + icon + ","
                + "\"RewardName\":\"Coins\",\"RewardValue\":" + rewardValue + ","
                + "\"RewardText\":\"Get " + rewardValue + " coins\","
                + "\"GetBackoffSeconds\":" + getBackoff + ",\"LaterBackoffSeconds\":" + laterBackoff + "}");
    }

    private void handle(HttpExchange ex) throws IOException {
        Request request = new Request(ex, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.add(request);
        byte[] out = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        int status = 404;
        // Headers are not checked; the real server refuses requests without the application id and
        // key headers.
        if (request.path.equals("/1/classes/XPromoApps")) {
            out = ("{\"results\":[" + String.join(",", apps) + "]}").getBytes(StandardCharsets.UTF_8);
            status = 200;
        } else if (request.path.startsWith("/1/events/") && request.method.equals("POST")) {
            out = "{}".getBytes(StandardCharsets.UTF_8);
            status = 200;
        } else if (request.path.startsWith("/1/files/") && icon != null) {
            out = icon;
            status = 200;
        }
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
