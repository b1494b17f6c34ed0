/*
 * Stand-in for the institution's LMS server: the REST API under /api/v1/ that the app's
 * ApiEndpoints calls, and the files it links to (captions, PDF, video, SCORM page, images). The
 * real server can't be had here. This one runs in-process on a free port of 127.0.0.1 (JDK
 * HttpServer + Gson), loads its data from lms/seed.json on the classpath at every start, keeps
 * what each user does in memory (State) and computes every reply from the two.
 *
 * Seed conventions: keys starting with "_" are the server's own and never sent; string values
 * starting with "files/" are sent as absolute URLs of this server.
 */
package lms;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions;

public final class LmsServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** What the users did; handlers change it while holding its lock. */
    public final State state = new State();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "lms-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final String root;
    private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
    private final Map<Integer, JsonObject> items = new HashMap<>();
    private final JsonArray requirements;

    private LmsServer() throws IOException {
        JsonObject seed;
        try (InputStream in = LmsServer.class.getResourceAsStream("/lms/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String table : new String[]{"institutions", "users", "degrees", "courses", "lectures", "tests",
                "texts", "scorms", "campaigns"}) {
            Map<Integer, JsonObject> rows = new LinkedHashMap<>();
            for (JsonElement row : seed.getAsJsonArray(table)) {
                rows.put(row.getAsJsonObject().get("id").getAsInt(), row.getAsJsonObject());
            }
            tables.put(table, rows);
        }
        for (JsonObject test : table("tests").values()) {
            for (JsonElement e : test.getAsJsonArray("_items")) {
                JsonObject item = e.getAsJsonObject();
                int correct = 0;
                item.addProperty("testId", test.get("id").getAsInt());
                for (JsonElement alt : alternatives(item)) {
                    alt.getAsJsonObject().addProperty("itemId", item.get("id").getAsInt());
                    if (alt.getAsJsonObject().get("isAnswer").getAsBoolean()) correct++;
                }
                item.addProperty("correctAnswersCount", correct);
                items.put(item.get("id").getAsInt(), item);
            }
        }
        requirements = seed.getAsJsonArray("requirements");
        for (JsonObject user : table("users").values()) {
            int id = user.get("id").getAsInt();
            state.emails.put(id, user.get("email").getAsString());
            state.fillEmail.put(id, user.getAsJsonObject("settings").get("guider_fill_email").getAsInt());
        }
        for (Map.Entry<String, JsonElement> user : seed.getAsJsonObject("enrolments").entrySet()) {
            for (Map.Entry<String, JsonElement> course : user.getValue().getAsJsonObject().entrySet()) {
                State.of(state.enrolments, Integer.parseInt(user.getKey()))
                        .put(Integer.parseInt(course.getKey()), course.getValue().getAsInt());
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts a server with fresh state and points the app at it (system property api.base.url). */
    public static LmsServer start() {
        try {
            LmsServer server = new LmsServer();
            server.http.start();
            System.setProperty("api.base.url", server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return root + "api/v1/";
    }

    public String fileUrl(String name) {
        return root + "files/" + name;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The key the app sends for an email: HMAC-SHA256 (lowercase hex) keyed by the app's secret. */
    public static String apiKey(String email) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Definitions.SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal(("{\"email\":\"" + email + "\",\"company\":\"ExampleCo\"}")
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Per-user state, keyed by user id (then by course, lecture, scorm or item id). Requests change
     * it under its lock; read it inside synchronized (server.state) while the app may be calling.
     */
    public static final class State {
        public final Map<Integer, Set<String>> keys = new HashMap<>();
        public final Map<Integer, String> emails = new HashMap<>();
        /** guider_fill_email: 0 until the user gave an email or declined ("#"). */
        public final Map<Integer, Integer> fillEmail = new HashMap<>();
        public final Map<Integer, String> pushTokens = new HashMap<>();
        /** The user's accepted state per course: -1, 0 (default), 1 enrolled, 2 requested, 4 pending. */
        public final Map<Integer, Map<Integer, Integer>> enrolments = new HashMap<>();
        /** Terms answer per course: 1 accepted, 0 rejected. */
        public final Map<Integer, Map<Integer, Integer>> termsAnswers = new HashMap<>();
        /** Courses with an open SENCE session. */
        public final Map<Integer, Set<Integer>> senceOpen = new HashMap<>();
        /** Last progress body stored per lecture (VideoPlaybackProgress JSON). */
        public final Map<Integer, Map<Integer, JsonObject>> lectureProgress = new HashMap<>();
        /** SCORM values per scorm id, as the app sent them. */
        public final Map<Integer, Map<Integer, Map<String, String>>> scormValues = new HashMap<>();
        /** Answers per test item id. */
        public final Map<Integer, Map<Integer, Answer>> answers = new HashMap<>();
        /** Texts the user has opened. */
        public final Map<Integer, Set<Integer>> textsRead = new HashMap<>();

        static <V> Map<Integer, V> of(Map<Integer, Map<Integer, V>> map, int user) {
            return map.computeIfAbsent(user, k -> new HashMap<>());
        }

        static Set<Integer> set(Map<Integer, Set<Integer>> map, int user) {
            return map.computeIfAbsent(user, k -> new HashSet<>());
        }
    }

    /** One answer to a test item: isCorrect 1 right, 0 wrong, 2 pending review. */
    public static final class Answer {
        public final String text;
        public final List<Integer> alternatives;
        public final int isCorrect;
        public final byte[] file;

        Answer(String text, List<Integer> alternatives, int isCorrect, byte[] file) {
            this.text = text;
            this.alternatives = alternatives;
            this.isCorrect = isCorrect;
            this.file = file;
        }
    }

    private static final class Fail extends RuntimeException {
        final int code;
        final String msg;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
            this.msg = msg;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            int code = 200;
            JsonElement reply;
            try {
                if (!path.startsWith("/api/v1/")) throw new Fail(404, "not_found");
                String[] p = path.substring("/api/v1/".length()).split("/");
                synchronized (state) {
                    reply = route(ex.getRequestMethod(), p, query(ex.getRequestURI().getRawQuery()), body,
                            ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("apiHashKey"));
                }
            } catch (Fail f) {
                code = f.code;
                JsonObject o = new JsonObject();
                o.addProperty("msg", f.msg);
                reply = o;
            } catch (RuntimeException e) {
                code = 400;
                JsonObject o = new JsonObject();
                o.addProperty("msg", "bad_arguments");
                reply = o;
            }
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        InputStream in = name.contains("..") ? null : LmsServer.class.getResourceAsStream("/lms/files/" + name);
        if (in == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data;
        try {
            data = readAll(in);
        } finally {
            in.close();
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("pdf") ? "application/pdf" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("png") ? "image/png" : ext.equals("html") ? "text/html; charset=utf-8"
                : ext.equals("srt") ? "application/x-subrip; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    // ---- routes (paths as ApiEndpoints declares them) ----

    private JsonElement route(String method, String[] p, Map<String, String> q, byte[] body, String type, String key) {
        String res = p[0];
        String call = method + " " + res + (p.length > 1 ? "/{id}" : "") + (p.length > 2 ? "/" + p[2] : "");
        if (call.equals("POST authentication")) return signin(json(body));
        String named = p.length > 1 && (res.equals("users") || res.equals("syllabus")) ? p[1] : q.get("userId");
        int user = named != null && named.matches("\\d+") ? Integer.parseInt(named) : -1;
        if (key == null || !state.keys.getOrDefault(user, new HashSet<>()).contains(key)) throw new Fail(401, "unauthorized");
        int id = p.length > 1 ? Integer.parseInt(p[1]) : 0;
        switch (call) {
            case "GET users/{id}":
                return user(user);
            case "PUT users/{id}":
                return changeEmail(user, json(body), key);
            case "GET degrees":
                return degrees(user, q.containsKey("degreeId") ? Integer.parseInt(q.get("degreeId")) : null);
            case "GET campaigns":
                return campaigns(user);
            case "GET courses":
                return courses(user, "1".equals(q.get("autoEnroll")), false);
            case "GET courses/{id}":
            case "GET presentialCourses/{id}":
                return course(user, row("courses", id));
            case "POST courses":
                return enrol(user, row("courses", Integer.parseInt(q.get("courseId"))), false);
            case "GET presentialCourses":
                return courses(user, false, true);
            case "POST presentialCourses":
                return enrol(user, row("courses", Integer.parseInt(q.get("courseId"))), true);
            case "GET courses/{id}/syllabus":
                return syllabus(user, row("courses", id));
            case "GET conditionTerms":
            case "POST conditionTerms":
                return terms(user, row("courses", Integer.parseInt(q.get("courseId"))), method.equals("POST") ? q : null);
            case "GET sence":
                return senceInfo(user, row("courses", Integer.parseInt(q.get("courseId"))));
            case "POST sence":
                return sence(user, json(body).getAsJsonObject());
            case "GET lectures/{id}":
                return lecture(user, id);
            case "GET lectures/{id}/progresses":
            case "PUT lectures/{id}/progresses":
                return lectureProgress(user, row("lectures", id), method.equals("PUT") && q.get("action") == null ? json(body) : null);
            case "GET texts":
                return text(user, row("texts", Integer.parseInt(q.get("textId"))));
            case "GET tests/{id}":
                return test(row("tests", id));
            case "GET tests/{id}/items":
                return testItems(user, row("tests", id));
            case "POST tests/{id}/answers":
                return answer(user, id, body, type);
            case "DELETE tests/{id}":
                for (JsonElement item : row("tests", id).getAsJsonArray("_items")) {
                    State.of(state.answers, user).remove(item.getAsJsonObject().get("id").getAsInt());
                }
                return new JsonPrimitive(true);
            case "GET tests/{id}/reviews":
                return review(user, row("tests", id));
            case "GET test/{id}/reviewDetails":
                return reviewDetails(user, row("tests", id));
            case "POST tokenApp":
                state.pushTokens.put(user, q.get("token"));
                return obj("confirmation", 1, "msg", "token_saved");
            case "GET scorms":
                return pub(row("scorms", Integer.parseInt(q.get("scormId"))));
            case "PUT scorms/{id}/progresses":
                return scormProgress(user, row("scorms", id), "initPlayback".equals(q.get("action")) ? null : json(body));
            case "GET syllabus":
                return scormSyllabus(row("courses", Integer.parseInt(q.get("courseId"))));
            case "GET syllabus/{id}":
                return requirements(user, q.get("context"), Integer.parseInt(q.get("nodeId")), q.get("lang"));
            case "GET welcomePopUp": {
                JsonObject inst = institution(user);
                return inst.has("_welcome") ? pub(inst.get("_welcome")) : new JsonPrimitive(false);
            }
            default:
                throw new Fail(404, "not_found");
        }
    }

    // ---- users ----

    private JsonElement signin(JsonElement body) {
        JsonObject in = body.getAsJsonObject();
        String email = str(in, "email");
        for (JsonObject u : table("users").values()) {
            int id = u.get("id").getAsInt();
            if (state.emails.get(id).equalsIgnoreCase(email.trim())
                    && u.get("_password").getAsString().equals(str(in, "password"))
                    && Definitions.SECRET_KEY.equals(str(in, "key"))) {
                state.keys.computeIfAbsent(id, k -> new HashSet<>()).add(apiKey(state.emails.get(id)));
                return user(id);
            }
        }
        throw new Fail(400, "invalid_credentials");
    }

    private JsonObject user(int id) {
        JsonObject u = pub(row("users", id));
        u.addProperty("email", state.emails.get(id));
        JsonObject settings = u.getAsJsonObject("settings");
        settings.addProperty("user_id", String.valueOf(id));
        settings.addProperty("guider_fill_email", state.fillEmail.get(id));
        return u;
    }

    private JsonElement changeEmail(int user, JsonElement body, String key) {
        JsonObject in = body.getAsJsonObject();
        String newEmail = str(in, "new_email").trim();
        if (!state.emails.get(user).equalsIgnoreCase(str(in, "old_email"))) throw new Fail(400, "bad_arguments");
        if (!newEmail.equals("#")) {
            for (Map.Entry<Integer, String> other : state.emails.entrySet()) {
                if (other.getKey() != user && other.getValue().equalsIgnoreCase(newEmail)) throw new Fail(400, "bad_arguments");
            }
            state.emails.put(user, newEmail);
            key = apiKey(newEmail);
            state.keys.get(user).add(key);
        }
        state.fillEmail.put(user, 1);
        return obj("apihashkey", key, "code", 200, "msg", "ok", "status", "success");
    }

    private JsonObject institution(int user) {
        return row("institutions", row("users", user).get("institution_id").getAsInt());
    }

    // ---- degrees, courses, campaigns ----

    private JsonArray degrees(int user, Integer only) {
        JsonObject inst = institution(user);
        JsonArray list = new JsonArray();
        for (JsonObject d : table("degrees").values()) {
            if (d.get("_institutionId").getAsInt() != inst.get("id").getAsInt()
                    || only != null && d.get("id").getAsInt() != only) continue;
            JsonObject out = pub(d);
            JsonArray courses = new JsonArray();
            int lectures = 0;
            for (JsonElement c : d.getAsJsonArray("_courses")) {
                if (accepted(user, c.getAsInt()) != 1) continue;
                JsonObject course = course(user, row("courses", c.getAsInt()));
                lectures += course.get("lectureCount").getAsInt();
                courses.add(course);
            }
            out.add("courses", courses);
            out.addProperty("coursesCount", courses.size());
            out.addProperty("lecturesCount", lectures);
            out.add("institution", obj("id", inst.get("id").getAsInt(), "name", inst.get("name").getAsString(),
                    "shortName", inst.get("shortName").getAsString()));
            out.add("inst_settings", pub(inst.get("_settings")));
            list.add(out);
        }
        return list;
    }

    /** Enrolled online courses; with open, the online courses open for enrolment; with presential, those. */
    private JsonArray courses(int user, boolean open, boolean presential) {
        int inst = institution(user).get("id").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject c : table("courses").values()) {
            if (c.get("institutionId").getAsInt() != inst || flag(c, "_presential") != presential) continue;
            if (presential || (open ? flag(c, "_autoEnroll") : accepted(user, c.get("id").getAsInt()) == 1)) {
                list.add(course(user, c));
            }
        }
        return list;
    }

    private JsonObject course(int user, JsonObject c) {
        int id = c.get("id").getAsInt();
        JsonObject out = pub(c);
        JsonObject inst = row("institutions", c.get("institutionId").getAsInt());
        out.addProperty("institutionName", inst.get("name").getAsString());
        out.add("inst_settings", pub(inst.get("_settings")));
        if (!out.has("degree_settings")) out.add("degree_settings", obj("isSence", false));
        int accepted = accepted(user, id);
        out.addProperty("accepted", accepted);
        out.addProperty("alreadyEnrolled", accepted == 1 ? 1 : 0);
        int lectures = 0, tests = 0, files = 0, done = 0, total = 0;
        for (JsonElement e : syllabusOf(c)) {
            JsonObject s = e.getAsJsonObject();
            int type = s.get("type").getAsInt(), ref = s.get("_ref").getAsInt();
            total++;
            if (type == 1) {
                lectures++;
                if (State.of(state.lectureProgress, user).containsKey(ref)) done++;
            } else if (type == 3) {
                tests++;
                if (testItems(user, row("tests", ref)).size() == 0) done++;
            } else if (type == 5) {
                if (row("texts", ref).has("contentType")) files++;
                if (State.set(state.textsRead, user).contains(ref)) done++;
            } else if (type == 6 && State.of(state.scormValues, user).containsKey(ref)) {
                done++;
            }
        }
        out.addProperty("lectureCount", lectures);
        out.addProperty("testCount", tests);
        out.addProperty("fileCount", files);
        // Course progress (0-100): share of syllabus items done (lecture progress stored, test fully
        // answered, text opened, SCORM values stored).
        out.addProperty("progress", total == 0 ? 0 : Math.round(100f * done / total));
        return out;
    }

    private int accepted(int user, int course) {
        return State.of(state.enrolments, user).getOrDefault(course, 0);
    }

    private JsonElement enrol(int user, JsonObject c, boolean presential) {
        int id = c.get("id").getAsInt();
        if (flag(c, "_presential") != presential || c.get("institutionId").getAsInt() != institution(user).get("id").getAsInt()
                || !presential && !flag(c, "_autoEnroll")) throw new Fail(400, "bad_arguments");
        if (presential && c.get("isClosed").getAsInt() == 1) throw new Fail(400, "course_closed");
        if (accepted(user, id) == -1) throw new Fail(400, "not_authorized");
        if (accepted(user, id) == 1) throw new Fail(400, "already_enrolled");
        int now = presential ? 4 : flag(c, "_needsApproval") ? 2 : 1;
        State.of(state.enrolments, user).put(id, now);
        return obj("id", id, "accepted", now);
    }

    private JsonArray campaigns(int user) {
        JsonArray list = new JsonArray();
        for (JsonObject camp : table("campaigns").values()) {
            if (camp.get("_institutionId").getAsInt() != institution(user).get("id").getAsInt()) continue;
            JsonObject out = pub(camp);
            JsonArray names = new JsonArray();
            for (JsonElement c : camp.getAsJsonArray("_courses")) names.add(row("courses", c.getAsInt()).get("title").getAsString());
            out.add("courses", names);
            list.add(out);
        }
        return list;
    }

    // ---- syllabus and its items ----

    private static JsonArray syllabusOf(JsonObject course) {
        return course.has("_syllabus") ? course.getAsJsonArray("_syllabus") : new JsonArray();
    }

    private JsonArray syllabus(int user, JsonObject course) {
        JsonArray list = new JsonArray();
        for (JsonElement e : syllabusOf(course)) {
            JsonObject s = e.getAsJsonObject();
            JsonObject out = pub(s);
            int ref = s.get("_ref").getAsInt();
            switch (s.get("type").getAsInt()) {
                case 1:
                    out.add("lecture", lecture(user, ref));
                    break;
                case 3: {
                    JsonObject t = row("tests", ref);
                    out.add("test", obj("id", ref, "title", t.get("title").getAsString(), "name", t.get("name").getAsString()));
                    break;
                }
                case 5: {
                    JsonObject t = pub(row("texts", ref));
                    t.addProperty("isCompleted", State.set(state.textsRead, user).contains(ref) ? 1 : 0);
                    out.add("text", t);
                    break;
                }
                case 6: {
                    JsonObject sc = row("scorms", ref);
                    out.add("scorm", obj("id", ref, "title", sc.get("title").getAsString(), "description", sc.get("description").getAsString()));
                    break;
                }
            }
            list.add(out);
        }
        return list;
    }

    private JsonObject lecture(int user, int id) {
        JsonObject out = pub(row("lectures", id));
        JsonObject progress = State.of(state.lectureProgress, user).get(id);
        JsonObject playback = progress != null && progress.has("playback") ? progress.getAsJsonObject("playback") : new JsonObject();
        out.addProperty("progress", playback.has("progressPercent") ? playback.get("progressPercent").getAsDouble() : 0);
        return out;
    }

    /** With a body, stores it as the user's progress; answers the stored one (a fresh one if none). */
    private JsonElement lectureProgress(int user, JsonObject lecture, JsonElement body) {
        int id = lecture.get("id").getAsInt();
        if (body != null) {
            JsonObject progress = body.getAsJsonObject();
            progress.addProperty("lectureId", id);
            State.of(state.lectureProgress, user).put(id, progress);
        }
        JsonObject saved = State.of(state.lectureProgress, user).get(id);
        if (saved != null) return saved;
        JsonObject playback = obj("progressPercent", 0, "lastPlaybackSecond", 0);
        playback.add("progressHistory", new JsonArray());
        JsonObject synchro = new JsonObject();
        synchro.add("concepts", new JsonArray());
        synchro.add("tests", new JsonArray());
        JsonObject fresh = obj("lectureId", id);
        fresh.add("playback", playback);
        fresh.add("synchroData", synchro);
        return fresh;
    }

    private JsonElement text(int user, JsonObject text) {
        int id = text.get("id").getAsInt();
        State.set(state.textsRead, user).add(id);
        String content = text.has("_pdf") ? "<iframe src=\"" + fileUrl(text.get("_pdf").getAsString()) + "\" width=\"100%\"></iframe>"
                : text.get("_html").getAsString();
        return obj("id", String.valueOf(id), "title", text.get("title").getAsString(), "content", content);
    }

    private JsonElement scormProgress(int user, JsonObject scorm, JsonElement body) {
        int id = scorm.get("id").getAsInt();
        if (body != null) {
            Map<String, String> values = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().getAsJsonObject("progress_history").entrySet()) {
                values.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
            State.of(state.scormValues, user).put(id, values);
            return obj("success", true);
        }
        Map<String, String> values = State.of(state.scormValues, user).get(id);
        return obj("id", id, "scorm_id", id, "progress_history", values == null ? "" : GSON.toJson(values));
    }

    private JsonElement scormSyllabus(JsonObject course) {
        for (JsonElement e : syllabusOf(course)) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("type").getAsInt() != 6) continue;
            JsonObject sc = row("scorms", s.get("_ref").getAsInt());
            JsonObject out = obj("id", s.get("id").getAsInt(), "title", s.get("title").getAsString(), "type", 6);
            out.add("scorm", obj("id", sc.get("id").getAsInt(), "description", sc.get("description").getAsString()));
            return out;
        }
        throw new Fail(404, "not_found");
    }

    private JsonElement terms(int user, JsonObject course, Map<String, String> answer) {
        if (!course.has("_terms")) {
            if (answer != null) throw new Fail(400, "bad_arguments");
            return new JsonPrimitive(false);
        }
        JsonObject terms = course.getAsJsonObject("_terms");
        int courseId = course.get("id").getAsInt(), termsId = terms.get("id").getAsInt();
        if (answer != null) {
            if (Integer.parseInt(answer.get("termId")) != termsId) throw new Fail(400, "bad_arguments");
            State.of(state.termsAnswers, user).put(courseId, Integer.parseInt(answer.get("status")));
            return obj("confirmation", 1, "id", termsId, "title", terms.get("title").getAsString(),
                    "description", terms.get("description").getAsString());
        }
        return State.of(state.termsAnswers, user).containsKey(courseId) ? new JsonPrimitive(false) : pub(terms);
    }

    private JsonElement senceInfo(int user, JsonObject course) {
        if (!course.has("_sence")) throw new Fail(404, "not_sence");
        int id = course.get("id").getAsInt();
        if (State.set(state.senceOpen, user).contains(id)) return new JsonPrimitive(true);
        JsonObject session = pub(course.get("_sence"));
        session.addProperty("IdSesionAlumno", "ses-" + user + "-" + id);
        session.addProperty("RunAlumno", row("users", user).get("_run").getAsString());
        return session;
    }

    /** The course's login code opens a session (response 10), its logout code closes it (20). */
    private JsonElement sence(int user, JsonObject body) {
        JsonObject course = row("courses", body.get("courseId").getAsInt());
        int status = body.get("status").getAsInt(), id = course.get("id").getAsInt();
        if (!course.has("degree_settings")) throw new Fail(400, "not_sence");
        JsonObject codes = course.getAsJsonObject("degree_settings").getAsJsonObject("senceStatus");
        if (status == codes.get("login").getAsInt()) {
            State.set(state.senceOpen, user).add(id);
            return obj("response", 10, "msg", "login");
        }
        if (status == codes.get("logout").getAsInt()) {
            State.set(state.senceOpen, user).remove(id);
            return obj("response", 20, "msg", "logout");
        }
        throw new Fail(400, "bad_status");
    }

    private JsonElement requirements(int user, String context, int node, String lang) {
        int total = 0;
        String msg = "";
        for (JsonElement e : requirements) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("context").getAsString().equalsIgnoreCase(context) || r.get("nodeId").getAsInt() != node) continue;
            for (JsonElement lecture : r.getAsJsonArray("_lectures")) {
                if (!State.of(state.lectureProgress, user).containsKey(lecture.getAsInt())) total++;
            }
            JsonObject msgs = r.getAsJsonObject("msg");
            msg = (msgs.has(lang) ? msgs.get(lang) : msgs.get("es")).getAsString();
        }
        return obj("total", total, "code", 200, "msg", msg);
    }

    // ---- tests ----

    private JsonElement test(JsonObject test) {
        JsonObject out = pub(test);
        out.addProperty("itemsCount", test.getAsJsonArray("_items").size());
        return out;
    }

    /** The test's items the user has not answered, without their solutions. */
    private JsonArray testItems(int user, JsonObject test) {
        JsonArray list = new JsonArray();
        for (JsonElement e : test.getAsJsonArray("_items")) {
            if (State.of(state.answers, user).containsKey(e.getAsJsonObject().get("id").getAsInt())) continue;
            JsonObject item = pub(e);
            for (JsonElement alt : alternatives(item)) alt.getAsJsonObject().remove("isAnswer");
            list.add(item);
        }
        return list;
    }

    private JsonElement answer(int user, int itemId, byte[] body, String type) {
        JsonObject item = items.get(itemId);
        if (item == null) throw new Fail(404, "not_found");
        Answer answer;
        if (type != null && type.startsWith("multipart/form-data")) {
            byte[] file = formPart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), "userItemData");
            if (file == null) throw new Fail(400, "bad_arguments");
            answer = new Answer("userItemData", new ArrayList<>(), 2, file);
        } else {
            JsonObject in = json(body).getAsJsonObject();
            String text = str(in, "text");
            List<Integer> chosen = new ArrayList<>();
            if (in.has("itemAlternatives")) {
                for (JsonElement alt : in.getAsJsonArray("itemAlternatives")) chosen.add(alt.getAsJsonObject().get("id").getAsInt());
            }
            answer = new Answer(text, chosen, grade(item, text, chosen), null);
        }
        State.of(state.answers, user).put(itemId, answer);
        return obj("id", String.valueOf(itemId), "isCorrect", answer.isCorrect);
    }

    /** Choices equal to the correct set, or the exact text (trimmed, any case): 1, else 0; free text or file: 2. */
    private static int grade(JsonObject item, String text, List<Integer> chosen) {
        switch (item.get("responseType").getAsString()) {
            case "1": {
                Set<Integer> correct = new HashSet<>();
                for (JsonElement alt : alternatives(item)) {
                    if (alt.getAsJsonObject().get("isAnswer").getAsBoolean()) correct.add(alt.getAsJsonObject().get("id").getAsInt());
                }
                return correct.equals(new HashSet<>(chosen)) ? 1 : 0;
            }
            case "4":
                return text != null && text.trim().equalsIgnoreCase(item.get("_answerText").getAsString()) ? 1 : 0;
            default:
                return 2;
        }
    }

    private JsonElement review(int user, JsonObject test) {
        int correct = 0, incorrect = 0, skipped = 0, pending = 0, comments = 0;
        JsonArray all = test.getAsJsonArray("_items");
        for (JsonElement e : all) {
            Answer a = State.of(state.answers, user).get(e.getAsJsonObject().get("id").getAsInt());
            if (a == null) skipped++;
            else if (a.isCorrect == 1) correct++;
            else if (a.isCorrect == 0) incorrect++;
            else if (a.isCorrect == 2) pending++;
            else comments++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("formattedGrade", grade(correct, all.size()));
        out.addProperty("isFinalGrade", skipped == 0 && pending == 0);
        out.add("answerResults", obj("correctCount", correct, "incorrectCount", incorrect, "skippedCount", skipped,
                "pendingCount", pending, "withCommentsCount", comments));
        return out;
    }

    /** Chilean 1.0-7.0 scale: 1 + 6 * correct / items, one decimal. */
    private static String grade(int correct, int total) {
        return String.format(Locale.US, "%.1f", 1 + 6.0 * correct / Math.max(total, 1));
    }

    private JsonElement reviewDetails(int user, JsonObject test) {
        JsonArray list = new JsonArray();
        for (JsonElement e : test.getAsJsonArray("_items")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            Answer a = State.of(state.answers, user).get(id);
            if (a == null) continue;
            JsonObject item = pub(e);
            JsonObject answer = new JsonObject();
            if (a.text != null) answer.addProperty("text", a.text);
            if (item.get("responseType").getAsString().equals("1")) {
                JsonArray chosen = new JsonArray();
                for (JsonElement alt : alternatives(item)) {
                    if (a.alternatives.contains(alt.getAsJsonObject().get("id").getAsInt())) chosen.add(alt);
                }
                answer.add("itemAlternatives", chosen);
            }
            JsonObject out = obj("id", id, "isCorrect", a.isCorrect);
            out.add("item", item);
            out.add("formattedGrade", a.isCorrect == 2 ? JsonNull.INSTANCE : new JsonPrimitive(grade(a.isCorrect, 1)));
            out.add("answer", answer);
            list.add(out);
        }
        JsonObject out = new JsonObject();
        out.add("userItemAnswers", list);
        return out;
    }

    private static JsonArray alternatives(JsonObject item) {
        return item.has("itemAlternatives") ? item.getAsJsonArray("itemAlternatives") : new JsonArray();
    }

    /** The bytes of one field of a multipart/form-data body, or null. */
    private static byte[] formPart(byte[] body, String boundary, String field) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"" + field + "\"")) continue;
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    // ---- JSON helpers ----

    private Map<Integer, JsonObject> table(String name) {
        return tables.get(name);
    }

    private JsonObject row(String table, int id) {
        JsonObject row = tables.get(table).get(id);
        if (row == null) throw new Fail(404, "not_found");
        return row;
    }

    /** A copy for sending: "_" keys dropped, "files/..." strings made absolute. */
    private JsonObject pub(JsonElement e) {
        return (JsonObject) copy(e);
    }

    private JsonElement copy(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (!f.getKey().startsWith("_")) out.add(f.getKey(), copy(f.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(copy(x));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("files/")) {
            return new JsonPrimitive(fileUrl(e.getAsString().substring("files/".length())));
        }
        return e;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonElement json(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}
