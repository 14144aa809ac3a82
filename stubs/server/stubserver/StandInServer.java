// Stand-in backend for tests and the start command: the app's BlueCrewApi served from memory (JDK HttpServer + Gson), seeded from stubs/server/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

/**
 * Keeps the whole backend in memory. Seed objects are changed in place and stored in the maps
 * below. Every request is routed under this instance's lock in serve, and the public accessors
 * take the same lock and hand out deep copies. One counter, nextId, supplies the ids of everything
 * created while running.
 */
public class StandInServer {
    /**
     * A relative path, so Paths.get resolves it against the working directory.
     */
    static final String DEFAULT_SEED = "stubs/server/seed.json";
    /**
     * Users whose "type" is one of these pass the manager checks and see company-wide data; every
     * other user is treated as a worker.
     */
    static final Set<String> MANAGER_TYPES = Set.of("ADMIN", "MANAGER", "CLIENT", "CLIENT_ADMIN", "DEMO_ADMIN");
    /**
     * The only "type" values clock accepts; any other value answers 400 ER_CLOCK_DATA.
     */
    static final Set<String> CLOCK_TYPES = Set.of("SHIFT_START", "LUNCH_START", "LUNCH_END", "SHIFT_END");

    /** Answered as {"reason": reason} with the status code. */
    static class Err extends RuntimeException {
        /**
         * The HTTP status serve sends; the exception message becomes the "reason" field.
         */
        final int code;
        Err(int code, String reason) { super(reason); this.code = code; }
    }

    /**
     * Set by listen at the end of the constructor and again by restart; base() reads its port, so
     * every URL depends on it being bound.
     */
    private HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Unseeded, so session tokens, SMS codes and terminal codes differ from run to run; tests read
     * them back through lastSmsCode and company().
     */
    private final Random random = new Random();
    /**
     * Kept after startup because requests still read sources, servedZips, skills, pipelines and
     * terminalMinutes straight from it.
     */
    private final JsonObject seed;
    /**
     * Keyed by the externalId in "id"; login finds users by username through a linear scan in
     * byEmail.
     */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();      // by externalId
    /**
     * Every login and issueToken call adds a token, and nothing here removes one, so a user can
     * hold several valid tokens.
     */
    private final Map<String, String> tokens = new HashMap<>();                 // token -> externalId
    private final Map<Integer, JsonObject> companies = new LinkedHashMap<>();
    private final Map<String, JsonObject> jobs = new LinkedHashMap<>();         // by jobId
    private final Map<Integer, JsonObject> crews = new LinkedHashMap<>();
    /**
     * In insertion order; each review also carries a private "votes" object mapping a user to 1
     * (up) or 0 (down).
     */
    private final List<JsonObject> reviews = new ArrayList<>(), pings = new ArrayList<>(), pipelines = new ArrayList<>(), questions = new ArrayList<>();
    /**
     * rec creates a kind on first use, so asking for an unknown kind gives an empty list.
     */
    private final Map<String, List<JsonObject>> records = new HashMap<>();     // what the app sent or the server keeps, by kind
    /**
     * Only requests to the app's API are logged here; Branch calls are not.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Takes branchUrl as a Supplier because the port is known only after listen runs, at the end
     * of the constructor.
     */
    private final BranchLinks branch = new BranchLinks(this::branchUrl);
    /**
     * Shared by signups, timestamps, reviews, crews, work history and picture ids, so ids never
     * repeat across kinds; the first one handed out is 1001.
     */
    private int nextId = 1000;
    /**
     * The code most recently generated by POST users/phone, for tests to type in.
     */
    private String lastSmsCode;

    /**
     * Serves the default seed file.
     */
    public static StandInServer start() throws IOException { return start(DEFAULT_SEED); }

    /**
     * Reads the whole file as UTF-8; the root must be a JSON object, or json() throws.
     */
    public static StandInServer start(String seedPath) throws IOException {
        return new StandInServer(json(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? args[0] : DEFAULT_SEED).baseUrl());
    }

    /**
     * Turns the seed into server state and then starts listening; seed objects are stored and
     * changed in place, not copied.
     */
    private StandInServer(JsonObject seed) throws IOException {
        this.seed = seed;
        // Captured once, so pings, reviews and crews all count their relative times from the same
        // instant.
        long now = System.currentTimeMillis();
        // Keyed by numeric "id"; jobs point at a company through their "company" number.
        for (JsonObject c : list(seed, "companies")) companies.put(num(c, "id", 0), c);
        for (JsonObject u : list(seed, "users")) users.put(str(u, "id"), u);
        // Each job copies its company's externalId, name and logo. Its "days" offsets, combined
        // with the "start" and "end" times ("HH:mm"), become shiftTimes, numbered from 0 in the
        // order the days are listed.
        for (JsonObject j : list(seed, "jobs")) {
            JsonObject c = companies.get(num(j, "company", 0));
            j.addProperty("companyId", str(c, "externalId"));
            j.addProperty("companyName", str(c, "name"));
            j.addProperty("logo", str(c, "logo"));
            JsonArray times = new JsonArray();
            for (JsonElement d : arr(j, "days")) {
                // For days [1], start "22:00" and end "06:00", e ends up earlier than s. The end
                // time then gets one day added, so the shift runs from tomorrow 22:00 to 06:00 the
                // day after.
                long s = at(d.getAsInt(), str(j, "start")), e = at(d.getAsInt(), str(j, "end"));
                JsonObject t = new JsonObject();
                t.addProperty("shift", times.size());
                // "day" is the local date on which the shift starts.
                t.addProperty("day", new SimpleDateFormat("yyyy-MM-dd").format(new Date(s)));
                t.addProperty("startTime", fmt(s));
                t.addProperty("endTime", fmt(e > s ? e : e + 86_400_000L));
                times.add(t);
            }
            j.add("shiftTimes", times);
            // The job's span runs from the first listed shift's start to the last listed shift's
            // end, so days are expected in chronological order; a job needs at least one day, or
            // get(0) throws.
            j.addProperty("start_date_time", str(times.get(0).getAsJsonObject(), "startTime"));
            j.addProperty("end_date_time", str(times.get(times.size() - 1).getAsJsonObject(), "endTime"));
            // Called only for the side effect: every job gets booked, waitlist and declined
            // arrays, even when empty, which later code mutates directly.
            arr(j, "booked"); arr(j, "waitlist"); arr(j, "declined");
            jobs.put(str(j, "jobId"), j);
        }
        // A seeded timestamp's time is its shift's start plus "minutes"; for example, minutes -5
        // gives a clock five minutes before the start. shiftOf throws for a shift number the job
        // lacks.
        for (JsonObject t : list(seed, "timestamps")) {
            t.addProperty("id", ++nextId);
            t.addProperty("time", fmt(parse(str(shiftOf(jobs.get(str(t, "jobId")), num(t, "shift", 0)), "startTime")) + num(t, "minutes", 0) * 60_000L));
            rec("timestamps").add(t);
        }
        // A ping starts "inHours" hours from now.
        for (JsonObject p : list(seed, "pings")) { p.addProperty("start", fmt(now + num(p, "inHours", 0) * 3_600_000L)); pings.add(p); }
        // A review's created_at lies "daysAgo" days before now, and its vote map starts empty.
        for (JsonObject r : list(seed, "reviews")) { r.addProperty("created_at", fmt(now - num(r, "daysAgo", 0) * 86_400_000L)); r.add("votes", new JsonObject()); reviews.add(r); }
        for (JsonObject c : list(seed, "crews")) { c.addProperty("createdAt", fmt(now - num(c, "daysAgo", 0) * 86_400_000L)); crews.put(num(c, "id", 0), c); }
        // JOB questions without their own skillsArr get the seed's skills array; it is the same
        // element, not a copy.
        for (JsonObject q : list(seed, "questions")) { if ("JOB".equals(str(q, "type")) && !q.has("skillsArr")) q.add("skillsArr", seed.get("skills")); questions.add(q); }
        // Seeded work history goes straight into the records, where workHistory edits it.
        rec("workHistory").addAll(list(seed, "workHistory"));
        // Port 0 lets the OS pick a free port, bound to the loopback address only.
        listen(new InetSocketAddress("127.0.0.1", 0));
    }

