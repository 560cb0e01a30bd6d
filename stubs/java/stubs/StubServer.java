// Stand-in for the WOD app's server, for tests and the start command: JDK HTTP server, data in memory seeded from stubs/seed.json.
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public static class User {
        public String user_id, email, password, first_name, last_name, phone_number, gender, image_url;
        public List<Integer> favorites = new ArrayList<>();
    }
    public static class Location { public int location_id; public String location_name; }
    public static class Category { public int category_id; public String alias; }
    public static class Workout {
        public int workout_id, location_id, category_id, days_ago;
        public String name, group_name = "", time = "06:00:00", scoring_unit = "None", scoring_type = "",
                workout_image_url = "", workout_date;
        public boolean is_challenge;
    }
    public static class Score {
        public int workout_id, days_ago;
        public String user_id, score, time = "08:00:00", score_date;
    }
    public static class PlanWorkout { public int workout_id, day; public String name, description; }
    public static class Plan { public String id, name; public List<PlanWorkout> workouts = new ArrayList<>(); }
    public static class Purchase { public String user_id, plan_id; }
    public static class Data {
        public List<User> users = new ArrayList<>();
        public List<Location> locations = new ArrayList<>();
        public List<Category> categories = new ArrayList<>();
        public List<Workout> workouts = new ArrayList<>();
        public List<Score> scores = new ArrayList<>();
        public List<Plan> plans = new ArrayList<>();
        public List<Purchase> purchases = new ArrayList<>();
        public transient Map<String, byte[]> images = new HashMap<>();
        public transient Map<String, String> tokens = new HashMap<>();
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE_SIZE = 10;
    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList(
            "GET workouts/today/counts", "GET workouts/today", "GET workouts/calendar", "GET leaderboard/workouts",
            "GET leaderboard/users", "GET plans", "GET plans/workouts", "POST user/password", "GET user", "POST user",
            "POST user/image", "DELETE user/image"));

    public final String baseUrl;
    public String seedFile = "stubs/seed.json";
    public volatile Data data = new Data();
    private final int port;
    private final String prefix;
    private int imageVersion;
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        URI uri = URI.create(this.baseUrl);
        port = uri.getPort() < 0 ? 80 : uri.getPort();
        prefix = uri.getPath();
    }

    public static void main(String[] args) {
        StubServer stub = new StubServer(args.length > 0 ? args[0] : "http://localhost:8095/api/");
        stub.start();
        System.out.println("Stub server listening at " + stub.baseUrl);
    }

    public void start() {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(seedFile)), StandardCharsets.UTF_8)) {
            Data seed = GSON.fromJson(in, Data.class);
            synchronized (this) {
                data = seed;
                imageVersion = 0;
                resolveDates();
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", this::handle);
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    public synchronized User user(String email) {
        for (User u : data.users) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized void recordPurchase(String email, String planId) {
        User u = user(email);
        if (u == null) throw new IllegalArgumentException("No user " + email);
        for (Purchase p : data.purchases) if (p.user_id.equals(u.user_id) && p.plan_id.equals(planId)) return;
        Purchase p = new Purchase();
        p.user_id = u.user_id;
        p.plan_id = planId;
        data.purchases.add(p);
    }

    /** Signs a user in without HTTP and returns a valid token for the {@code token} header. */
    public synchronized String issueToken(String email) {
        User u = user(email);
        if (u == null) throw new IllegalArgumentException("No user " + email);
        String token = UUID.randomUUID().toString();
        data.tokens.put(token, u.user_id);
        return token;
    }

    public static String dateOf(int daysAgo, String time) {
        return LocalDate.now().minusDays(daysAgo).atTime(LocalTime.parse(time)).format(FORMAT);
    }

    private void resolveDates() {
        for (Workout w : data.workouts) if (w.workout_date == null) w.workout_date = dateOf(w.days_ago, w.time);
        for (Score s : data.scores) if (s.score_date == null) s.score_date = dateOf(s.days_ago, s.time);
    }

    private static class Reply {
        int status = 200;
        String code = "200", message = "OK", count = "0", type;
        Object data;
        byte[] raw;

        static Reply ok(Object data) { Reply r = new Reply(); r.data = data; return r; }
        static Reply of(int status, String code, String message) {
            Reply r = new Reply();
            r.status = status;
            r.code = code;
            r.message = message;
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(prefix)) {
                reply = Reply.of(404, "404", "Not found");
            } else {
                Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                synchronized (this) {
                    resolveDates();
                    reply = route(ex.getRequestMethod(), path.substring(prefix.length()), query,
                            ex.getRequestHeaders().getFirst("token"), body);
                }
            }
        } catch (JsonParseException | IllegalStateException e) {
            reply = Reply.of(400, "400", "Bad request");
        } catch (Exception e) {
            reply = Reply.of(500, "500", String.valueOf(e));
        }
        try {
            byte[] out = reply.raw;
            if (out == null) {
                Object header = map("code", reply.code, "message", reply.message, "count", reply.count);
                out = GSON.toJson(map("header", header, "data", reply.data)).getBytes(StandardCharsets.UTF_8);
                reply.type = "application/json; charset=UTF-8";
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Token");
            ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> q, String token, byte[] body) {
        if (method.equals("GET") && path.startsWith("images/")) {
            byte[] image = data.images.get(path.substring("images/".length()));
            if (image == null) return Reply.of(404, "404", "Not found");
            Reply r = new Reply();
            r.raw = image;
            r.type = "image/png";
            return r;
        }
        if (method.equals("POST") && path.equals("login")) return login(json(body));
        String key = method + " " + path;
        if (!ROUTES.contains(key)) return Reply.of(404, "404", "Not found");
        User me = token == null ? null : userById(data.tokens.get(token));
        if (me == null) return Reply.of(401, "401", "Session expired");
        switch (key) {
            case "GET workouts/today/counts": return todayCounts();
            case "GET workouts/today": return today(me, intParam(q, "location_id"));
            case "GET workouts/calendar": return calendar(me, q.get("date"));
            case "GET leaderboard/workouts": return leaderboardWorkouts(me);
            case "GET leaderboard/users": return leaderboardUsers(me, q);
            case "GET plans": return plans(me);
            case "GET plans/workouts": return planWorkouts(me, q.get("plan_id"));
            case "POST user/password": return changePassword(me, json(body));
            case "POST user": return updateUser(me, json(body));
            case "POST user/image":
                if (body.length == 0) return Reply.of(200, "400", "No image data");
                data.images.put(me.user_id, body);
                me.image_url = baseUrl + "images/" + me.user_id + "?v=" + (++imageVersion);
                return userReply(me);
            case "DELETE user/image":
                data.images.remove(me.user_id);
                me.image_url = null;
                return userReply(me);
            case "GET user":
            default: return userReply(me);
        }
    }

    private Reply login(JsonObject body) {
        String email = str(body, "email"), password = str(body, "password");
        User u = email == null || email.trim().isEmpty() ? null : user(email.trim());
        if (u == null || password == null || !password.equals(u.password))
            return Reply.of(200, "400", "Invalid email or password");
        return Reply.ok(map("token", issueToken(u.email), "user", userJson(u)));
    }

    private Reply todayCounts() {
        List<Object> results = new ArrayList<>();
        for (Location l : sorted(data.locations, Comparator.comparingInt(l -> l.location_id))) {
            int count = 0;
            for (Workout w : data.workouts) if (w.location_id == l.location_id && isToday(w)) count++;
            if (count > 0) results.add(map("location_id", l.location_id, "location_name", l.location_name, "count", count));
        }
        return Reply.ok(map("results", results));
    }

    private Reply today(User me, int locationId) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int category = 1; category <= 3; category++) {
            String alias = "";
            for (Category c : data.categories) if (c.category_id == category) alias = c.alias;
            List<Object> list = new ArrayList<>();
            for (Workout w : data.workouts)
                if (w.location_id == locationId && w.category_id == category && isToday(w)) list.add(workoutJson(w, me));
            out.put("_" + category, map("alias", alias, "workouts", list));
        }
        return Reply.ok(out);
    }

    private Reply calendar(User me, String date) {
        if (date == null || date.isEmpty()) return Reply.of(200, "400", "Missing date");
        List<Object> list = new ArrayList<>();
        for (Workout w : data.workouts)
            if (w.workout_date.startsWith(date + " ") && scoreOf(w, me) != null) list.add(workoutJson(w, me));
        return Reply.ok(map("workout_list", list));
    }

    private Reply leaderboardWorkouts(User me) {
        List<Object> list = new ArrayList<>();
        Comparator<Workout> newest = Comparator.comparing((Workout w) -> w.workout_date).thenComparingInt(w -> w.workout_id);
        for (Workout w : sorted(data.workouts, newest.reversed()))
            if (!ranked(w).isEmpty()) list.add(leaderboardJson(w, me, new ArrayList<>()));
        return Reply.ok(map("workouts", list));
    }

    private Reply leaderboardUsers(User me, Map<String, String> q) {
        int workoutId = intParam(q, "workout_id"), locationId = intParam(q, "location_id");
        int page = Math.max(1, q.containsKey("page") ? intParam(q, "page") : 1);
        String challenge = q.get("is_challenge");
        for (Workout w : data.workouts) {
            if (w.workout_id != workoutId || (q.containsKey("location_id") && w.location_id != locationId)) continue;
            if (challenge != null && !challenge.isEmpty() && w.is_challenge != challenge.equals("1")) continue;
            List<Score> ranked = ranked(w);
            if (ranked.isEmpty()) break;
            List<Object> users = new ArrayList<>();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(ranked.size(), page * PAGE_SIZE); i++) {
                Score s = ranked.get(i);
                User u = userById(s.user_id);
                users.add(map("user_id", s.user_id, "user_name", u == null ? "" : (u.first_name + " " + u.last_name).trim(),
                        "score", s.score, "rank", i + 1, "score_date", s.score_date));
            }
            Reply r = Reply.ok(map("workouts", Arrays.asList(leaderboardJson(w, me, users))));
            r.count = String.valueOf(ranked.size());
            return r;
        }
        return Reply.ok(map("workouts", new ArrayList<>()));
    }

    private Reply plans(User me) {
        List<Object> list = new ArrayList<>();
        for (Plan p : data.plans) if (bought(me, p.id)) list.add(map("id", p.id, "name", p.name));
        return Reply.ok(map("plans", list));
    }

    private Reply planWorkouts(User me, String planId) {
        for (Plan p : data.plans)
            if (p.id.equals(planId) && bought(me, planId))
                return Reply.ok(map("workout_list", sorted(p.workouts, Comparator.comparingInt(w -> w.day))));
        return Reply.of(200, "403", "You have not purchased this plan");
    }

    private Reply changePassword(User me, JsonObject body) {
        String old = str(body, "old_password"), password = str(body, "password");
        if (me.password != null && !me.password.isEmpty() && !me.password.equals(old))
            return Reply.of(200, "400", "Current password is incorrect");
        if (password == null || password.isEmpty()) return Reply.of(200, "400", "New password is required");
        me.password = password;
        return Reply.of(200, "200", "Password changed");
    }

    private Reply updateUser(User me, JsonObject body) {
        JsonElement user = body.get("user");
        JsonObject in = user != null && user.isJsonObject() ? user.getAsJsonObject() : new JsonObject();
        if (str(in, "first_name") != null) me.first_name = str(in, "first_name");
        if (str(in, "last_name") != null) me.last_name = str(in, "last_name");
        if (str(in, "phone_number") != null) me.phone_number = str(in, "phone_number");
        if (str(in, "gender") != null) me.gender = str(in, "gender");
        return userReply(me);
    }

    private Reply userReply(User u) { return Reply.ok(map("user", userJson(u))); }

    private Map<String, Object> userJson(User u) {
        return map("user_id", u.user_id, "first_name", u.first_name, "last_name", u.last_name, "email", u.email,
                "phone_number", u.phone_number, "gender", u.gender, "image_url", u.image_url);
    }

    private Map<String, Object> workoutJson(Workout w, User me) {
        Score own = scoreOf(w, me);
        String locationName = "";
        for (Location l : data.locations) if (l.location_id == w.location_id) locationName = l.location_name;
        return map("workout_id", w.workout_id, "name", w.name, "group_name", w.group_name, "location_id", w.location_id,
                "location_name", locationName,
                "is_favorite", me.favorites != null && me.favorites.contains(w.workout_id) ? 1 : 0,
                "workout_date", w.workout_date, "scoring_unit", w.scoring_unit, "score", own == null ? "" : own.score,
                "scoring_type", w.scoring_type, "workout_image_url", w.workout_image_url);
    }

    private Map<String, Object> leaderboardJson(Workout w, User me, List<Object> users) {
        return map("workout_id", w.workout_id, "location_id", w.location_id, "is_challenge", w.is_challenge,
                "workout", workoutJson(w, me), "users", users);
    }

    private List<Score> ranked(Workout w) {
        List<Score> list = new ArrayList<>();
        for (Score s : data.scores) if (s.workout_id == w.workout_id && !s.score.isEmpty()) list.add(s);
        boolean lowestFirst = "For Time".equals(w.scoring_type);
        list.sort(Comparator.comparingDouble(s -> lowestFirst ? number(s.score) : -number(s.score)));
        return list;
    }

    private Score scoreOf(Workout w, User u) {
        for (Score s : data.scores) if (s.workout_id == w.workout_id && s.user_id.equals(u.user_id)) return s;
        return null;
    }

    private boolean bought(User u, String planId) {
        for (Purchase p : data.purchases) if (p.user_id.equals(u.user_id) && p.plan_id.equals(planId)) return true;
        return false;
    }

    private User userById(String id) {
        for (User u : data.users) if (u.user_id.equals(id)) return u;
        return null;
    }

    private static boolean isToday(Workout w) { return w.workout_date.startsWith(LocalDate.now() + " "); }

    private static <T> List<T> sorted(List<T> list, Comparator<? super T> order) {
        List<T> copy = new ArrayList<>(list);
        copy.sort(order);
        return copy;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static int intParam(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(q.get(name).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject json(byte[] body) {
        if (body.length == 0) return new JsonObject();
        JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i), value = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
