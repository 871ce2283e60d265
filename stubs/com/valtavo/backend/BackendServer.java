/*
 * Stand-in for the VPN backend (com.valtavo.api.AppServerSpecs) and the geolocation service
 * (ip-api.com style), which are not reachable: a small HTTP server on 127.0.0.1. It answers the
 * server list without parameters (URLs pointing back at itself, ad counters), the server list with
 * parameters (that user's level, server pool, SKUs, texts, payment URL, stealth flag), the
 * registration, the payment post and the geolocation call. Answers are computed from the request,
 * the data files beside this class (settings.json, texts.json, servers.csv, geo.csv) and its state
 * (users.json, payments.json in the state folder). A user is free until registered and bought only
 * after a payment post.
 *
 * Paths: POST /servers (both server lists), POST /register, POST /payment, GET /json.
 * Start: java com.valtavo.backend.BackendServer [port, default 8080] [state folder, default
 * backend-state]; tests: new BackendServer(folder or null).start(0) returns the port, stop() ends it.
 */
package com.valtavo.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.meltenor.vpn.Constants;
import com.meltenor.vpn.utils.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BackendServer {

    private static final int REG_OK = -1;

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final File stateDir;
    private final JsonObject settings;
    private final JsonObject texts;
    private final List<String[]> servers;
    private final List<String[]> geo;
    private List<User> users = new ArrayList<>();
    private List<Payment> payments = new ArrayList<>();
    private HttpServer server;

    static class User {
        long id;
        String email;
        String password;
        String nicename;
    }

    static class Payment {
        String orderId;
        String productId;
        String username;
        String email;
    }

    /**
     * @param stateDir folder of users.json and payments.json, read at once and written on every
     *                 change; null keeps the state in memory only
     */
    public BackendServer(File stateDir) throws IOException {
        this.stateDir = stateDir;
        settings = JsonParser.parseString(readResource("settings.json")).getAsJsonObject();
        texts = JsonParser.parseString(readResource("texts.json")).getAsJsonObject();
        servers = readCsv("servers.csv");
        geo = readCsv("geo.csv");
        if (stateDir != null) {
            if (!stateDir.isDirectory() && !stateDir.mkdirs())
                throw new IOException("cannot create " + stateDir);
            List<User> savedUsers = readState("users.json", new TypeToken<List<User>>() {
            }.getType());
            if (savedUsers != null)
                users = savedUsers;
            List<Payment> savedPayments = readState("payments.json", new TypeToken<List<Payment>>() {
            }.getType());
            if (savedPayments != null)
                payments = savedPayments;
        }
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (RuntimeException e) {
                    log("error: " + e);
                    send(exchange, 500, error("internal error: " + e.getMessage()));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        log("listening on http://127.0.0.1:" + server.getAddress().getPort());
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File state = new File(args.length > 1 ? args[1] : "backend-state");
        int actual = new BackendServer(state).start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + actual + ", state in " + state.getAbsolutePath());
        System.out.println("App settings: -Dbackend.servers.url=http://127.0.0.1:" + actual + "/servers"
                + " -Dbackend.geolocation.url=http://127.0.0.1:" + actual + "/json");
    }

    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        log(method + " " + path);
        if (method.equals("GET") && matches(path, "/json")) {
            send(exchange, 200, geolocation(exchange));
            return;
        }
        if (!matches(path, "/servers") && !matches(path, "/register") && !matches(path, "/payment")) {
            send(exchange, 404, error("no such path: " + path));
            return;
        }
        if (!method.equals("POST")) {
            send(exchange, 405, error("method not allowed"));
            return;
        }
        Map<String, String> form = readForm(exchange);
        if (matches(path, "/servers")) {
            if (form.containsKey("vpnusername"))
                send(exchange, 200, serversWithParameters(exchange, form));
            else
                send(exchange, 200, commonPart(exchange));
        } else if (matches(path, "/register")) {
            if (!clientAuthorized(exchange)) {
                send(exchange, 401, error("wrong client credentials"));
                return;
            }
            send(exchange, 200, registration(form));
        } else {
            payment(exchange, form);
        }
    }

    private static boolean matches(String path, String base) {
        return path.equals(base) || path.startsWith(base + "/");
    }

    // ---- server lists ----

    /** What every server list holds: the URLs of this server and the ad counters. */
    private Map<String, Object> commonPart(HttpExchange exchange) {
        String base = baseUrl(exchange);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ip", callerAddress(exchange));
        answer.put("url_view", base + "/view");
        answer.put("url_apiwp", base + "/wp-json/users");
        answer.put("url_apiwc", base + "/wc-api/v3");
        answer.put("url_redir", base + "/redirect");
        answer.put("url_task", base + "/task");
        answer.put("url_apiac", base + "/register");
        answer.put("url_apibc", base + "/payment");
        answer.put("ad0", settings.get("ad_after_count_click").getAsInt());
        answer.put("ad1", settings.get("ad_interval_count_click").getAsInt());
        answer.put("ad2", settings.get("ad_delay_ms").getAsInt());
        answer.put("ad4", settings.get("reconnect_delay_ms").getAsInt());
        answer.put("dbg", settings.get("debug").getAsInt());
        return answer;
    }

    private Map<String, Object> serversWithParameters(HttpExchange exchange, Map<String, String> form) {
        User user = findByUsername(form.get("vpnusername"));
        int level = Constants.LEVEL_FREE;
        if (user != null && Constants.VPNKEYWORD.equals(form.get("vpnkeyword")))
            level = isBought(user) ? Constants.LEVEL_BOUGHT : Constants.LEVEL_REGISTRATION;

        List<Map<String, Object>> pool = new ArrayList<>();
        for (String[] row : servers) {
            if (Integer.parseInt(row[5]) > level)
                continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", row[0]);
            item.put("ip", row[1]);
            item.put("country", row[2]);
            item.put("city", row[3]);
            item.put("region", Integer.parseInt(row[4]));
            pool.add(item);
        }
        JsonObject text = texts(form.get("vpnlang"), level);

        Map<String, Object> answer = commonPart(exchange);
        answer.put("level", level);
        answer.put("vpn_pool", pool);
        answer.put("sku", settings.get("skus"));
        answer.put("status_message", text.get("status_message").getAsString());
        answer.put("btn_pay", text.get("btn_pay").getAsString());
        answer.put("info_message", text.get("info_message").getAsString());
        answer.put("ad3", settings.get("stealth_by_level").getAsJsonArray().get(level).getAsInt());
        log("level " + level + " for " + form.get("vpnusername") + ", " + pool.size() + " servers");
        return answer;
    }

    /** The texts of the level in the asked language, English when that language has none. */
    private JsonObject texts(String language, int level) {
        JsonObject byLevel = language != null && texts.has(language)
                ? texts.getAsJsonObject(language) : texts.getAsJsonObject("en");
        return byLevel.getAsJsonObject(String.valueOf(level));
    }

    // ---- registration ----

    private boolean clientAuthorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.trim().startsWith("Basic "))
            return false;
        try {
            String credentials = new String(Base64.getDecoder().decode(header.trim().substring(6)), StandardCharsets.UTF_8);
            return credentials.equals(settings.get("client_login").getAsString() + ":"
                    + settings.get("client_password").getAsString());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private Map<String, Object> registration(Map<String, String> form) throws IOException {
        String email = form.get("user_email");
        String password = form.get("user_password");
        int error = REG_OK;
        if (isEmpty(email))
            error = Constants.REG_RESPONSE_ERROR_EMAIL_ABSENT;
        else if (!EMAIL.matcher(email).matches())
            error = Constants.REG_RESPONSE_ERROR_INVALID_EMAIL;
        else if (isEmpty(password))
            error = Constants.REG_RESPONSE_ERROR_PASSWORD_ABSENT;
        else if (password.length() < settings.get("min_password_length").getAsInt())
            error = Constants.REG_RESPONSE_ERROR_MIN_COUNT_PASSWORD;
        else if (isEmpty(form.get("user_platform")))
            error = Constants.REG_RESPONSE_ERROR_OS_ABSENT;
        else if (isEmpty(form.get("user_device")))
            error = Constants.REG_RESPONSE_ERROR_DEVICE_ABSENT;

        User user = error == REG_OK ? findByEmail(email) : null;
        if (user != null && !user.password.equals(password)) {
            error = Constants.REG_RESPONSE_ERROR_FORGOT_PASSWORD;
        } else if (error == REG_OK && user == null) {
            user = new User();
            user.id = users.isEmpty() ? 1 : users.get(users.size() - 1).id + 1;
            user.email = email;
            user.password = password;
            user.nicename = email.substring(0, email.indexOf('@'));
            users.add(user);
            writeState("users.json", users);
            log("registered " + email + " as " + Utils.getUserName(email));
        }

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", error);
        if (error == REG_OK) {
            answer.put("ID", user.id);
            answer.put("user_nicename", user.nicename);
            answer.put("user_email", user.email);
            answer.put("user_pass", user.password);
        } else {
            log("registration of " + email + " refused, error " + error);
        }
        return answer;
    }

    // ---- payment ----

    private void payment(HttpExchange exchange, Map<String, String> form) throws IOException {
        User user = findByUsername(form.get("vpnusername"));
        // The app sends the user's e-mail as vpnkeyword and the store's purchase JSON as paystatus.
        if (user == null || !user.email.equals(form.get("vpnkeyword"))) {
            send(exchange, 403, error("unknown user"));
            return;
        }
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(form.get("paystatus")).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, error("paystatus is not a purchase"));
            return;
        }
        String orderId = purchase.has("orderId") ? purchase.get("orderId").getAsString() : "";
        String productId = purchase.has("productId") ? purchase.get("productId").getAsString() : "";
        int state = purchase.has("purchaseState") ? purchase.get("purchaseState").getAsInt() : -1;
        if (orderId.isEmpty() || state != 0 || !settings.getAsJsonArray("skus").contains(new JsonPrimitive(productId))) {
            send(exchange, 400, error("not a completed purchase of a known product"));
            return;
        }
        if (findPayment(orderId) == null) {
            Payment payment = new Payment();
            payment.orderId = orderId;
            payment.productId = productId;
            payment.username = form.get("vpnusername");
            payment.email = user.email;
            payments.add(payment);
            writeState("payments.json", payments);
            log("payment " + orderId + " for " + productId + " by " + user.email);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("orderId", orderId);
        answer.put("level", Constants.LEVEL_BOUGHT);
        send(exchange, 200, answer);
    }

    // ---- geolocation ----

    private Map<String, Object> geolocation(HttpExchange exchange) {
        String address = callerAddress(exchange);
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String[] row : geo) {
            if (inBlock(exchange.getRemoteAddress().getAddress(), row[0])) {
                answer.put("status", "success");
                answer.put("country", row[1]);
                answer.put("city", row[2]);
                answer.put("query", address);
                return answer;
            }
        }
        answer.put("status", "fail");
        answer.put("message", "address not in the table");
        answer.put("query", address);
        return answer;
    }

    private static boolean inBlock(InetAddress address, String cidr) {
        try {
            String[] parts = cidr.split("/");
            byte[] block = InetAddress.getByName(parts[0]).getAddress();
            byte[] bytes = address.getAddress();
            if (block.length != bytes.length)
                return false;
            int bits = Integer.parseInt(parts[1]);
            for (int i = 0; i < bits; i++) {
                int mask = 0x80 >> (i % 8);
                if ((block[i / 8] & mask) != (bytes[i / 8] & mask))
                    return false;
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    // ---- users ----

    private User findByEmail(String email) {
        for (User user : users) {
            if (user.email.equalsIgnoreCase(email))
                return user;
        }
        return null;
    }

    private User findByUsername(String username) {
        if (username == null)
            return null;
        for (User user : users) {
            if (Utils.getUserName(user.email).equals(username))
                return user;
        }
        return null;
    }

    private boolean isBought(User user) {
        for (Payment payment : payments) {
            if (payment.email.equals(user.email))
                return true;
        }
        return false;
    }

    private Payment findPayment(String orderId) {
        for (Payment payment : payments) {
            if (payment.orderId.equals(orderId))
                return payment;
        }
        return null;
    }

    // ---- requests, answers, files ----

    private static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null)
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        return "http://" + host;
    }

    private static String callerAddress(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int at = pair.indexOf('=');
            String name = URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8");
            String value = at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8");
            form.put(name, value);
        }
        return form;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "fail");
        answer.put("message", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int code, Object answer) throws IOException {
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        log("answered " + code);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            bytes.write(buffer, 0, count);
        return bytes.toByteArray();
    }

    private static String readResource(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException(name + " is not on the class path beside BackendServer");
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** The rows of a CSV data file without its # comment lines. */
    private static List<String[]> readCsv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new StringReader(readResource(name)));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            String[] row = line.split(",");
            for (int i = 0; i < row.length; i++)
                row[i] = row[i].trim();
            rows.add(row);
        }
        return rows;
    }

    private <T> T readState(String name, java.lang.reflect.Type type) throws IOException {
        File file = new File(stateDir, name);
        if (!file.isFile())
            return null;
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            return GSON.fromJson(reader, type);
        } finally {
            reader.close();
        }
    }

    private void writeState(String name, Object state) throws IOException {
        if (stateDir == null)
            return;
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(stateDir, name)), StandardCharsets.UTF_8);
        try {
            GSON.toJson(state, writer);
        } finally {
            writer.close();
        }
    }

    private static void log(String message) {
        System.out.println("[backend] " + message);
    }
}