    // region - public API for tests and the start command

    public String baseUrl() { return base() + "v1/"; }

    /** Where Branch's link service stands in (BranchLinks): the SDK's "https://api2.branch.io/" becomes this. */
    public String branchUrl() { return base() + "branch/"; }

    /** The data a Branch link was made with, or null for an address the stand-in didn't make. */
    public synchronized JsonObject branchLink(String url) { return branch.link(url); }

    private String base() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    /**
     * A delay of 0 seconds stops at once, without waiting for exchanges still in progress.
     */
    public void stop() { http.stop(0); }

    /** After stop(): serves again on the same port (the app keeps its base URL), the state kept. */
    public void restart() throws IOException { listen(http.getAddress()); }

    /** The app's API under /v1/, Branch's link service under /branch/. */
    private void listen(InetSocketAddress address) throws IOException {
        // A stopped HttpServer cannot be started again, so each call creates a new one on the
        // given address.
        http = HttpServer.create(address, 0);
        // Both contexts go to serve, which tells them apart by the context path.
        http.createContext("/v1/", this::serve);
        http.createContext("/branch/", this::serve);
        http.start();
    }

    /** Issues a session token for a seeded or signed-up user, as a login would. */
    public synchronized String issueToken(String email) { return issue(byEmail(email)); }

    /**
     * Null until a phone number has been submitted.
     */
    public synchronized String lastSmsCode() { return lastSmsCode; }

    /** "METHOD path" of every request to the app's API received, in order. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** Kinds: timestamps, pingAnswers, pipelineDecisions, cancellations, appeals, shiftReviews, ratings, favorites, noShows,
     *  dontSendBack, workHistory, pushTokens, passwordResets, leads, answers, sms. */
    public synchronized List<JsonObject> records(String kind) { return copies(rec(kind)); }

    /**
     * Deep copies, so a test cannot change server state through the returned objects.
     */
    public synchronized JsonObject user(String email) { JsonObject u = byEmail(email); return u == null ? null : u.deepCopy(); }

    public synchronized JsonObject job(String jobId) { JsonObject j = jobs.get(jobId); return j == null ? null : j.deepCopy(); }

    /**
     * Unlike user and job, an unknown id gives a NullPointerException rather than null.
     */
    public synchronized JsonObject company(int id) { return companies.get(id).deepCopy(); }

    /** Job ids the user is booked on (waitlisted ones not included). */
    public synchronized List<String> bookedJobs(String email) {
        List<String> out = new ArrayList<>();
        // For an unknown email, str gives null and has(..., null) is false, so the result is an
        // empty list.
        for (JsonObject j : jobs.values()) if (has(arr(j, "booked"), str(byEmail(email), "id"))) out.add(str(j, "jobId"));
        return out;
    }

    /**
     * Copies, in order of creation or seeding.
     */
    public synchronized List<JsonObject> crews() { return copies(crews.values()); }

    public synchronized List<JsonObject> reviews() { return copies(reviews); }

    public synchronized List<JsonObject> pings() { return copies(pings); }

    // endregion

