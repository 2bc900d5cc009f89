// Stand-in for the app's backend, its STS token service and its OSS bucket: one small HTTP server
// (JDK only, state in memory) serving the API table, the STS token and a folder of generated tone songs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

public final class StubServer {

    /** checkConfig's "showad" and "showProduct"; null leaves that key out of the reply. */
    public volatile Integer showAd = 1;
    public volatile Integer showProduct = 1;
    /** The secret the step reward's check word is made with, the one the app has. */
    public static final String SALT = "SALT_PLACEHOLDER";

    private static final String BUCKET = "cgzq";
    private static final String[] FOLDERS = {"粤语", "经典", "国语", "女声", "男声"};
    private static final String[][] TITLES = {
            {"海港夜色", "茶楼钟声", "渡轮码头", "石板街灯"},
            {"老屋炊烟", "田埂稻香", "木窗竹影", "井边石凳"},
            {"清晨站台", "纸船小溪", "风筝草坪", "信箱邮票"},
            {"湖畔微光", "瓷杯花茶", "绣线丝巾", "晨雾花园"},
            {"原野篝火", "石桥流水", "松林雪径", "山顶风铃"},
    };
    private static final String[] ROBOT_WORDS1 = {"快乐的", "安静的", "勇敢的", "认真的", "温柔的", "机灵的"};
    private static final String[] ROBOT_WORDS2 = {"小鹿", "海鸥", "松鼠", "白云", "石头", "橘子"};
    private static final String PRACTICE = "练习";
    private static final String[] BATTLE_MODES = {"休闲对战", "排位赛"};
    private static final int MAX_LEVEL = 5;
    private static final long GOLD_INTERVAL_MS = 10 * 60 * 1000L;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path songs;
    private final Random random = new Random();
    private final AtomicInteger robotCount = new AtomicInteger();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> wechatCodes = new ConcurrentHashMap<>(); // code -> user_id
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();

    private static final class User {
        final String userId;
        String userName, headImg, lastReward = "0", wechatCode;
        int sex, energy = 100, maxEnergy = 100, balance, level;
        Long nextGoldTime;
        boolean redPacketGranted;
        Integer openMatchType; // type of the last match whose result is not posted yet
        final List<Answer> answers = new ArrayList<>();

        User(String userId) {
            this.userId = userId;
        }
    }

    private static final class Answer {
        final long time;
        final boolean right;
        final String mode;

        Answer(long time, boolean right, String mode) {
            this.time = time;
            this.right = right;
            this.mode = mode;
        }
    }

    private static final class Room {
        final String token;
        int status; // 0 = WAIT
        final Map<String, Integer> points = new LinkedHashMap<>(); // user_id -> cur_answer_point

        Room(String token) {
            this.token = token;
        }
    }

