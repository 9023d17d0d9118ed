/*
 * Stand-in for the app's API servers (ApiUrls and WebUrls.getShareWordlistUrl), which can't be
 * reached here: a small HTTP server on 127.0.0.1 and a free port. Point the app at it with the
 * system property linkme.api = url().
 *   .../getShareWordlist          answers the share groups of the asked groupId (share_wordlist.json)
 *   .../saveDownloadAppUserRecord keeps the record in downloadRecords and answers success
 */
package com.sysaren.linkme.stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    /** The form of every saveDownloadAppUserRecord call, oldest first. */
    public final List<Map<String, String>> downloadRecords = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final JsonArray shareGroups;

    public ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("share_wordlist.json")) {
            shareGroups = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(exchange.getRequestBody());
        if (path.endsWith("/getShareWordlist")) {
            JsonArray list = new JsonArray();
            for (JsonElement group : shareGroups) {
                JsonElement id = group.getAsJsonObject().get("groupId");
                if (id != null && id.getAsString().equals(form.get("groupId"))) {
                    list.add(group);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            reply(exchange, 200, answer.toString());
        } else if (path.endsWith("/saveDownloadAppUserRecord")) {
            downloadRecords.add(form);
            reply(exchange, 200, new Gson().toJson(Map.of("code", "0", "msg", "success")));
        } else {
            reply(exchange, 404, "{}");
        }
    }

    private static Map<String, String> parseForm(InputStream body) {
        Map<String, String> form = new HashMap<>();
        Scanner scanner = new Scanner(body, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
