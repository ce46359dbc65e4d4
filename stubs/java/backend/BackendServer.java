// Replacement of the app's backend for local runs and tests: a small HTTP server on loopback that
// holds its data in memory, seeded from the class-path resource /backend/seed.json, and answers the
// endpoints the app calls with the envelope {status, message, data}.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<Integer> ORDER_STATES = new HashSet<>(java.util.Arrays.asList(10, 20, 30, 40, 60, 70, 80));
    private static final Set<String> TEXT_KEYS = new HashSet<>(java.util.Arrays.asList("name", "unit", "description", "img", "memo"));

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The in-memory data (merchant, orders, foods, ladders, ...); tests may read or change it. */
    public final JsonObject data;

    /** A reply that ends a request early: HTTP code = envelope status. */
    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private BackendServer(HttpServer server) throws IOException {
        this.server = server;
        String text;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IOException("class-path resource /backend/seed.json not found");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Seed placeholders: {base} = this server's URL, {today}, {today-N}, {today+N} = dates.
        Matcher m = Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(text.replace("{base}", getUrl()));
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
            m.appendReplacement(sb, LocalDate.now().plusDays(days).toString());
        }
        m.appendTail(sb);
        data = new JsonParser().parse(sb.toString()).getAsJsonObject();
        // Files the seed points at (logo, food pictures, the APK) are made here.
        Matcher f = Pattern.compile("/merchant/static/([\\w.-]+)").matcher(sb);
        while (f.find()) files.put(f.group(1), f.group(1).endsWith(".apk") ? apk(f.group(1)) : png(f.group(1).hashCode()));
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        BackendServer backend = new BackendServer(http);
        http.createContext("/", backend::handle);
        http.setExecutor(backend.executor);
        http.start();
        return backend;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.parseInt(args[0]));
        System.out.println("Backend replacement listening on " + backend.getUrl());
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, byte[]> parts = new HashMap<>();
            JsonObject json = null;
            if (ctype.toLowerCase().startsWith("multipart/")) parseMultipart(body, ctype, p, parts);
            else if (ctype.toLowerCase().contains("json")) json = parseJson(new String(body, StandardCharsets.UTF_8));
            else parseForm(new String(body, StandardCharsets.UTF_8), p);

            if (method.equals("GET") && path.startsWith("/merchant/static/")) {
                byte[] file = files.get(path.substring("/merchant/static/".length()));
                if (file == null) throw new Fail(404, "文件不存在");
                out = file;
                type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                boolean open = path.equals("/upgrade/2") || path.equals("/merchant/token") || path.equals("/merchant/hf/m/upload/uploadfile");
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (!open && (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7)))) throw new Fail(401, "请先登录");
                JsonElement result;
                synchronized (this) {
                    result = route(method, path, p, json, parts);
                }
                out = envelope(200, "success", result);
            }
        } catch (Fail e) {
            code = e.code;
            out = envelope(e.code, e.getMessage(), e.code == 404 ? new JsonArray() : null);
        } catch (RuntimeException e) {
            code = 500;
            out = envelope(500, "服务器错误: " + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private byte[] envelope(int status, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", result);
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject parseJson(String text) {
        try {
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(422, "JSON格式错误");
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Minimal multipart/form-data: text parts go to p, file parts (with a filename) to parts under "name/filename". */
    private static void parseMultipart(byte[] body, String ctype, Map<String, String> p, Map<String, byte[]> parts) {
        String boundary = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte keeps offsets
        for (String part : all.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) parts.put(name.group(1) + "/" + file.group(1), bytes);
            else p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JsonElement route(String method, String path, Map<String, String> p, JsonObject json, Map<String, byte[]> parts) {
        String[] seg = path.split("/");
        String id = seg.length > 3 && seg[1].equals("merchant") ? seg[seg.length - 1] : null;
        switch (method + " " + path) {
            case "POST /upgrade/2": return version();
            case "PUT /merchant/token": return login(p);
            case "POST /merchant/merchant": return merchant();
            case "PUT /merchant/merchant": return updateMerchant(p);
            case "PUT /merchant/config": return updateConfig(p);
            case "POST /merchant/shoptypes": return data.get("shoptypes");
            case "POST /merchant/busitypes": return data.get("busitypes");
            case "POST /merchant/orders": return orders(p);
            case "POST /merchant/foods": return foods(p);
            case "PUT /merchant/foods": return saveFood(null, p);
            case "POST /merchant/food_types": return page(list("food_types", o -> i(o, "is_delete") == 0), p);
            case "PUT /merchant/food_types": return createFoodType(p);
            case "POST /merchant/ladders/agent": return page(list("ladders", o -> s(o, "owner").equals("agent")
                    && i(o, "is_delete") == 0 && String.valueOf(i(o, "is_join")).equals(p.getOrDefault("is_join", "0"))), p);
            case "POST /merchant/ladders/merchant": return page(list("ladders", o -> s(o, "owner").equals("merchant")
                    && i(o, "is_delete") == 0 && (!p.containsKey("state") || String.valueOf(i(o, "state")).equals(p.get("state")))), p);
            case "POST /merchant/ladders": return createLadder(json);
            case "GET /merchant/accounts": return data.get("account");
            case "POST /merchant/bills": return bills(p);
            case "GET /merchant/hf/m/shop/todayordercount": return statistics(p);
            case "PUT /merchant/push": return push(p);
            case "POST /merchant/hf/m/upload/uploadfile": return upload(parts);
            case "PUT /merchant/hf/m/carrier/updateimg": return updateImg(p);
        }
        if (id != null && path.equals("/merchant/orders/" + id) && method.equals("PUT")) return updateOrder(id, p);
        if (id != null && path.equals("/merchant/foods/" + id) && method.equals("PUT")) return saveFood(id, p);
        if (id != null && path.equals("/merchant/food_types/" + id) && method.equals("PUT")) return renameFoodType(id, p);
        if (id != null && path.equals("/merchant/food_types/" + id) && method.equals("DELETE")) return deleteFoodType(id);
        if (id != null && path.equals("/merchant/ladders/" + id) && method.equals("PUT")) return json != null ? editLadder(id, json) : joinLadder(id);
        if (path.matches("/upgrade/2|/merchant/(token|merchant|config|shoptypes|busitypes|orders(/\\d+)?|foods(/\\d+)?|food_types(/-?\\d+)?"
                + "|ladders(/agent|/merchant|/\\d+)?|accounts|bills|push|hf/m/shop/todayordercount|hf/m/upload/uploadfile|hf/m/carrier/updateimg)"))
            throw new Fail(405, "不支持的请求方法: " + method + " " + path);
        throw new Fail(404, "接口不存在: " + method + " " + path);
    }

    private JsonElement version() {
        return data.get("version");
    }

    private JsonElement login(Map<String, String> p) {
        JsonObject login = data.getAsJsonObject("login");
        if (!p.getOrDefault("username", "").trim().equals(s(login, "mobile")) || !p.getOrDefault("password", "").trim().equals(s(login, "password")))
            throw new Fail(422, "手机号或密码错误");
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.add(token.toString());
        JsonObject o = new JsonObject();
        o.addProperty("token", token.toString());
        return o;
    }

    private JsonObject merchant() {
        return data.getAsJsonObject("merchant");
    }

    private JsonElement updateMerchant(Map<String, String> p) {
        JsonObject m = merchant();
        if (p.containsKey("name") && p.get("name").trim().isEmpty() || p.containsKey("mobile") && p.get("mobile").trim().isEmpty())
            throw new Fail(422, "名称和电话不能为空");
        if (p.containsKey("type_id"))
            m.addProperty("type_id_text", s(find(data.getAsJsonArray("shoptypes"), "shoptypeId", p.get("type_id"), "店铺类型不存在", 422), "shopname"));
        if (p.containsKey("busitype_id"))
            m.addProperty("busitype_text", s(find(data.getAsJsonArray("busitypes"), "busitypeId", p.get("busitype_id"), "经营类型不存在", 422), "businame"));
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            if (!k.equals("id") && !k.equals("config") && !k.equals("agent_id") && !k.equals("manager_id") && m.has(k)) set(m, k, e.getValue());
        }
        return m;
    }

    private JsonElement updateConfig(Map<String, String> p) {
        JsonObject c = merchant().getAsJsonObject("config");
        for (Map.Entry<String, String> e : p.entrySet())
            if (!e.getKey().equals("merchant_id") && c.has(e.getKey())) set(c, e.getKey(), e.getValue());
        return c;
    }

    private JsonElement orders(Map<String, String> p) {
        Set<String> states = new HashSet<>();
        for (String st : p.getOrDefault("state", "").split(",")) if (!st.trim().isEmpty()) states.add(st.trim());
        List<JsonObject> l = list("orders", o -> states.isEmpty() || states.contains(String.valueOf(i(o, "state"))));
        l.sort(Comparator.comparing((JsonObject o) -> s(o, "created_at")).reversed());
        return page(l, p);
    }

    private JsonElement updateOrder(String id, Map<String, String> p) {
        JsonObject o = find(data.getAsJsonArray("orders"), "id", id, "订单不存在");
        int to = num(p.getOrDefault("state", p.getOrDefault("orderstate", "")), "state");
        int from = i(o, "state");
        if (!ORDER_STATES.contains(to)) throw new Fail(422, "订单状态无效");
        if (from == 60 || from == 70 || from == 80) throw new Fail(422, "订单已结束");
        if (to <= from) throw new Fail(422, "订单状态不能回退");
        o.addProperty("state", to);
        return o;
    }

    private JsonElement foods(Map<String, String> p) {
        String name = p.getOrDefault("name", "").replace(" ", "");
        return page(list("foods", o -> s(o, "name").replace(" ", "").contains(name)), p);
    }

    /** Adds a food (id null) or edits one; numbers arrive as form strings and are kept as integers. */
    private JsonElement saveFood(String id, Map<String, String> p) {
        JsonArray foods = data.getAsJsonArray("foods");
        JsonObject f = id == null ? new JsonObject() : find(foods, "id", id, "菜品不存在");
        if (id == null && p.getOrDefault("name", "").trim().isEmpty()) throw new Fail(422, "菜品名称不能为空");
        if (p.containsKey("name") && p.get("name").trim().isEmpty()) throw new Fail(422, "菜品名称不能为空");
        if (p.containsKey("type_id")) find(data.getAsJsonArray("food_types"), "id", p.get("type_id"), "菜品分类不存在", 422);
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            if (k.equals("id") || k.equals("shopid") || k.equals("merchant_id")) continue;
            if (!TEXT_KEYS.contains(k) && v.matches("-?\\d+(\\.\\d+)?")) f.addProperty(k, Math.round(Double.parseDouble(v)));
            else f.addProperty(k, v);
        }
        if (id == null) {
            f.addProperty("id", nextId(foods));
            f.addProperty("merchant_id", i(merchant(), "id"));
            if (!f.has("state")) f.addProperty("state", 0);
            if (!f.has("price")) f.addProperty("price", 0);
            foods.add(f);
        }
        return f;
    }

    private JsonElement createFoodType(Map<String, String> p) {
        JsonArray types = data.getAsJsonArray("food_types");
        String name = p.getOrDefault("name", "").trim();
        if (name.isEmpty()) throw new Fail(422, "分类名称不能为空");
        // The app sends the typed number as "id": it becomes the id when free, else the next id is given.
        String num = p.getOrDefault("id", "").trim();
        int id = nextId(types);
        if (num.matches("\\d{1,9}") && Integer.parseInt(num) > 0) {
            for (JsonElement e : types)
                if (i(e.getAsJsonObject(), "id") == Integer.parseInt(num)) throw new Fail(422, "分类编号已存在");
            id = Integer.parseInt(num);
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("merchant_id", i(merchant(), "id"));
        t.addProperty("name", name);
        t.addProperty("img", p.getOrDefault("img", ""));
        t.addProperty("sort", types.size() + 1);
        t.addProperty("is_delete", 0);
        types.add(t);
        return t;
    }

    private JsonObject liveFoodType(String id) {
        JsonObject t = find(data.getAsJsonArray("food_types"), "id", id, "分类不存在");
        if (i(t, "is_delete") != 0) throw new Fail(404, "分类不存在");
        return t;
    }

    private JsonElement renameFoodType(String id, Map<String, String> p) {
        JsonObject t = liveFoodType(id);
        if (p.getOrDefault("name", "").trim().isEmpty()) throw new Fail(422, "分类名称不能为空");
        t.addProperty("name", p.get("name").trim());
        return t;
    }

    private JsonElement deleteFoodType(String id) {
        JsonObject t = liveFoodType(id);
        t.addProperty("is_delete", 1);
        return t;
    }

    private JsonElement createLadder(JsonObject json) {
        if (json == null) throw new Fail(422, "请求格式错误");
        JsonObject l = new JsonObject();
        l.addProperty("id", nextId(data.getAsJsonArray("ladders")));
        l.addProperty("owner", "merchant");
        l.addProperty("merchant_id", i(merchant(), "id"));
        l.addProperty("join_started_at", "0000-00-00 00:00:00");
        l.addProperty("join_finished_at", "0000-00-00 00:00:00");
        l.addProperty("is_delete", 0);
        fillLadder(l, json);
        data.getAsJsonArray("ladders").add(l);
        return l;
    }

    private JsonElement editLadder(String id, JsonObject json) {
        JsonObject l = find(data.getAsJsonArray("ladders"), "id", id, "活动不存在");
        if (s(l, "owner").equals("agent") && i(l, "is_join") != 1) throw new Fail(422, "尚未报名该活动");
        if (i(l, "approved_state") == 1) throw new Fail(422, "已审核通过的活动不能修改");
        fillLadder(l, json);
        return l;
    }

    /** Takes name, content, dates (yyyy-MM-dd) and 1-3 configs (amounts in cents as strings); back to review. */
    private void fillLadder(JsonObject l, JsonObject json) {
        String name = json.has("name") && !json.get("name").isJsonNull() ? json.get("name").getAsString().trim() : "";
        if (name.isEmpty()) throw new Fail(422, "活动名称不能为空");
        String start = ladderTime(json, "started_at", " 00:00:00"), end = ladderTime(json, "finished_at", " 23:59:59");
        if (end.compareTo(start) < 0) throw new Fail(422, "结束时间不能早于开始时间");
        JsonArray in = json.has("configs") && json.get("configs").isJsonArray() ? json.getAsJsonArray("configs") : new JsonArray();
        if (in.size() < 1 || in.size() > 3) throw new Fail(422, "请设置1到3档满减");
        List<JsonObject> configs = new ArrayList<>();
        for (JsonElement e : in) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            int min = num(c.has("amount_min") ? c.get("amount_min").getAsString() : "", "amount_min");
            int discount = num(c.has("amount_discount") ? c.get("amount_discount").getAsString() : "", "amount_discount");
            if (min <= 0 || discount <= 0 || discount >= min) throw new Fail(422, "满减金额无效");
            o.addProperty("amount_min", min);
            o.addProperty("amount_discount", discount);
            o.addProperty("title", c.has("title") ? c.get("title").getAsString() : "");
            configs.add(o);
        }
        configs.sort(Comparator.comparingInt(o -> i(o, "amount_min")));
        JsonArray out = new JsonArray();
        configs.forEach(out::add);
        l.addProperty("name", name);
        l.addProperty("content", json.has("content") && !json.get("content").isJsonNull() ? json.get("content").getAsString() : "");
        l.addProperty("started_at", start);
        l.addProperty("finished_at", end);
        l.add("configs", out);
        l.addProperty("approved_state", 0);
        l.addProperty("approved_remark", "");
        l.addProperty("state", ladderState(l));
    }

    private static String ladderTime(JsonObject json, String key, String clock) {
        String v = json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString().trim() : "";
        if (v.length() == 10) v += clock;
        try {
            LocalDateTime.parse(v, TIME);
        } catch (RuntimeException e) {
            throw new Fail(422, "活动时间无效");
        }
        return v;
    }

    /** 0 before started_at, 1 while running, 2 after finished_at. */
    private static int ladderState(JsonObject l) {
        String now = LocalDateTime.now().format(TIME);
        return now.compareTo(s(l, "started_at")) < 0 ? 0 : now.compareTo(s(l, "finished_at")) <= 0 ? 1 : 2;
    }

    private JsonElement joinLadder(String id) {
        JsonObject l = find(data.getAsJsonArray("ladders"), "id", id, "活动不存在");
        if (!s(l, "owner").equals("agent")) throw new Fail(422, "只能报名平台活动");
        if (i(l, "is_join") == 1) throw new Fail(422, "已报名该活动");
        l.addProperty("is_join", 1);
        l.addProperty("approved_state", 0);
        l.addProperty("approved_remark", "");
        return l;
    }

    private JsonElement bills(Map<String, String> p) {
        List<JsonObject> l;
        if (p.containsKey("date")) {
            // The account screen sends today's date and shows the bill stated for the day before.
            String day;
            try {
                day = LocalDate.parse(p.get("date").trim().substring(0, Math.min(10, p.get("date").trim().length()))).minusDays(1).toString();
            } catch (RuntimeException e) {
                throw new Fail(422, "日期无效");
            }
            l = list("bills", o -> s(o, "stated_date").equals(day));
            if (l.isEmpty()) throw new Fail(404, "暂无账单");
            JsonArray a = new JsonArray();
            l.forEach(a::add);
            return a;
        }
        l = list("bills", o -> true);
        l.sort(Comparator.comparing((JsonObject o) -> s(o, "stated_date")).reversed());
        return page(l, p);
    }

    /** Orders placed in [start, end] (default: today): count, amount in yuan, and users whose first order falls in it. */
    private JsonElement statistics(Map<String, String> p) {
        String today = LocalDate.now().toString();
        String start = rangeTime(p.getOrDefault("start", today), " 00:00:00");
        String end = rangeTime(p.getOrDefault("end", p.containsKey("start") ? p.get("start").trim().substring(0, Math.min(10, p.get("start").trim().length())) : today), " 23:59:59");
        Map<String, String> firstOrder = new HashMap<>();
        for (JsonObject o : list("orders", o -> true))
            firstOrder.merge(s(o, "user_mobile"), s(o, "created_at"), (a, b) -> a.compareTo(b) <= 0 ? a : b);
        long amount = 0;
        int count = 0;
        Set<String> users = new HashSet<>();
        for (JsonObject o : list("orders", o -> s(o, "created_at").compareTo(start) >= 0 && s(o, "created_at").compareTo(end) <= 0)) {
            count++;
            amount += i(o, "amount");
            String first = firstOrder.get(s(o, "user_mobile"));
            if (first.compareTo(start) >= 0 && first.compareTo(end) <= 0) users.add(s(o, "user_mobile"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("orderCount", count);
        r.addProperty("amount", String.format("%d.%02d", amount / 100, amount % 100));
        r.addProperty("adduser", users.size());
        return r;
    }

    /** Accepts "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" and the statistics screen's picks, e.g. "2026-3-5 9:05". */
    private static String rangeTime(String v, String clock) {
        v = v.trim();
        if (v.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) v += clock;
        try {
            return LocalDateTime.parse(v, DateTimeFormatter.ofPattern("yyyy-M-d H:mm[:ss]")).format(TIME);
        } catch (RuntimeException e) {
            throw new Fail(422, "时间格式应为 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss");
        }
    }

    private JsonElement push(Map<String, String> p) {
        if (!p.containsKey("push_id")) throw new Fail(422, "缺少push_id");
        merchant().addProperty("push_id", p.get("push_id"));
        return null;
    }

    private JsonElement upload(Map<String, byte[]> parts) {
        for (Map.Entry<String, byte[]> e : parts.entrySet()) {
            if (!e.getKey().startsWith("file/")) continue;
            String name = e.getKey().substring(5).replaceAll("[^\\w.-]", "_");
            if (name.isEmpty() || name.startsWith(".") || files.containsKey(name)) name = System.nanoTime() + "_" + name;
            files.put(name, e.getValue());
            JsonObject o = new JsonObject();
            o.addProperty("path", "/" + name);
            return o;
        }
        throw new Fail(422, "缺少文件");
    }

    private JsonElement updateImg(Map<String, String> p) {
        String img = p.getOrDefault("img", "").trim();
        if (img.isEmpty()) throw new Fail(422, "缺少图片");
        if (!img.startsWith("http")) {
            if (!img.startsWith("/")) img = "/" + img;
            if (!files.containsKey(img.substring(1))) throw new Fail(422, "图片不存在，请先上传");
            img = getUrl() + "/merchant/static" + img;
        }
        merchant().addProperty("logo", img);
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private JsonElement page(List<JsonObject> l, Map<String, String> p) {
        int page = num(p.getOrDefault("page", "1"), "page"), per = num(p.getOrDefault("per", "10"), "per");
        if (page < 1 || per < 1 || (long) (page - 1) * per >= l.size()) throw new Fail(404, "没有更多数据");
        JsonArray a = new JsonArray();
        l.subList((page - 1) * per, Math.min(l.size(), page * per)).forEach(a::add);
        return a;
    }

    private List<JsonObject> list(String key, java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (key.equals("ladders")) o.addProperty("state", ladderState(o));
            if (keep.test(o)) l.add(o);
        }
        return l;
    }

    private static JsonObject find(JsonArray a, String key, String value, String missing) {
        return find(a, key, value, missing, 404);
    }

    private static JsonObject find(JsonArray a, String key, String value, String missing, int code) {
        for (JsonElement e : a)
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value.trim())) return e.getAsJsonObject();
        throw new Fail(code, missing);
    }

    private static int nextId(JsonArray a) {
        int max = 0;
        for (JsonElement e : a) max = Math.max(max, i(e.getAsJsonObject(), "id"));
        return max + 1;
    }

    /** Stores a form value keeping the stored type: numbers as integers ("2500.0" -> 2500), integer text stays integer text ("1550.0" -> "1550"). */
    private static void set(JsonObject o, String key, String value) {
        JsonElement old = o.get(key);
        if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()) o.addProperty(key, num(value, key));
        else if (old != null && old.isJsonPrimitive() && old.getAsString().matches("-?\\d+") && value.trim().matches("-?\\d+\\.\\d+"))
            o.addProperty(key, String.valueOf(Math.round(Double.parseDouble(value.trim()))));
        else o.add(key, new JsonPrimitive(value));
    }

    private static int num(String v, String key) {
        try {
            return (int) Math.round(Double.parseDouble(v.trim()));
        } catch (RuntimeException e) {
            throw new Fail(422, key + " 应为数字");
        }
    }

    private static int i(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A 64x64 PNG of one solid colour. */
    private static byte[] png(int seed) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x808080 | (seed & 0x7f7f7f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A small zip standing in for the offered APK (it carries no signature). */
    private static byte[] apk(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Placeholder package " + name + " served by the local backend replacement.\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