    private StubServer(int port) throws IOException {
        songs = makeSongs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try (Stream<Path> walk = Files.walk(songs)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public String checkUrl() {
        return "http://127.0.0.1:" + port() + "/appsystem/";
    }

    public String ossEndpoint() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("cgzq.base_url=" + s.baseUrl());
        System.out.println("cgzq.check_url=" + s.checkUrl());
        System.out.println("cgzq.oss_endpoint=" + s.ossEndpoint());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.equals("/" + BUCKET) || path.startsWith("/" + BUCKET + "/")) {
                oss(ex, path);
                return;
            }
            Map<String, String> p = params(ex);
            Object reply;
            try {
                reply = api(ex.getRequestMethod() + " " + path, p);
            } catch (IllegalArgumentException e) {
                reply = fail("参数错误");
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", json(fail("没有这个接口")));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(reply));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", json(fail(String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private Object api(String route, Map<String, String> p) {
        switch (route) {
            case "POST /api/account/login": return login(p);
            case "POST /api/account/getStepReward": return stepReward(p);
            case "GET /api/account/ossToken": return ossToken();
            case "GET /appsystem/checkConfig": return checkConfig();
            case "GET /api/user/info": return userInfo(p);
            case "POST /api/user/bind": return bind(p);
            case "POST /api/user/recvGold": return recvGold(p);
            case "GET /api/user/redPacket": return checkRedPacket(p);
            case "POST /api/user/redPacket": return getRedPacket(p);
            case "GET /api/user/ranking": return ranking();
            case "POST /api/battle/match": return match(p);
            case "POST /api/battle/result": return result(p);
            case "POST /api/question/answer": return answer(p);
            case "GET /api/analyse/statics": return statics(p);
            case "POST /api/room/create": return createRoom(p);
            case "POST /api/room/join": return joinRoom(p);
            case "GET /api/room/state": return roomState(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- account

    private Object login(Map<String, String> p) {
        String id = p.get("user_id");
        if (id == null || id.isEmpty()) {
            return fail("参数错误");
        }
        User u = users.computeIfAbsent(id, k -> {
            User n = new User(k);
            n.userName = p.getOrDefault("user_name", "");
            n.headImg = p.getOrDefault("head_img", "");
            n.sex = Integer.parseInt(p.getOrDefault("sex", "0"));
            n.nextGoldTime = System.currentTimeMillis();
            return n;
        });
        synchronized (u) {
            return ok().put("data", userJson(u)).map;
        }
    }

    private Object stepReward(Map<String, String> p) {
        User u = user(p.get("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        String addition = p.get("addition");
        int add = Integer.parseInt(addition);
        if (!sha256Hex(u.userId + addition + SALT).equals(p.get("abc"))) {
            return fail("校验失败");
        }
        synchronized (u) {
            u.balance += add;
            return ok().put("data", userJson(u)).map;
        }
    }

    private Object ossToken() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new Obj().put("StatusCode", 200)
                .put("AccessKeyId", "STS.stub")
                .put("AccessKeySecret", "stub")
                .put("SecurityToken", "stub")
                .put("Expiration", f.format(new Date(System.currentTimeMillis() + 3600_000L))).map;
    }

    private Object checkConfig() {
        Obj o = new Obj();
        Integer ad = showAd, product = showProduct;
        if (ad != null) {
            o.put("showad", ad);
        }
        if (product != null) {
            o.put("showProduct", product);
        }
        return o.map;
    }

    // ---------------------------------------------------------------- user

    private Object userInfo(Map<String, String> p) {
        User u = user(p.get("user_id"));
        if (u == null) {
            return fail("用户不存在");
        }
        synchronized (u) {
            return ok().put("data", userJson(u)).map;
        }
    }

    private Object bind(Map<String, String> p) {
        User u = user(p.get("user_id"));
        String code = p.get("code");
        if (u == null) {
            return fail("用户不存在");
        }
        if (code == null || code.isEmpty()) {
            return fail("参数错误");
        }
        synchronized (u) {
            String owner = wechatCodes.putIfAbsent(code, u.userId);
            if (owner != null && !owner.equals(u.userId)) {
                return fail("该微信已绑定其他账号");
            }
            if (u.wechatCode != null && !u.wechatCode.equals(code)) {
                wechatCodes.remove(u.wechatCode);
            }
            u.wechatCode = code;
            return ok().put("data", userJson(u)).map;
        }
    }

    private Object recvGold(Map<String, String> p) {
        User u = user(p.get("user_id"));
        if (u == null) {
            return fail("用户不存在");
        }
        synchronized (u) {
            long now = System.currentTimeMillis();
            if (u.nextGoldTime != null && u.nextGoldTime > now) {
                return fail("还没到领取时间");
            }
            int gold = rand(10, 50);
            u.balance += gold;
            u.nextGoldTime = now + GOLD_INTERVAL_MS;
            return ok().put("gold", gold).put("data", userJson(u)).map;
        }
    }

    private Object checkRedPacket(Map<String, String> p) {
        User u = user(p.get("user_id"));
        if (u == null) {
            return fail("用户不存在");
        }
        synchronized (u) {
            return ok().put("show", !u.redPacketGranted).map;
        }
    }

    private Object getRedPacket(Map<String, String> p) {
        User u = user(p.get("user_id"));
        if (u == null) {
            return fail("用户不存在");
        }
        synchronized (u) {
            if (u.redPacketGranted) {
                return fail("红包已领取");
            }
            int reward = rand(1, 10);
            u.redPacketGranted = true;
            u.balance += reward;
            return ok().put("reward", reward).put("data", userJson(u)).map;
        }
    }

    private Object ranking() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : users.values()) {
            synchronized (u) {
                list.add(userJson(u));
            }
        }
        list.sort((a, b) -> Integer.compare((Integer) b.get("balance"), (Integer) a.get("balance")));
        return ok().put("data", list).map;
    }

    // ---------------------------------------------------------------- battle and answers

    private Object match(Map<String, String> p) {
        User u = user(p.get("user_id"));
        int type = Integer.parseInt(p.get("type"));
        if (u == null) {
            return fail("用户不存在");
        }
        synchronized (u) {
            if (u.energy < 10) {
                return fail("体力不足");
            }
            u.energy -= 10;
            u.openMatchType = type;
            User robot = new User("robot-" + robotCount.incrementAndGet());
            robot.userName = ROBOT_WORDS1[random.nextInt(ROBOT_WORDS1.length)]
                    + ROBOT_WORDS2[random.nextInt(ROBOT_WORDS2.length)];
            robot.headImg = "";
            robot.sex = random.nextInt(2);
            robot.level = Math.max(0, Math.min(MAX_LEVEL, u.level + rand(-1, 1)));
            return ok().put("data", userJson(robot)).put("user", userJson(u)).map;
        }
    }

    private Object result(Map<String, String> p) {
        User u = user(p.get("user_id"));
        int type = Integer.parseInt(p.get("type"));
        boolean win = Integer.parseInt(p.get("result")) == 1;
        if (u == null) {
            return fail("用户不存在");
        }
        synchronized (u) {
            int reward = win ? 50 : 10;
            u.balance += reward;
            u.lastReward = String.valueOf(reward);
            if (type == 1) {
                u.level = win ? Math.min(MAX_LEVEL, u.level + 1) : Math.max(0, u.level - 1);
            }
            u.openMatchType = null;
            return ok().put("data", userJson(u)).map;
        }
    }

    private Object answer(Map<String, String> p) {
        User u = user(p.get("user_id"));
        boolean right = Integer.parseInt(p.get("ask")) == 1;
        if (u == null) {
            return fail("用户不存在");
        }
        synchronized (u) {
            if (u.energy <= 0) {
                return fail("体力不足");
            }
            u.energy -= 1;
            int reward = right ? 10 : 0;
            u.balance += reward;
            Integer t = u.openMatchType;
            String mode = t == null ? PRACTICE : BATTLE_MODES[t == 1 ? 1 : 0];
            u.answers.add(new Answer(System.currentTimeMillis(), right, mode));
            return ok().put("result", right ? 1 : 0).put("reward", reward).put("user", userJson(u)).map;
        }
    }

    private Object statics(Map<String, String> p) {
        User u = user(p.get("user_id"));
        if (u == null) {
            return fail("用户不存在");
        }
        Map<String, int[]> byMode = new LinkedHashMap<>(); // mode -> {count, right}
        byMode.put(PRACTICE, new int[2]);
        for (String m : BATTLE_MODES) {
            byMode.put(m, new int[2]);
        }
        int total;
        synchronized (u) {
            for (Answer a : u.answers) {
                int[] c = byMode.get(a.mode);
                c[0]++;
                if (a.right) {
                    c[1]++;
                }
            }
            total = u.answers.size();
        }
        List<Object> answers = new ArrayList<>(), rates = new ArrayList<>(), shares = new ArrayList<>();
        for (Map.Entry<String, int[]> e : byMode.entrySet()) {
            int count = e.getValue()[0], right = e.getValue()[1];
            if (count == 0) {
                continue;
            }
            answers.add(new Obj().put("category_name", e.getKey()).put("count", count).map);
            rates.add(new Obj().put("category_name", e.getKey()).put("rate", round2(right * 100.0 / count)).map);
            shares.add(new Obj().put("category_name", e.getKey()).put("percent", round2(count * 100.0 / total)).map);
        }
        return ok().put("answer_statics", answers).put("rate_statics", rates).put("category_statics", shares).map;
    }

    // ---------------------------------------------------------------- rooms

    private Object createRoom(Map<String, String> p) {
        User u = user(p.get("user_id"));
        if (u == null) {
            return fail("用户不存在");
        }
        Room room;
        do {
            room = new Room(String.valueOf(rand(100000, 999999)));
        } while (rooms.putIfAbsent(room.token, room) != null);
        synchronized (room) {
            room.points.put(u.userId, 0);
            return ok().put("token", room.token).put("data", roomJson(room)).map;
        }
    }

    private Object joinRoom(Map<String, String> p) {
        String token = p.get("token");
        Room room = token == null ? null : rooms.get(token);
        if (room == null) {
            return fail("房间不存在");
        }
        User u = user(p.get("user_id"));
        if (u == null) {
            return fail("用户不存在");
        }
        synchronized (room) {
            room.points.putIfAbsent(u.userId, 0);
            return ok().put("token", room.token).put("data", roomJson(room)).map;
        }
    }

    private Object roomState(Map<String, String> p) {
        String token = p.get("token");
        Room room = token == null ? null : rooms.get(token);
        if (room == null) {
            return fail("房间不存在");
        }
        synchronized (room) {
            return ok().put("data", roomJson(room)).map;
        }
    }

    private Map<String, Object> roomJson(Room room) {
        List<Object> players = new ArrayList<>();
        for (Map.Entry<String, Integer> e : room.points.entrySet()) {
            User u = users.get(e.getKey());
            synchronized (u) {
                players.add(new Obj().put("user_id", u.userId).put("nickName", u.userName)
                        .put("headImg", u.headImg).put("sex", u.sex).put("cur_answer_point", e.getValue()).map);
            }
        }
        return new Obj().put("battle", new Obj().put("token", room.token).put("status", room.status).map)
                .put("players", players).map;
    }

    // ---------------------------------------------------------------- helpers of the API

    private User user(String id) {
        return id == null ? null : users.get(id);
    }

    private static Map<String, Object> userJson(User u) {
        return new Obj().put("user_id", u.userId).put("user_name", u.userName).put("head_img", u.headImg)
                .put("sex", u.sex).put("energy", u.energy).put("max_energy", u.maxEnergy)
                .put("balance", u.balance).put("next_gold_time", u.nextGoldTime)
                .put("last_reward", u.lastReward).put("level", u.level).map;
    }

    private static Obj ok() {
        return new Obj().put("status", 0).put("msg", "ok");
    }

    private static Map<String, Object> fail(String msg) {
        return new Obj().put("status", 1).put("msg", msg).map;
    }

    private int rand(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String sha256Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)), false);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes, boolean upper) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(upper ? "%02X" : "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** Query string and, for form posts, the body; body values win. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- JSON writer

    /** A JSON object under construction (keys keep their order). */
    private static final class Obj {
        final Map<String, Object> map = new LinkedHashMap<>();

        Obj put(String k, Object v) {
            map.put(k, v);
            return this;
        }
    }

    private static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String) {
            writeString(sb, (String) v);
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else {
            writeString(sb, v.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    // ---------------------------------------------------------------- OSS bucket

    /** Path style: "/cgzq?prefix=.." lists, "/cgzq/<key>" gets. The Authorization signature is not checked. */
    private void oss(HttpExchange ex, String rawPath) throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase(Locale.ROOT);
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        String rawKey = rawPath.length() > BUCKET.length() + 2 ? rawPath.substring(BUCKET.length() + 2) : "";
        String method = ex.getRequestMethod();
        // Only GET is served: a HEAD, PUT or DELETE gets 405 here, whereas OSS answers HeadObject,
        // PutObject and DeleteObject on the same paths.
        if (rawKey.isEmpty() && method.equals("GET")) {
            listObjects(ex);
        } else if (!rawKey.isEmpty() && method.equals("GET")) {
            getObject(ex, URLDecoder.decode(rawKey.replace("+", "%2B"), StandardCharsets.UTF_8), requestId);
        } else {
            send(ex, 405, "application/xml", error("MethodNotAllowed", "The specified method is not allowed.", requestId, ""));
        }
    }

    // The app lists one folder at a time (prefix "folder/", delimiter "/", max-keys 500): a folder
    // holds no sub-folders and fits one page, so the listing is never truncated.
    private void listObjects(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        String prefix = q.getOrDefault("prefix", "");

        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>");
        x.append("<Name>").append(BUCKET).append("</Name>");
        x.append("<Prefix>").append(xmlText(prefix)).append("</Prefix>");
        // The marker parameter is ignored and the listing always starts at the first key, unlike
        // OSS, which resumes after the given marker.
        x.append("<Marker></Marker>");
        // max-keys is echoed but never applied, whereas OSS returns at most that many keys per
        // page.
        x.append("<MaxKeys>").append(q.getOrDefault("max-keys", "100")).append("</MaxKeys>");
        // The delimiter is echoed but not applied: keys below a deeper slash still come back as
        // Contents and no CommonPrefixes element is written, while OSS would fold them into
        // CommonPrefixes.
        x.append("<Delimiter>").append(xmlText(q.getOrDefault("delimiter", ""))).append("</Delimiter>");
        x.append("<IsTruncated>false</IsTruncated>");
        for (Map.Entry<String, Path> e : objects().entrySet()) {
            if (!e.getKey().startsWith(prefix)) {
                continue;
            }
            byte[] bytes = Files.readAllBytes(e.getValue());
            x.append("<Contents>");
            x.append("<Key>").append(xmlText(e.getKey())).append("</Key>");
            x.append("<LastModified>").append(iso8601(Files.getLastModifiedTime(e.getValue()).toMillis())).append("</LastModified>");
            x.append("<ETag>&quot;").append(md5Hex(bytes)).append("&quot;</ETag>");
            x.append("<Type>Normal</Type>");
            x.append("<Size>").append(bytes.length).append("</Size>");
            x.append("<StorageClass>Standard</StorageClass>");
            x.append("<Owner><ID>stub</ID><DisplayName>stub</DisplayName></Owner>");
            x.append("</Contents>");
        }
        x.append("</ListBucketResult>");
        send(ex, 200, "application/xml", x.toString());
    }

    private void getObject(HttpExchange ex, String key, String requestId) throws IOException {
        Path f = objects().get(key);
        if (f == null) {
            send(ex, 404, "application/xml", error("NoSuchKey", "The specified key does not exist.", requestId, key));
            return;
        }
        byte[] bytes = Files.readAllBytes(f);
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Every object is served as audio/wav, where OSS returns the Content-Type stored with the
        // object at upload.
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("ETag", "\"" + md5Hex(bytes) + "\"");
        ex.getResponseHeaders().set("Last-Modified", rfc822.format(new Date(Files.getLastModifiedTime(f).toMillis())));
        // A Range header is ignored and the whole file always comes back with 200, unlike OSS,
        // which answers a byte range with 206 Partial Content.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Every object of the bucket: key ("folder/name.wav") -> file, in key order. */
    private TreeMap<String, Path> objects() throws IOException {
        TreeMap<String, Path> map = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(songs)) {
            walk.filter(Files::isRegularFile)
                    .forEach(f -> map.put(songs.relativize(f).toString().replace(f.getFileSystem().getSeparator(), "/"), f));
        }
        return map;
    }

    private static String error(String code, String message, String requestId, String key) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId>"
                + (key.isEmpty() ? "" : "<Key>" + xmlText(key) + "</Key>") + "</Error>";
    }

    private static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String iso8601(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static String md5Hex(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes), true);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- the songs

    /** A temp folder with TITLES.length x 4 tiny tone WAVs, one pitch each. */
    private static Path makeSongs() throws IOException {
        Path dir = Files.createTempDirectory("stubserver-songs");
        dir.toFile().deleteOnExit(); // files are registered after their folders, so they go first
        int n = 0;
        for (int i = 0; i < FOLDERS.length; i++) {
            Path folder = Files.createDirectories(dir.resolve(FOLDERS[i]));
            folder.toFile().deleteOnExit();
            for (String title : TITLES[i]) {
                double hz = 220 * Math.pow(2, n++ / 12.0);
                Files.write(folder.resolve(title + ".wav"), toneWav(hz)).toFile().deleteOnExit();
            }
        }
        return dir;
    }

    /** 0.3 s of a sine tone, 8 kHz, 8-bit unsigned, mono, as a RIFF/WAVE file. */
    private static byte[] toneWav(double hz) {
        int rate = 8000, samples = rate * 3 / 10;
        byte[] w = new byte[44 + samples];
        putAscii(w, 0, "RIFF");
        putLe(w, 4, 36 + samples, 4);
        putAscii(w, 8, "WAVE");
        putAscii(w, 12, "fmt ");
        putLe(w, 16, 16, 4);      // fmt chunk size
        putLe(w, 20, 1, 2);       // PCM
        putLe(w, 22, 1, 2);       // mono
        putLe(w, 24, rate, 4);
        putLe(w, 28, rate, 4);    // byte rate
        putLe(w, 32, 1, 2);       // block align
        putLe(w, 34, 8, 2);       // bits per sample
        putAscii(w, 36, "data");
        putLe(w, 40, samples, 4);
        for (int i = 0; i < samples; i++) {
            w[44 + i] = (byte) (128 + Math.round(60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return w;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putLe(byte[] b, int at, int v, int len) {
        for (int i = 0; i < len; i++) {
            b[at + i] = (byte) (v >>> (8 * i));
        }
    }
}