    private void serve(HttpExchange ex) throws IOException {
        // "/v1/user/status" -> "user/status"; Branch's "/branch/v1/open" -> "v1/open"
        String context = ex.getHttpContext().getPath(), method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().substring(context.length());
        // The body is read before the lock is taken, so a slow upload does not hold up other
        // requests.
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // These defaults hold unless the result or an error sets them otherwise.
        int code = 200;
        String type = "application/json";
        byte[] out;
        try {
            Object res;
            // State is read and changed only inside this block; turning the result into bytes
            // happens after the lock is released.
            synchronized (this) {
                // An empty body counts as {}; a body that is not a JSON object throws and is
                // answered with 400.
                JsonObject body = raw.isBlank() ? new JsonObject() : json(raw);
                // Branch calls go to BranchLinks and are neither logged nor authenticated.
                if (context.equals("/branch/")) res = branch.answer(path, body);
                else {
                    requests.add(method + " " + path);
                    res = route(method, path, body, ex.getRequestHeaders().getFirst("Authorization"));
                }
            }
            // Only the pictures route gives bytes. Strings are plain-text answers such as
            // "SUCCESS", and a null result is sent as {}.
            if (res instanceof byte[]) { out = (byte[]) res; type = "image/jpeg"; }
            else if (res instanceof String) { out = ((String) res).getBytes(StandardCharsets.UTF_8); type = "text/plain"; }
            else out = gson.toJson(res == null ? new JsonObject() : (JsonElement) res).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // These are the exceptions that Gson and number parsing throw for malformed or wrongly
            // typed input. Examples are bad JSON, a non-object where an object is read, "abc" read
            // as a number, and getAsString on an object.
            boolean badBody = e instanceof JsonParseException || e instanceof IllegalStateException || e instanceof NumberFormatException || e instanceof UnsupportedOperationException;
            // An Err keeps its own status, bad input gets 400, and anything else gets 500.
            code = e instanceof Err ? ((Err) e).code : badBody ? 400 : 500;
            JsonObject err = new JsonObject();
            // For example, {"reason":"ER_BODY","message":"..."} for bad input; an Err gives only
            // its reason.
            err.addProperty("reason", e instanceof Err ? e.getMessage() : code == 400 ? "ER_BODY" : "ER_SERVER");
            // The exception text is added only for errors not raised as Err.
            if (!(e instanceof Err)) err.addProperty("message", e.toString());
            out = err.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        // A length of -1 tells HttpServer there is no body; otherwise the byte count goes out as
        // Content-Length.
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /**
     * Picks a handler from the method and the path. Worker and session paths are tried first;
     * manager paths follow, behind extra checks. Any path left unmatched ends in 404.
     */
    private Object route(String method, String path, JsonObject b, String auth) {
        // For example, "user/usr-5/browseJobs" splits into ["user", "usr-5", "browseJobs"].
        String[] s = path.split("/");
        // "pictures/<externalId>.jpg" returns the decoded bytes of the uploaded picture. It is
        // handled before authentication, so no token is needed.
        if (s[0].equals("pictures") && s.length == 2) {
            JsonObject u = users.get(s[1].replace(".jpg", ""));
            if (u == null || !u.has("picture")) throw new Err(404, "ER_NOT_FOUND");
            return Base64.getDecoder().decode(str(u, "picture"));
        }
        String id = s.length == 3 && !Set.of("user", "upload", "crew").contains(s[1]) ? s[1] : null;
        String key = method + " " + (id == null ? path : s[0] + "/*/" + s[2]);
        // Every path outside noauth/ needs a valid Bearer token; without one, auth answers 401 or
        // 403 before any handler runs.
        JsonObject me = path.startsWith("noauth/") ? null : auth(auth);
        String uid = me == null ? null : str(me, "id");
        switch (key) {
            // region - session and signup
            case "POST noauth/user/login" -> {
                // The username is matched ignoring case and surrounding spaces, but the password
                // must match exactly.
                JsonObject u = byEmail(str(b, "username"));
                if (u == null) throw new Err(400, "INCORRECT_USERNAME");
                if (!Objects.equals(str(u, "password"), str(b, "password"))) throw new Err(400, "INCORRECT_PASSWORD");
                // Each login issues a fresh token; earlier tokens stay valid.
                JsonObject r = obj("authToken", issue(u), "intercom", new JsonObject());
                // A user without company_id looks up company 0. When no company is found, the name
                // and logo are null and obj leaves them out.
                JsonObject c = companies.get(num(u, "company_id", 0));
                JsonObject info = obj("name", str(u, "firstName") + " " + str(u, "lastName"), "companyName", str(c, "name"), "companyLogoUrl", str(c, "logo"));
                // Only the keys the user actually has are copied into userInfo.
                for (String k : List.of("id", "internal_id", "type", "status", "points", "phone_number", "username", "profilePictureUrl", "company_id"))
                    if (u.has(k)) info.add(k, u.get(k));
                r.add("userInfo", info);
                return r;
            }
            case "POST noauth/signup" -> {
                String email = str(b, "email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Err(400, "ER_EMAIL");
                if (blank(str(b, "first_name"))) throw new Err(400, "ER_FIRST_NAME");
                if (blank(str(b, "last_name"))) throw new Err(400, "ER_LAST_NAME");
                if (byEmail(email) != null) throw new Err(400, "ER_DUP_EMAIL");
                // The counter gives both ids: the externalId "usr-<n>" and the internal_id n.
                int n = ++nextId;
                JsonObject u = obj("id", "usr-" + n, "internal_id", n, "username", email, "password", str(b, "password"), "type", "BLUECREW",
                        "status", "STARTED_SIGN_UP", "firstName", str(b, "first_name"), "lastName", str(b, "last_name"), "points", 0,
                        "referrerCode", str(b, "referrerCode"), "source", str(b, "source"));
                // Signed-up users are stored like seeded ones, so they can log in and get tokens
                // at once.
                users.put("usr-" + n, u);
                return obj("authToken", issue(u), "externalId", "usr-" + n, "id", n);
            }
            // Returns the seed's element itself.
            case "GET noauth/candidatesources" -> { return seed.get("sources"); }
            case "POST noauth/user/requestPasswordReset" -> {
                // Recorded before the username check, so requests for unknown usernames also show
                // up in "passwordResets".
                record("passwordResets", b, null);
                if (byEmail(str(b, "username")) == null) throw new Err(400, "ER_USERNAME");
                return null;
            }
            case "POST noauth/user/validate" -> {
                if (byEmail(str(b, "username")) != null) throw new Err(400, "ER_DUP_EMAIL");
                for (JsonObject u : users.values()) if (Objects.equals(str(u, "phone_number"), str(b, "phone"))) throw new Err(400, "ER_DUP_PHONE");
                // The zip is compared as a string with the seed's servedZips. The checks run in
                // order (email, then phone, then zip), and the first failure is reported.
                if (!has(seed.getAsJsonArray("servedZips"), str(b, "zipcode"))) throw new Err(400, "ER_ZIPCODE");
                return null;
            }
            // Lead users are only recorded; no account is created.
            case "PUT noauth/user/createLeadUser" -> { record("leads", b, null); return null; }
            // A missing latitude or longitude is left out of the answer by obj.
            case "GET user/status" -> {
                return obj("latitude", me.get("latitude"), "longitude", me.get("longitude"), "firstName", str(me, "firstName"), "lastName", str(me, "lastName"),
                        "intercom", new JsonObject(), "pointsTotal", num(me, "points", 0), "profilePic", str(me, "profilePictureUrl"), "status", str(me, "status"));
            }
            // The token comes from the stored copy of the body and is also put on the user.
            case "PUT user/addPushToken" -> { me.addProperty("pushToken", str(record("pushTokens", b, uid), "token")); return null; }
            // The base64 string is decoded only to check it; the original string is what gets
            // stored.
            case "PUT files/upload/profilepicture" -> {
                String data = str(b, "profilePicture_base64");
                if (blank(data)) throw new Err(400, "ER_PICTURE");
                Base64.getDecoder().decode(data);
                me.addProperty("picture", data);
                // The picture is served back under the API base, by the pictures branch at the top
                // of route.
                me.addProperty("profilePictureUrl", baseUrl() + "pictures/" + uid + ".jpg");
                // The picture id takes the next value of the shared counter.
                return obj("id", "pic-" + ++nextId, "url", str(me, "profilePictureUrl"));
            }
            case "POST users/phone" -> {
                String phone = str(b, "phone_number");
                // Exactly ten digits, for example "5551234567"; the caller's own current number
                // does not count as a duplicate.
                if (phone == null || !phone.matches("\\d{10}")) throw new Err(400, "ER_PHONE_NUMBER");
                for (JsonObject u : users.values()) if (u != me && phone.equals(str(u, "phone_number"))) throw new Err(400, "ER_DUP_PHONE");
                // Four digits, from 1000 to 9999.
                lastSmsCode = String.valueOf(1000 + random.nextInt(9000));
                // The number stays pending until it is verified. Each new code resets the attempt
                // count and replaces any earlier code.
                me.addProperty("pendingPhone", phone);
                me.addProperty("smsCode", lastSmsCode);
                me.addProperty("codeAttempts", 0);
                rec("sms").add(obj("phone", phone, "code", lastSmsCode, "by", uid));
                return null;
            }
            case "POST users/phoneverify" -> {
                String code = str(b, "code");
                if (code == null || !code.matches("\\d{4}")) throw new Err(400, "ER_CODE_FORMAT");
                if (!me.has("smsCode")) throw new Err(400, "ER_CODE");
                // The attempt is counted before the comparison, so attempts one to five can
                // succeed, and the sixth is refused even with the right code.
                me.addProperty("codeAttempts", num(me, "codeAttempts", 0) + 1);
                if (num(me, "codeAttempts", 0) > 5) throw new Err(400, "ER_ATTEMPTS");
                if (!code.equals(str(me, "smsCode"))) throw new Err(400, "ER_INVALID_CODE");
                // On success the pending number becomes phone_number, and the code is removed, so
                // it cannot be used twice.
                me.add("phone_number", me.remove("pendingPhone"));
                me.remove("smsCode");
                me.addProperty("phoneVerified", true);
                return null;
            }
            case "PATCH users/zipcode" -> {
                String zip = str(b, "zipcode");
                // Five digits are required, but the zip is saved even when it is not served; the
                // answer only reports eligibility.
                if (zip == null || !zip.matches("\\d{5}")) throw new Err(400, "ER_ZIPCODE");
                boolean eligible = has(seed.getAsJsonArray("servedZips"), zip);
                me.addProperty("zipcode", zip);
                return obj("status", eligible ? 1 : 0, "zipcode_eligible", eligible);
            }
            // Returns the user's current question, or the first question when none has been
            // answered.
            case "GET user/question" -> { return question(questionIndex(num(me, "question", num(questions.get(0), "id", 0))), me); }
            case "POST question/*/answer" -> {
                // An unknown question id answers 404 before anything is stored.
                int i = questionIndex(Integer.parseInt(id));
                JsonObject a = record("answers", b, uid);
                a.addProperty("questionId", Integer.parseInt(id));
                if (!me.has("answers")) me.add("answers", new JsonObject());
                // The answer is kept on the user under the question id, replacing any earlier
                // answer to that question.
                me.getAsJsonObject("answers").add(id, b);
                // With three questions, answering the one at index 2 gives min(3, 2) = 2, so the
                // last question stays current.
                JsonObject next = questions.get(Math.min(i + 1, questions.size() - 1));
                me.addProperty("question", num(next, "id", 0));
                // Reaching a FINISHED question moves the user's status to PENDING.
                if ("FINISHED".equals(str(next, "type"))) me.addProperty("status", "PENDING");
                return question(questions.indexOf(next), me);
            }
            case "POST question/*/previous" -> {
                int i = questionIndex(Integer.parseInt(id));
                // The first question has nothing before it.
                if (i <= 0) throw new Err(400, "ER_NO_PREVIOUS");
                me.addProperty("question", num(questions.get(i - 1), "id", 0));
                return question(i - 1, me);
            }
            case "GET users/*/previousjobs", "POST users/*/previousjobs", "PUT users/*/previousjobs", "PATCH users/*/previousjobs" -> {
                // Callers may touch only the history of their own internal_id; managers get no
                // exception here.
                if (Integer.parseInt(id) != num(me, "internal_id", -1)) throw new Err(403, "ER_FORBIDDEN");
                return workHistory(method, Integer.parseInt(id), b);
            }
            // endregion
            // region - worker jobs
            case "GET user/*/browseJobs" -> {
                JsonArray out = new JsonArray();
                // own lets a worker ask only about themselves, while a manager may ask about any
                // user.
                String who = own(me, id);
                for (JsonObject j : jobs.values()) if (browsable(j, who)) out.add(jobResponse(j, who, false));
                return out;
            }
            case "GET user/*/scheduledJobs" -> {
                // Lists the jobs the user is booked or waitlisted on, and counts the ones still
                // open to them.
                JsonArray out = new JsonArray();
                String who = own(me, id);
                int recommended = 0;
                for (JsonObject j : jobs.values()) {
                    if (has(arr(j, "booked"), who) || has(arr(j, "waitlist"), who)) out.add(jobResponse(j, who, true));
                    if (browsable(j, who)) recommended++;
                }
                return obj("jobs", out, "numberOfRecommendedJobs", recommended);
            }
            case "POST job/*/accept" -> {
                JsonObject j = findJob(id);
                // The checks run in order: already applied, job already ended, clash with another
                // booked job (waitlisted jobs are not counted), and finally capacity. The answers
                // are plain-text strings.
                if (has(arr(j, "booked"), uid) || has(arr(j, "waitlist"), uid)) return "ALREADY_APPLIED";
                if (parse(str(j, "end_date_time")) < System.currentTimeMillis()) return "NOT_AVAILABLE";
                for (JsonObject o : jobs.values()) if (o != j && has(arr(o, "booked"), uid) && overlaps(o, j)) return "OVERLAP";
                // Applying again after declining clears the decline.
                arr(j, "declined").remove(new JsonPrimitive(uid));
                // "needed" defaults to 1; once the booked count reaches it, further applicants
                // join the waitlist.
                if (arr(j, "booked").size() >= num(j, "needed", 1)) { arr(j, "waitlist").add(uid); return "ADDED_TO_WAITLIST"; }
                arr(j, "booked").add(uid);
                return "SUCCESS";
            }
            // Worked out from the booked count each time; nothing is stored.
            case "PUT job/*/status" -> { JsonObject j = findJob(id); return arr(j, "booked").size() >= num(j, "needed", 1) ? "FILLED" : "OPEN"; }
            case "PUT job/*/applicationAppeal" -> { findJob(id); record("appeals", b, uid).addProperty("jobId", id); return null; }
            case "PUT user/cancelJob" -> {
                JsonObject j = findJob(str(b, "jobId"));
                // The non-short-circuit | makes both removals run, so wasBooked is true if the
                // user was in either list.
                boolean wasBooked = arr(j, "booked").remove(new JsonPrimitive(uid)) | arr(j, "waitlist").remove(new JsonPrimitive(uid));
                // Cancelling a job never applied for marks it declined, which hides it from
                // browsing.
                if (!wasBooked && !has(arr(j, "declined"), uid)) arr(j, "declined").add(uid);
                record("cancellations", b, uid).addProperty("wasBooked", wasBooked);
                return "SUCCESS";
            }
            case "PUT timestamps/putClockData" -> { return clock(b, me); }
            case "POST user/*/timestamps" -> {
                JsonArray out = new JsonArray();
                // Without a shift in the body, -1 is used.
                for (JsonObject t : timestamps(own(me, id), str(b, "jobId"), num(b, "shift", -1)))
                    out.add(obj("id", t.get("id"), "is_no_phone", t.has("noPhoneClock"), "date", str(t, "time"), "type", str(t, "type")));
                return out;
            }
            case "GET user/getPings" -> {
                // Returns the user's first unanswered ping; when there is none, serve sends {}.
                for (JsonObject p : pings) if (uid.equals(str(p, "userId")) && !p.has("answer")) return p;
                return null;
            }
            case "PUT user/respondToPing" -> {
                record("pingAnswers", b, uid);
                // Every ping whose id matches gets the answer; ids are compared as strings.
                for (JsonObject p : pings) if (Objects.equals(str(p, "id"), str(b, "pingId"))) p.addProperty("answer", str(b, "response"));
                return null;
            }
            case "POST user/*/pipeline" -> {
                JsonArray out = new JsonArray();
                // Lists the seed's pipelines minus those this user has already decided on.
                for (JsonObject p : pipelines()) if (decision(str(p, "pipelineId"), own(me, id)) == null) out.add(p);
                return out;
            }
            case "PUT pipeline/*/accept", "PUT pipeline/*/reject" -> {
                if (pipelines().stream().noneMatch(p -> id.equals(str(p, "pipelineId")))) throw new Err(404, "ER_NOT_FOUND");
                // Each user decides on a pipeline once; s[2] records whether the decision was
                // "accept" or "reject".
                if (decision(id, uid) != null) throw new Err(400, "ER_ALREADY_ANSWERED");
                JsonObject d = record("pipelineDecisions", b, uid);
                d.addProperty("pipelineId", id);
                d.addProperty("decision", s[2]);
                return null;
            }
            case "GET company/*/reviews" -> {
                JsonArray out = new JsonArray();
                // Each copy shows only this caller's vote as my_rating; everyone else's votes are
                // removed.
                for (JsonObject r : reviews) if (id.equals(str(r, "companyId"))) { JsonObject o = r.deepCopy(); o.add("my_rating", o.getAsJsonObject("votes").get(uid)); o.remove("votes"); out.add(o); }
                return out;
            }
            case "PUT company/createReview" -> {
                JsonObject j = findJob(str(b, "jobId"));
                int rating = num(b, "rating", 0);
                // Ratings run from 1 to 5. The new review is tied to the job's company, with the
                // caller's name copied in.
                if (rating < 1 || rating > 5) throw new Err(400, "ER_RATING");
                record("shiftReviews", b, uid);
                reviews.add(obj("id", ++nextId, "companyId", str(j, "companyId"), "first_name", str(me, "firstName"), "last_name", str(me, "lastName"),
                        "rating", rating, "feedback", str(b, "feedback"), "reason", str(b, "reason"), "up_votes", 0, "down_votes", 0,
                        "created_at", fmt(System.currentTimeMillis()), "votes", new JsonObject()));
                return null;
            }
            case "PUT reviews/*/rate", "PUT reviews/*/removeRating" -> {
                // Reviews are matched by numeric id.
                JsonObject r = reviews.stream().filter(x -> num(x, "id", -1) == Integer.parseInt(id)).findFirst().orElseThrow(() -> new Err(404, "ER_NOT_FOUND"));
                JsonObject votes = r.getAsJsonObject("votes");
                // Any earlier vote by this user is undone first, so voting again moves the vote
                // rather than adding one. For example, an up vote followed by rate with rating 0
                // gives up_votes -1 and down_votes +1. removeRating stops after this step.
                if (votes.has(uid)) { String k = votes.remove(uid).getAsInt() == 1 ? "up_votes" : "down_votes"; r.addProperty(k, num(r, k, 0) - 1); }
                // A rating of 1, or no rating at all, counts as up (1); anything else counts as
                // down (0).
                if (s[2].equals("rate")) { int v = num(b, "rating", 1) == 1 ? 1 : 0; votes.addProperty(uid, v); String k = v == 1 ? "up_votes" : "down_votes"; r.addProperty(k, num(r, k, 0) + 1); }
                return null;
            }
            case "GET chat/*/contacts" -> {
                // A manager gets the workers booked on their company's jobs. A worker gets the
                // managers of companies whose jobs they are booked on. The set drops duplicates
                // and keeps the order each id was first seen.
                Set<String> ids = new LinkedHashSet<>();
                for (JsonObject j : jobs.values())
                    if (isManager(me) ? num(j, "company", 0) == num(me, "company_id", -1) : has(arr(j, "booked"), own(me, id)))
                        for (JsonObject u : users.values())
                            if (isManager(me) ? has(arr(j, "booked"), str(u, "id")) : isManager(u) && num(u, "company_id", 0) == num(j, "company", -1)) ids.add(str(u, "id"));
                JsonArray out = new JsonArray();
                // Every contact is sent with status 1.
                for (String i : ids) { JsonObject u = users.get(i); out.add(obj("userId", i, "userName", str(u, "firstName") + " " + str(u, "lastName"), "status", 1, "imageLink", str(u, "profilePictureUrl"), "email", str(u, "username"))); }
                return obj("status", "SUCCESS", "response", out);
            }
            // endregion
        }
        // region - manager
        if (!key.matches("\\S+ (company/(crew|getTerminalCode)|companies/|ratings/|job/(add|remove)NoShow).*")) throw new Err(404, "ER_NOT_FOUND");
        // Only manager paths get this far; any other unmatched key has already been answered 404,
        // so a worker asking for an unknown path gets 404 rather than 403.
        if (!isManager(me)) throw new Err(403, "ER_NOT_MANAGER");
        // A manager without company_id gets -1, which matches no company.
        int cid = num(me, "company_id", -1);
        switch (key) {
            case "GET company/getTerminalCode" -> {
                JsonObject c = companies.get(cid);
                // The code is reused until it expires. A new four-digit code stays valid for
                // terminalMinutes minutes (default 10), for example now plus 600000 ms.
                if (!c.has("terminalExpires") || parse(str(c, "terminalExpires")) < System.currentTimeMillis()) {
                    c.addProperty("terminalCode", 1000 + random.nextInt(9000));
                    c.addProperty("terminalExpires", fmt(System.currentTimeMillis() + num(seed, "terminalMinutes", 10) * 60_000L));
                }
                return obj("code", num(c, "terminalCode", 0), "expires", str(c, "terminalExpires"));
            }
            case "POST companies/*/jobs" -> {
                // A manager sees only their own company's jobs. Each date filter is optional; a
                // missing one leaves that end of the range open.
                if (Integer.parseInt(id) != cid) throw new Err(403, "ER_FORBIDDEN");
                return companyJobs(cid, b.has("startDate") ? parse(str(b, "startDate")) : 0, b.has("endDate") ? parse(str(b, "endDate")) : Long.MAX_VALUE);
            }
            case "GET company/crew/get" -> {
                JsonArray out = new JsonArray();
                // Lists only this company's crews, each with its members' details.
                for (JsonObject c : crews.values()) {
                    if (num(c, "company", 0) != cid) continue;
                    JsonArray members = new JsonArray();
                    for (JsonElement w : arr(c, "users")) {
                        JsonObject u = users.get(w.getAsString());
                        members.add(obj("user_id", num(u, "internal_id", 0), "external_id", str(u, "id"), "first_name", str(u, "firstName"), "last_name", str(u, "lastName"), "profile_picture_url", str(u, "profilePictureUrl")));
                    }
                    out.add(obj("id", num(c, "id", 0), "name", str(c, "name"), "createdAt", str(c, "createdAt"), "users", members));
                }
                return out;
            }
            case "PUT company/crew/add", "PUT company/crew/update" -> {
                String name = str(b, "name");
                if (blank(name)) throw new Err(400, "ER_CREW_NAME");
                // add makes a new crew with a fresh id; update loads the existing crew through
                // crew(), which answers 404 for another company's crew. Names must be unique
                // within the company, ignoring case, with the crew itself excluded from the check.
                JsonObject crew = key.endsWith("add") ? obj("id", ++nextId, "company", cid, "createdAt", fmt(System.currentTimeMillis())) : crew(b, cid);
                for (JsonObject c : crews.values()) if (c != crew && num(c, "company", 0) == cid && name.equalsIgnoreCase(str(c, "name"))) throw new Err(400, "ER_DUP_CREW");
                crew.addProperty("name", name);
                // workers checks that every id is a non-manager user, then returns the body's
                // array, which replaces the member list wholesale.
                crew.add("users", workers(b));
                // The crew is stored only once all checks have passed; putting an existing id
                // replaces that crew.
                crews.put(num(crew, "id", 0), crew);
                return null;
            }
            case "PUT company/crew/delete" -> { crews.remove(num(crew(b, cid), "id", 0)); return null; }
            case "PUT company/crew/addUsers" -> {
                JsonArray members = arr(crew(b, cid), "users");
                // Members already in the crew are skipped, so nobody is listed twice.
                for (JsonElement w : workers(b)) if (!members.contains(w)) members.add(w);
                return null;
            }
            case "PUT company/crew/deleteUsers" -> {
                JsonArray members = arr(crew(b, cid), "users");
                for (JsonElement w : workers(b)) members.remove(w);
                return null;
            }
            case "PUT ratings/record" -> {
                for (JsonObject r : list(b, "ratingsArray")) {
                    // Each rating overwrites the worker's latest_rating and is recorded on its
                    // own; if a later userId is bad, the entries already applied stay applied.
                    worker(str(r, "userId")).addProperty("latest_rating", num(r, "rating", 0));
                    record("ratings", r, uid);
                }
                return null;
            }
            case "PUT ratings/dontSendBack" -> { worker(str(b, "userId")); record("dontSendBack", b, uid); return null; }
            case "PUT ratings/addFavorite" -> {
                worker(str(b, "userId"));
                // Recorded only once per worker and company.
                if (!isFavorite(str(b, "userId"), cid)) record("favorites", b, uid).addProperty("company", cid);
                return null;
            }
            case "PUT ratings/removeFavorite" -> {
                rec("favorites").removeIf(f -> Objects.equals(str(f, "userId"), str(b, "userId")) && num(f, "company", 0) == cid);
                return null;
            }
            case "PUT job/addNoShow", "PUT job/removeNoShow" -> {
                findJob(str(b, "jobId"));
                worker(str(b, "userId"));
                // Any record for the same worker, job and shift is removed first, so addNoShow
                // never duplicates and removeNoShow clears it.
                rec("noShows").removeIf(n -> sameShift(n, str(b, "userId"), str(b, "jobId"), num(b, "shift", -1)));
                if (key.endsWith("addNoShow")) record("noShows", b, uid);
                return null;
            }
        }
        // endregion
        throw new Err(404, "ER_NOT_FOUND");
    }

    // region - work

    private JsonObject clock(JsonObject b, JsonObject me) {
        // Checks in order that the job exists, that the shift exists, and that type and time are
        // present.
        JsonObject j = findJob(str(b, "jobId"));
        // A body userId lets a manager clock for a worker; a worker may clock only for themselves.
        String worker = b.has("userId") ? str(b, "userId") : str(me, "id"), type = str(b, "type");
        shiftOf(j, num(b, "shift", -1));
        if (!CLOCK_TYPES.contains(type) || blank(str(b, "time"))) throw new Err(400, "ER_CLOCK_DATA");
        if (isManager(me)) {
            if (num(j, "company", 0) != num(me, "company_id", -1)) throw new Err(403, "ER_FORBIDDEN");
        } else {
            if (!worker.equals(str(me, "id"))) throw new Err(403, "ER_FORBIDDEN");
            if (!has(arr(j, "booked"), worker)) throw new Err(400, "ER_NOT_BOOKED");
            // Terminal jobs need the company's current terminal code. A missing or non-positive
            // code gives REQUIRED, and a wrong code gives INVALID; a company that never generated
            // a code compares against -2, so any code is INVALID. A code past terminalExpires
            // gives EXPIRED.
            if (j.has("isTerminal") && j.get("isTerminal").getAsBoolean()) {
                JsonObject c = companies.get(num(j, "company", 0));
                if (num(b, "verificationCode", -1) <= 0) throw new Err(400, "ER_VERIFICATION_CODE_REQUIRED");
                if (num(b, "verificationCode", -1) != num(c, "terminalCode", -2)) throw new Err(400, "ER_VERIFICATION_CODE_INVALID");
                if (parse(str(c, "terminalExpires")) < System.currentTimeMillis()) throw new Err(400, "ER_VERIFICATION_CODE_EXPIRED");
            }
        }
        // Stored with "by" set to the caller and "userId" set to the worker. The time string is
        // kept as sent, unparsed.
        JsonObject t = record("timestamps", b, str(me, "id"));
        t.addProperty("id", ++nextId);
        t.addProperty("userId", worker);
        // Only a worker's SHIFT_END asks the app to prompt for a rating.
        return obj("promptRating", type.equals("SHIFT_END") && !isManager(me));
    }

    /**
     * Builds a copy of a job for one worker. In browse view each shift is just its day; in
     * schedule view each shift also carries clock times, lunch minutes and a status.
     */
    private JsonObject jobResponse(JsonObject j, String uid, boolean scheduled) {
        JsonObject o = j.deepCopy();
        JsonArray shifts = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject t : list(j, "shiftTimes")) {
            // In browse view a shift is only its day string.
            if (!scheduled) { shifts.add(t.get("day")); continue; }
            int n = num(t, "shift", 0);
            String in = null, out = null;
            // If a shift has several clocks of one type, the last one recorded wins.
            for (JsonObject ts : timestamps(uid, str(j, "jobId"), n)) {
                if ("SHIFT_START".equals(str(ts, "type"))) in = str(ts, "time");
                if ("SHIFT_END".equals(str(ts, "type"))) out = str(ts, "time");
            }
            // A shift that has not ended has no status. A recorded no-show gives NO_SHOW.
            // Otherwise the clocks decide: in and out gives PENDING, only in gives ONSITE_MISSING,
            // only out gives OFFSITE_ONSITE, and neither gives MISSING_MISSING.
            String status = parse(str(t, "endTime")) > now ? null
                    : rec("noShows").stream().anyMatch(x -> sameShift(x, uid, str(j, "jobId"), n)) ? "NO_SHOW"
                    : in != null ? (out != null ? "PENDING" : "ONSITE_MISSING") : out != null ? "OFFSITE_ONSITE" : "MISSING_MISSING";
            JsonObject sh = t.deepCopy();
            sh.addProperty("in", in);
            sh.addProperty("out", out);
            sh.addProperty("lunch", num(j, "minLunch", 0));
            sh.addProperty("status", status);
            shifts.add(sh);
        }
        // Internal seed fields are stripped from the copy.
        for (String k : List.of("booked", "waitlist", "declined", "shiftTimes", "days", "start", "end", "needed", "company")) o.remove(k);
        o.add("shifts", shifts);
        o.addProperty("isWaitlist", has(arr(j, "waitlist"), uid));
        return o;
    }

    /**
     * Covers only shifts whose start lies within from..to, both ends included. Jobs are listed
     * with their matching shifts. Workers are everyone booked on those jobs plus every member of
     * the company's crews.
     */
    private JsonObject companyJobs(int cid, long from, long to) {
        JsonArray js = new JsonArray(), ss = new JsonArray(), ws = new JsonArray();
        Set<String> workers = new LinkedHashSet<>();
        for (JsonObject j : jobs.values()) {
            if (num(j, "company", 0) != cid) continue;
            boolean any = false;
            for (JsonObject t : list(j, "shiftTimes")) {
                long st = parse(str(t, "startTime"));
                if (st < from || st > to) continue;
                any = true;
                int n = num(t, "shift", 0);
                JsonArray scheduled = new JsonArray(), onsite = new JsonArray(), offsite = new JsonArray();
                // Every booked worker is scheduled with confirmed 2. They are listed onsite only
                // with at least one clock for the shift, and offsite when a no-show is recorded.
                for (JsonElement w : arr(j, "booked")) {
                    JsonObject u = users.get(w.getAsString());
                    workers.add(str(u, "id"));
                    scheduled.add(obj("id", num(u, "internal_id", 0), "confirmed", 2));
                    JsonArray stamps = new JsonArray();
                    for (JsonObject ts : timestamps(str(u, "id"), str(j, "jobId"), n))
                        stamps.add(obj("id", ts.get("id"), "is_no_phone", ts.has("noPhoneClock") ? 1 : 0, "time", str(ts, "time"), "type", str(ts, "type")));
                    if (stamps.size() > 0) onsite.add(obj("id", num(u, "internal_id", 0), "timestamps", stamps));
                    if (rec("noShows").stream().anyMatch(x -> sameShift(x, str(u, "id"), str(j, "jobId"), n))) offsite.add(obj("id", num(u, "internal_id", 0), "reason", "NO_SHOW"));
                }
                ss.add(obj("day", str(t, "day"), "start_time", str(t, "startTime"), "end_time", str(t, "endTime"), "job_id", num(j, "id", 0), "shift", n,
                        "scheduled", scheduled, "onsite", onsite, "offsite", offsite));
            }
            // A job is listed only if at least one of its shifts fell within the range.
            if (any) js.add(obj("id", num(j, "id", 0), "external_id", str(j, "jobId"), "company_name", str(j, "companyName"), "start_date", str(j, "start_date_time"),
                    "end_date", str(j, "end_date_time"), "min_lunch", num(j, "minLunch", 0), "needed", num(j, "needed", 0), "supervisor", str(j, "supervisor"), "title", str(j, "title")));
        }
        // Crew members are added even without bookings; the set keeps each worker once.
        for (JsonObject c : crews.values()) if (num(c, "company", 0) == cid) for (JsonElement w : arr(c, "users")) workers.add(w.getAsString());
        for (String w : workers) {
            JsonObject u = users.get(w);
            ws.add(obj("id", num(u, "internal_id", 0), "external_id", w, "first_name", str(u, "firstName"), "last_name", str(u, "lastName"), "is_favorite", isFavorite(w, cid),
                    "latest_rating", num(u, "latest_rating", 0), "profile_url", str(u, "profilePictureUrl"), "phone", str(u, "phone_number")));
        }
        return obj("jobs", js, "shifts", ss, "workers", ws);
    }

    /**
     * The method chooses the action: GET lists, POST creates, PUT updates, PATCH deletes. The
     * body's "id" picks one of the owner's entries.
     */
    private Object workHistory(String method, int owner, JsonObject b) {
        List<JsonObject> all = rec("workHistory");
        JsonObject entry = null;
        // Entries are matched on both owner and id; an entry without an id reads as -1 and a body
        // without one as -2, so they never match. If several entries match, the last wins.
        for (JsonObject e : all) if (num(e, "userId", 0) == owner && num(e, "id", -1) == num(b, "id", -2)) entry = e;
        // PUT and PATCH need an existing entry; otherwise they answer 404.
        if (!method.equals("GET") && !method.equals("POST") && entry == null) throw new Err(404, "ER_NOT_FOUND");
        if (method.equals("PATCH")) { all.remove(entry); return null; }
        if (method.equals("GET")) {
            JsonArray out = new JsonArray();
            for (JsonObject e : all) if (num(e, "userId", 0) == owner) {
                JsonArray names = new JsonArray();
                for (JsonObject sk : skills(e)) names.add(sk.get("name"));
                // end_year is left out when end_date is blank, including the text "null".
                out.add(obj("id", num(e, "id", 0), "company_name", str(e, "company_name"), "title", str(e, "title"), "length", str(e, "length"), "end_year", blank(str(e, "end_date")) ? null : str(e, "end_date"), "skills", names));
            }
            return out;
        }
        // A missing end_date gets its own error; the text "null" passes this check, unlike in
        // blank.
        if (blank(str(b, "company_name")) || blank(str(b, "title"))) throw new Err(400, "ER_WORK_HISTORY");
        if (str(b, "end_date") == null || str(b, "end_date").isBlank()) throw new Err(400, "ER_END_DATE");
        // A POST whose id matches an existing entry updates that entry instead of adding one.
        if (entry == null) { entry = obj("id", ++nextId, "userId", owner); all.add(entry); }
        // All five fields are overwritten; a field missing from the body is stored as JSON null.
        for (String k : List.of("company_name", "title", "length", "end_date", "skills")) entry.add(k, b.get(k));
        if (method.equals("POST")) return obj("insertId", num(entry, "id", 0));
        // PUT answers with the full skill objects from the seed.
        JsonArray skillsArr = new JsonArray();
        for (JsonObject sk : skills(entry)) skillsArr.add(sk);
        return obj("id", num(entry, "id", 0), "company_name", str(entry, "company_name"), "title", str(entry, "title"), "length", str(entry, "length"), "end_date", str(entry, "end_date"), "skillsArr", skillsArr);
    }

    /**
     * Returns the question at index i with navigation data added: every question id, the next id
     * (-1 after the last), a back-button flag and progress. For a LIST question it also returns
     * the choices already given.
     */
    private JsonObject question(int i, JsonObject me) {
        JsonObject q = questions.get(i), o = q.deepCopy();
        JsonArray ids = new JsonArray();
        for (JsonObject x : questions) ids.add(num(x, "id", 0));
        o.add("question_array", ids);
        o.addProperty("next_question", i + 1 < questions.size() ? num(questions.get(i + 1), "id", 0) : -1);
        o.addProperty("show_back_button", i > 0);
        o.addProperty("num_answered", i);
        o.addProperty("num_questions", questions.size());
        // With 5 questions and i = 2, progress is 2 / 4 = 0.5; Math.max keeps a single question
        // from dividing by zero.
        o.addProperty("progress", (float) i / Math.max(1, questions.size() - 1));
        if (!o.has("optionsArr")) o.add("optionsArr", new JsonArray());
        // The caller's earlier answer is looked up by question id, so a LIST question shows the
        // choices made before.
        JsonObject prev = me.has("answers") ? me.getAsJsonObject("answers").getAsJsonObject(String.valueOf(num(q, "id", 0))) : null;
        if ("LIST".equals(str(q, "type"))) o.add("choicesArr", prev != null && prev.has("choicesArr") ? prev.get("choicesArr") : new JsonArray());
        return o;
    }

    private int questionIndex(int id) {
        for (int i = 0; i < questions.size(); i++) if (num(questions.get(i), "id", 0) == id) return i;
        // An unknown id answers 404.
        throw new Err(404, "ER_NOT_FOUND");
    }

    // endregion
    // region - helpers

    private JsonObject auth(String header) {
        // The header must start with "Bearer ": a missing header answers 401 and an unknown token
        // 403.
        if (header == null || !header.startsWith("Bearer ")) throw new Err(401, "ER_NOT_AUTHENTICATED");
        String uid = tokens.get(header.substring(7).trim());
        if (uid == null) throw new Err(403, "ER_INVALID_TOKEN");
        return users.get(uid);
    }

    private String issue(JsonObject u) {
        // "tok-" followed by the hex of a random long with its sign bit cleared, so the value is
        // never negative.
        String token = "tok-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, str(u, "id"));
        return token;
    }

    private JsonObject byEmail(String email) {
        // Compares ignoring case and surrounding spaces; a null email matches nobody.
        for (JsonObject u : users.values()) if (email != null && email.trim().equalsIgnoreCase(str(u, "username"))) return u;
        return null;
    }

    /**
     * A root that is not an object throws IllegalStateException, which serve answers with 400.
     */
    private static JsonObject json(String s) { return new JsonParser().parse(s).getAsJsonObject(); }

    private static String own(JsonObject me, String id) {
        // Managers may act for any id; workers only for their own externalId.
        if (!id.equals(str(me, "id")) && !isManager(me)) throw new Err(403, "ER_FORBIDDEN");
        return id;
    }

    private static boolean isManager(JsonObject u) { return MANAGER_TYPES.contains(str(u, "type")); }

    private JsonObject worker(String id) {
        JsonObject u = users.get(id);
        // The id must name an existing user who is not a manager; otherwise the answer is 400
        // ER_USER.
        if (u == null || isManager(u)) throw new Err(400, "ER_USER");
        return u;
    }

    private JsonArray workers(JsonObject b) {
        // Every id is checked before anything is returned, so one bad id rejects the whole list.
        for (JsonElement w : arr(b, "users")) worker(w.getAsString());
        // Returns the body's own array (an empty one if it was missing).
        return arr(b, "users");
    }

    private JsonObject crew(JsonObject b, int cid) {
        // A missing crewId reads as -1 and finds nothing, which gives 404 ER_CREW.
        JsonObject c = crews.get(num(b, "crewId", -1));
        if (c == null || num(c, "company", 0) != cid) throw new Err(404, "ER_CREW");
        return c;
    }

    private boolean isFavorite(String worker, int cid) {
        return rec("favorites").stream().anyMatch(f -> worker.equals(str(f, "userId")) && num(f, "company", 0) == cid);
    }

    private JsonObject findJob(String id) {
        JsonObject j = jobs.get(id);
        if (j == null) throw new Err(404, "ER_JOB_NOT_FOUND");
        return j;
    }

    private static JsonObject shiftOf(JsonObject j, int n) {
        // Looks a shift up by its number; an unknown number answers 400 ER_SHIFT.
        for (JsonObject t : list(j, "shiftTimes")) if (num(t, "shift", -1) == n) return t;
        throw new Err(400, "ER_SHIFT");
    }

    private static boolean browsable(JsonObject j, String uid) {
        // A job is browsable when the user is not booked, waitlisted or declined on it and its
        // last shift has not ended.
        return !has(arr(j, "booked"), uid) && !has(arr(j, "waitlist"), uid) && !has(arr(j, "declined"), uid) && parse(str(j, "end_date_time")) > System.currentTimeMillis();
    }

    private static boolean overlaps(JsonObject a, JsonObject b) {
        // Shifts that only touch do not overlap: 08:00–12:00 and 12:00–16:00 fail the first test,
        // since 12:00 < 12:00 is false.
        for (JsonObject x : list(a, "shiftTimes")) for (JsonObject y : list(b, "shiftTimes"))
            if (parse(str(x, "startTime")) < parse(str(y, "endTime")) && parse(str(y, "startTime")) < parse(str(x, "endTime"))) return true;
        return false;
    }

    private List<JsonObject> timestamps(String uid, String jobId, int shift) {
        List<JsonObject> out = new ArrayList<>();
        // Records come back in the order they were stored.
        for (JsonObject t : rec("timestamps")) if (sameShift(t, uid, jobId, shift)) out.add(t);
        return out;
    }

    private static boolean sameShift(JsonObject o, String uid, String jobId, int shift) {
        // Objects.equals also matches when both sides are null.
        return Objects.equals(str(o, "userId"), uid) && Objects.equals(str(o, "jobId"), jobId) && num(o, "shift", -1) == shift;
    }

    /**
     * Read from the seed on every call.
     */
    private List<JsonObject> pipelines() { return list(seed, "pipelines"); }

    private String decision(String pipelineId, String uid) {
        // Returns this user's decision on the pipeline, or null if there is none.
        for (JsonObject d : rec("pipelineDecisions")) if (pipelineId.equals(str(d, "pipelineId")) && uid.equals(str(d, "by"))) return str(d, "decision");
        return null;
    }

    private List<JsonObject> skills(JsonObject entry) {
        List<JsonObject> out = new ArrayList<>();
        // Skill ids are resolved against the seed's skills in the entry's order; ids not found
        // there are dropped.
        for (JsonElement id : arr(entry, "skills")) for (JsonObject sk : list(seed, "skills")) if (id.getAsInt() == num(sk, "id", -1)) out.add(sk);
        return out;
    }

    private List<JsonObject> rec(String kind) { return records.computeIfAbsent(kind, k -> new ArrayList<>()); }

    /** Keeps a copy of a request body, marked with the caller's externalId under "by". */
    private JsonObject record(String kind, JsonObject body, String by) {
        // The body is copied, so later changes to the stored record and to the body stay apart.
        JsonObject o = body.deepCopy();
        if (by != null) o.addProperty("by", by);
        rec(kind).add(o);
        return o;
    }

    private static List<JsonObject> copies(Iterable<JsonObject> src) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : src) out.add(o.deepCopy());
        return out;
    }

