/*
 * Each request goes from handle to answer, which checks the fields that FIELDS lists for the path,
 * swaps a known token for "uid" and updates the static maps; stop() leaves those maps as they are,
 * so their state lasts across runs in one process.
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the platform server that BaseChildApi talks to: a small HTTP server on 127.0.0.1,
 * its state in memory. It takes form-encoded requests and answers {"code":1,"msg":..,"data":..},
 * or code 0 with a reason when a field is missing or a token or order is unknown. The server list
 * and the float menu come from platform_data.json; it serves the menu's icon and pages too.
 */
public class PlatformServer {
    private static final Map<String, String[]> FIELDS = new HashMap<>();

    static {
        FIELDS.put("active", new String[]{"device_id"});
        FIELDS.put("login", new String[]{"type", "account"});
        FIELDS.put("serverlist", new String[]{"type"});
        FIELDS.put("role", new String[]{"token", "action", "role_id", "role_name", "role_level", "server_id", "cpsid"});
        FIELDS.put("order", new String[]{"token", "product_id", "role_id", "cpsid", "extra"});
        FIELDS.put("pay", new String[]{"order_id", "purchase_token"});
        FIELDS.put("floatmenu", new String[]{"token"});
    }

    public static final Set<String> devices = new LinkedHashSet<>();
    /** "type:account" to user id */
    public static final Map<String, String> users = new HashMap<>();
    /** login token to user id */
    public static final Map<String, String> tokens = new HashMap<>();
    public static final List<Map<String, String>> roles = new ArrayList<>();
    public static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private static HttpServer server;
    private static String base;
    private static JSONObject data;

    /** Starts the server at the port of url, unless it runs. */
    public static synchronized void start(String url) throws IOException {
        // A second start while the server runs keeps the first url and port, even if url differs.
        if (server == null) {
            base = url;
            data = JSON.parseObject(new String(read(PlatformServer.class.getResourceAsStream("/platform_data.json")), StandardCharsets.UTF_8));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
            server.createContext("/", PlatformServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // The path loses its leading slash, so "/login" becomes "login", the key into FIELDS.
        String path = exchange.getRequestURI().getPath().substring(1);
        String type = "application/json";
        byte[] body;
        if (path.equals("icon.png")) {
            type = "image/png";
            body = read(PlatformServer.class.getResourceAsStream("/platform_icon.png"));
        } else if (path.startsWith("page/")) {
            type = "text/html";
            body = ("<html><body><h1>" + path.substring(5) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 drops pairs with no '=' or an empty name.
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String answer = answer(path, form);
            System.out.println("[platform] /" + path + " " + form + " -> " + answer);
            body = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static synchronized String answer(String path, Map<String, String> form) {
        if (!FIELDS.containsKey(path)) {
            return failure("unknown request");
        }
        for (String field : FIELDS.get(path)) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return failure("missing " + field);
            }
        }
        // With the token removed, role and order records hold the user as "uid" and never hold the
        // token.
        String token = form.remove("token");
        if (token != null) {
            if (!tokens.containsKey(token)) {
                return failure("unknown token");
            }
            form.put("uid", tokens.get(token));
        }
        Object result = null;
        switch (path) {
            case "active":
                devices.add(form.get("device_id"));
                break;
            case "login":
                String user = form.get("type") + ":" + form.get("account");
                if (!users.containsKey(user)) {
                    // Ids count up from 10001: the first new type:account pair gets 10001 and the
                    // second 10002, while a repeat login keeps its id but gets a fresh token.
                    users.put(user, String.valueOf(10001 + users.size()));
                }
                token = UUID.randomUUID().toString();
                tokens.put(token, users.get(user));
                result = new JSONObject().fluentPut("id", users.get(user)).fluentPut("token", token);
                break;
            case "serverlist":
                result = data.get("servers");
                break;
            case "role":
                roles.add(form);
                break;
            case "order":
                // Order ids follow the count of orders, so the third order gets "order-3".
                String orderId = "order-" + (orders.size() + 1);
                form.put("paid", "false");
                orders.put(orderId, form);
                result = new JSONObject().fluentPut("order_id", orderId);
                break;
            case "pay":
                Map<String, String> order = orders.get(form.get("order_id"));
                if (order == null) {
                    return failure("unknown order");
                }
                order.put("paid", "true");
                order.put("purchase_token", form.get("purchase_token"));
                break;
            case "floatmenu":
                JSONArray submenu = new JSONArray();
                for (Object entry : data.getJSONArray("submenu")) {
                    JSONObject item = (JSONObject) entry;
                    submenu.add(new JSONObject().fluentPut("name", item.get("name")).fluentPut("icon", base + "icon.png")
                            .fluentPut("url", base + "page/" + item.get("page")));
                }
                result = new JSONObject().fluentPut("submenu", submenu);
                break;
        }
        return new JSONObject().fluentPut("code", 1).fluentPut("msg", "ok").fluentPut("data", result).toJSONString();
    }

    private static String failure(String reason) {
        return new JSONObject().fluentPut("code", 0).fluentPut("msg", reason).toJSONString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
