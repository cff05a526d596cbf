/*
 * Stand-in for the IPTV provider's portal, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the app's endpoints from a JSON accounts file. Profile changes are kept
 * in memory. Devices (MAC and key) are told to it by the test or the command line. Guide times in
 * the file are minutes from the server's start ("startIn", "endIn"); it serves them as epoch
 * milliseconds ("start", "end"), so the running programme is found whenever it runs.
 *
 *   java portal.PortalServer <accounts.json> <port, 0 for any> <mac> <key> [account]
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class PortalServer {
    private final JsonObject accounts;
    /** "mac|key" of each listed device, to the name of its account. */
    private final Map<String, String> devices = new HashMap<>();
    private HttpServer server;

    public PortalServer(Reader accountsJson) {
        accounts = JsonParser.parseReader(accountsJson).getAsJsonObject().getAsJsonObject("accounts");
        long now = System.currentTimeMillis();
        for (String name : accounts.keySet()) {
            JsonObject epg = accounts.getAsJsonObject(name).getAsJsonObject("epg");
            if (epg == null) continue;
            for (String channelId : epg.keySet()) {
                for (JsonElement programme : epg.getAsJsonArray(channelId)) {
                    JsonObject item = programme.getAsJsonObject();
                    item.addProperty("start", now + item.remove("startIn").getAsLong() * 60000);
                    item.addProperty("end", now + item.remove("endIn").getAsLong() * 60000);
                }
            }
        }
    }

    public static PortalServer fromFile(String path) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new PortalServer(reader);
        }
    }

    /** Lists a device: the portal accepts it and serves it the named account. */
    public synchronized void allow(String mac, String key, String account) {
        devices.put(mac + "|" + key, account);
    }

    public synchronized void refuse(String mac, String key) {
        devices.remove(mac + "|" + key);
    }

    public PortalServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** The address to put in the app's portal setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/epg")) {
                reply(exchange, 200, findEpg(query.get("ch")));
                return;
            }
            String name = devices.get(query.get("mac") + "|" + query.get("key"));
            if (name == null || !accounts.has(name)) {
                reply(exchange, 403, error("device not listed"));
                return;
            }
            JsonObject data = accounts.getAsJsonObject(name);
            switch (path) {
                case "/login": {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("account", name);
                    reply(exchange, 200, answer);
                    break;
                }
                case "/data":
                    reply(exchange, 200, data);
                    break;
                case "/profile":
                    reply(exchange, 200, saveProfile(data, readBody(exchange)));
                    break;
                case "/profile/delete":
                    reply(exchange, 200, deleteProfile(data, query.get("id")));
                    break;
                default:
                    reply(exchange, 404, error("no such endpoint"));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    /** The programmes of a channel, from whichever account lists them. */
    private JsonElement findEpg(String channelId) {
        for (String name : accounts.keySet()) {
            JsonObject epg = accounts.getAsJsonObject(name).getAsJsonObject("epg");
            if (epg != null && channelId != null && epg.has(channelId)) return epg.get(channelId);
        }
        return new JsonArray();
    }

    /** Body: {"profile": {...}, "pin": "1234"?}. */
    private JsonArray saveProfile(JsonObject data, JsonObject body) {
        JsonObject profile = body.getAsJsonObject("profile");
        if (body.has("pin") && !body.get("pin").isJsonNull()) {
            profile.add("pin", body.get("pin"));
        }
        JsonArray profiles = profiles(data);
        int id = profile.has("id") ? profile.get("id").getAsInt() : 0;
        for (int i = 0; i < profiles.size(); i++) {
            JsonObject old = profiles.get(i).getAsJsonObject();
            if (old.get("id").getAsInt() == id) {
                for (String key : profile.keySet()) old.add(key, profile.get(key));
                return profiles;
            }
        }
        return profiles;
    }

    private JsonArray deleteProfile(JsonObject data, String id) {
        JsonArray profiles = profiles(data);
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                profiles.remove(i);
                break;
            }
        }
        return profiles;
    }

    private static JsonArray profiles(JsonObject data) {
        if (!data.has("profiles")) data.add("profiles", new JsonArray());
        return data.getAsJsonArray("profiles");
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    private static void reply(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = fromFile(args[0]).start(Integer.parseInt(args[1]));
        portal.allow(args[2], args[3], args.length > 4 ? args[4] : "demo");
        System.out.println("portal: " + portal.url());
    }
}