    /** Builds an object from key/value pairs; values are JsonElements, Strings, Numbers or Booleans (nulls are left out). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Keys sit at even positions and values follow them. A null value drops its key, so
        // obj("a", null, "b", 1) gives {"b":1}.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        // An element that is not an object throws IllegalStateException, which serve answers with
        // 400.
        for (JsonElement e : arr(o, k)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The array under k, added empty when missing. */
    private static JsonArray arr(JsonObject o, String k) {
        // A non-array value is replaced too. The returned array lives inside o, so callers can
        // change it in place.
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    /**
     * null is never contained.
     */
    private static boolean has(JsonArray a, String v) { return v != null && a.contains(new JsonPrimitive(v)); }

    /**
     * getAsString also reads numbers as text, so 5 becomes "5".
     */
    private static String str(JsonObject o, String k) { return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString(); }

    /**
     * A string such as "5" is parsed; non-numeric text throws NumberFormatException, which serve
     * answers with 400.
     */
    private static int num(JsonObject o, String k, int def) { return o == null || !o.has(k) || o.get(k).isJsonNull() ? def : o.get(k).getAsInt(); }

    /**
     * The text "null" also counts as blank.
     */
    private static boolean blank(String s) { return s == null || s.isBlank() || s.equals("null"); }

    /**
     * Formats in the local time zone with a numeric offset such as +0000, using a new formatter on
     * each call.
     */
    private static String fmt(long ms) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(ms)); }

    private static long parse(String s) {
        // Accepts only the format fmt writes; null or unparsable text answers 400 ER_DATE.
        try { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s).getTime(); }
        catch (ParseException | NullPointerException e) { throw new Err(400, "ER_DATE"); }
    }

    /** Today plus dayOffset days at "HH:mm", local time. */
    private static long at(int dayOffset, String hhmm) {
        // For offset 2 and "07:30", gives two days from today at 07:30:00.000 local time; hhmm
        // must have its digits at positions 0–1 and 3–4.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3, 5)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // endregion
}
