package com.torbedex.stub;

import com.torbedex.stub.StubHttpsServer.Reply;
import com.torbedex.stub.StubHttpsServer.Req;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The stand-in server's paths and the state they keep (collections of rows, keyed by name, in
 * memory; the seed file stub-seed.json fills the lists that exist before the user adds anything).
 * Paths are matched without the host (the app spells one backend under many hosts), case and a
 * leading "rest/"; the outside APIs are matched by host. Code 0 is success, as the app reads it.
 */
final class StubRoutes {
    interface H {
        Object on(Req r) throws Exception;
    }

    private static final Map<String, H> ROUTES = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> DB = new HashMap<>();
    private static final Map<String, String> OTPS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long nextId = 1000;
    /** Answers a test gives for a path or the end of one (StubHttpsServer.answer), before the handlers; reset clears them. */
    static final Map<String, Supplier<String>> ANSWERS = new HashMap<>();
    /** A 1x1 grey PNG: the placeholder for every image the app loads. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGM4AAAAwgDBUl5XUQAAAABJRU5ErkJggg==");

    private StubRoutes() {
    }

    // ---------------------------------------------------------------- state

    static synchronized void reset() {
        DB.clear();
        OTPS.clear();
        nextId = 1000;
        ANSWERS.clear();
        try (InputStream in = StubRoutes.class.getClassLoader().getResourceAsStream("stub-seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stub-seed.json is not on the class path");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> seed = (Map<String, Object>) StubJson.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Map.Entry<String, Object> e : seed.entrySet()) {
                for (Object row : (List<?>) e.getValue()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> m = (Map<String, Object>) row;
                    add(e.getKey(), new LinkedHashMap<>(m));
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized String otp(String key) {
        return OTPS.get(key);
    }

    static synchronized List<Map<String, Object>> copy(String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows(name)) {
            out.add(new LinkedHashMap<>(row));
        }
        return out;
    }

    static List<Map<String, Object>> rows(String name) {
        return DB.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Stores row in collection name, giving it an id when it has none. */
    static Map<String, Object> add(String name, Map<String, Object> row) {
        Object id = row.get("id");
        if (id == null || "".equals(id) || "0".equals(String.valueOf(id))) {
            row.put("id", ++nextId);
        } else if (id instanceof Number) {
            nextId = Math.max(nextId, ((Number) id).longValue());
        }
        rows(name).add(row);
        return row;
    }

    static List<Map<String, Object>> where(String name, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows(name)) {
            if (p.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    static List<Map<String, Object>> where(String name, String key, Object value) {
        return where(name, row -> String.valueOf(row.get(key)).equalsIgnoreCase(String.valueOf(value)));
    }

    static Map<String, Object> first(String name, String key, Object value) {
        List<Map<String, Object>> l = where(name, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The rows whose patientId is the caller's. */
    static List<Map<String, Object>> mine(String name, Req r) {
        return where(name, "patientId", pid(r));
    }

    /** Stores every param of r (with the caller's patientId when r names none) in name. */
    static Map<String, Object> save(String name, Req r) {
        Map<String, Object> row = new LinkedHashMap<>(r.params);
        Object id = row.get("id");
        if (id != null && !"".equals(id) && !"0".equals(id)) {
            Map<String, Object> old = first(name, "id", id);
            if (old != null) {
                old.putAll(row);
                return old;
            }
        }
        row.putIfAbsent("patientId", pid(r));
        row.put("dateCreated", now());
        return add(name, row);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A reply the app reads as success (code 0, response "Success"), or with "code" among kv as that outcome; its message in each spelling the app reads. */
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> given = m(kv);
        Object message = given.getOrDefault("response", "Success");
        Map<String, Object> m = m("code", 0, "response", message, "resposeMessage", message, "responseMessage", message);
        m.putAll(given);
        return m;
    }

    static Reply fail(int status, String message) {
        return Reply.status(status, m("code", 1, "response", message, "resposeMessage", message, "responseMessage", message));
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** A date the app posted as Date.toString() or as its local date_format3 (2026-12-16 20:04:30), in the ISO form every Gson of the app reads; now when unreadable. */
    static String iso(String posted) {
        try {
            Date d = new SimpleDateFormat(posted.matches("\\d.*") ? "yyyy-MM-dd HH:mm:ss" : "EEE MMM dd HH:mm:ss zzz yyyy", java.util.Locale.US).parse(posted);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.format(d);
        } catch (java.text.ParseException e) {
            return now();
        }
    }

    /** The day of a date as the app sends it (2026-12-3 17:28:04) or as stored (2026-12-03T17:28:04Z). */
    static LocalDate day(Object date) {
        return LocalDate.parse(String.valueOf(date).split("[ T]")[0], java.time.format.DateTimeFormatter.ofPattern("y-M-d"));
    }

    static double num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long lng(Object o) {
        return (long) num(o);
    }

    /** The user whose access token the Authorization header carries, or null. */
    static Map<String, Object> session(Req r) {
        String auth = r.headers.getOrDefault("authorization", "").trim();
        String token = auth.substring(auth.indexOf(' ') + 1).trim();
        return token.isEmpty() ? null : first("users", "access_token", token);
    }

    /** The patient the request is about: its patientId/userProfileId/profileId, else the session's. */
    static long pid(Req r) {
        for (String k : new String[] {"patientId", "userProfileId", "profileId", "targetProfileId"}) {
            if (lng(r.p(k)) > 0) {
                return lng(r.p(k));
            }
        }
        Map<String, Object> u = session(r);
        return u == null ? 0 : lng(u.get("patientId"));
    }

    static Map<String, Object> user(Req r) {
        Map<String, Object> u = first("users", "patientId", pid(r));
        return u != null ? u : session(r);
    }

    /** A page of list by the request's max and offset. */
    static List<Map<String, Object>> page(List<Map<String, Object>> list, Req r) {
        int offset = (int) Math.min(list.size(), Math.max(0, lng(r.p("offset"))));
        int max = r.p("max").isEmpty() ? list.size() : (int) lng(r.p("max"));
        return new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + Math.max(0, max))));
    }

    static String makeOtp(String... keys) {
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        for (String k : keys) {
            if (k != null && !k.isEmpty() && !"0".equals(k)) {
                OTPS.put(k, otp);
            }
        }
        return otp;
    }

    static boolean otpMatches(String otp, String... keys) {
        for (String k : keys) {
            if (k != null && !k.isEmpty() && !otp.isEmpty() && otp.equals(OTPS.get(k))) {
                OTPS.remove(k);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> jsonParam(Req r, String name) {
        Object o = StubJson.tryParse(r.p(name));
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    /** Straight-line distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }

    /** "lat,lng" to two numbers, or null. */
    static double[] point(String s) {
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Rows of name near (lat, lon), nearest first, each with distanceInKms. */
    static List<Map<String, Object>> near(String name, Req r) {
        return near(name, r, Double.MAX_VALUE);
    }

    /** Rows within the km that the request asks for, else within km. */
    static List<Map<String, Object>> near(String name, Req r, double limit) {
        double lat = num(r.p("latitude")), lon = num(r.p("longitude"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows(name)) {
            Map<String, Object> c = new LinkedHashMap<>(row);
            double km = metres(lat, lon, num(row.get("latitude")), num(row.get("longitude"))) / 1000;
            c.put("distanceInKms", Math.round(km * 100) / 100.0);
            if (km <= (r.p("distanceInKms").isEmpty() ? limit : num(r.p("distanceInKms")))) {
                out.add(c);
            }
        }
        out.sort((a, b) -> Double.compare(num(a.get("distanceInKms")), num(b.get("distanceInKms"))));
        return out;
    }

    static Map<String, Object> dist(double metres) {
        return m("text", String.format("%.1f km", metres / 1000), "value", Math.round(metres));
    }

    /** Driving time at 40 km/h. */
    static Map<String, Object> dur(double metres) {
        long s = Math.round(metres / (40_000.0 / 3600));
        return m("text", Math.max(1, s / 60) + " mins", "value", s);
    }

    /** Google's encoded-polyline format of the points. */
    static String polyline(List<double[]> points) {
        StringBuilder b = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[] {lat - lastLat, lng - lastLng}) {
                long e = v < 0 ? ~(v << 1) : v << 1;
                while (e >= 0x20) {
                    b.append((char) ((0x20 | (e & 0x1f)) + 63));
                    e >>= 5;
                }
                b.append((char) (e + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- dispatch

    static synchronized Object handle(Req r) throws Exception {
        String host = r.host.toLowerCase();
        String key = r.path.replaceFirst("^/+", "").toLowerCase().replaceFirst("^rest/", "");
        for (Map.Entry<String, Supplier<String>> answer : ANSWERS.entrySet()) {
            if (key.equals(answer.getKey()) || key.endsWith("/" + answer.getKey())) {
                return answer.getValue().get();
            }
        }
        if (host.equals("maps.googleapis.com")) {
            return r.path.contains("distancematrix") ? distanceMatrix(r) : directions(r);
        }
        if (host.equals("img.youtube.com") || host.equals("mera.pmjay.gov.in")) {
            // SevenDaysVideoListAdapter thumbnails; AyushmanBharatWebViewActivity's page
            return host.startsWith("img") ? PNG : new Reply(200, "text/html", "<html><body></body></html>".getBytes(StandardCharsets.UTF_8));
        }
        if (host.equals("www.opencellid.org")) {
            // TakeSelfieActivity: a cell tower's location, in the XML it parses
            Map<String, Object> cell = first("cells", "cellid", r.p("cellid"));
            return cell == null ? "<rsp stat=\"fail\"></rsp>"
                    : "<rsp stat=\"ok\"><cell lat=\"" + cell.get("latitude") + "\" lon=\"" + cell.get("longitude") + "\"/></rsp>";
        }
        if (host.equals("translation.googleapis.com")) {
            // CommunityFragmentPresenter: no translation here, the text comes back as it was sent
            return m("data", m("translations", List.of(m("translatedText", r.p("q"), "detectedSourceLanguage", r.p("source")))));
        }
        if (host.equals("www.torleza.com")) {
            return torleza(r);
        }
        H h = ROUTES.get(key);
        if (h == null) {
            for (Map.Entry<String, H> e : ROUTES.entrySet()) {
                if (e.getKey().endsWith("/") && key.startsWith(e.getKey())) {
                    h = e.getValue();
                    r.params.put("_tail", r.path.substring(r.path.toLowerCase().indexOf(e.getKey()) + e.getKey().length()));
                }
            }
        }
        return h == null ? fail(404, "no such service: " + r.path) : h.on(r);
    }

    static void on(H h, String... keys) {
        for (String k : keys) {
            ROUTES.put(k.toLowerCase(), h);
        }
    }

    // ---------------------------------------------------------------- outside APIs

    /** AmbulanceNewFlowStartActivity, BookAmbulance(NewFlow)Activity, NearbyAmbulanceListAdapter, NearBy*ListFragment(s), NearByVisibilityFrag. */
    static Object distanceMatrix(Req r) {
        List<Object> rowsOut = new ArrayList<>();
        for (String o : r.p("origins").split("\\|")) {
            List<Object> elements = new ArrayList<>();
            for (String d : r.p("destinations").split("\\|")) {
                double[] a = point(o), b = point(d);
                if (a == null || b == null) {
                    elements.add(m("status", "NOT_FOUND"));
                } else {
                    double metres = metres(a[0], a[1], b[0], b[1]);
                    elements.add(m("status", "OK", "distance", dist(metres), "duration", dur(metres)));
                }
            }
            rowsOut.add(m("elements", elements));
        }
        return m("status", "OK", "origin_addresses", r.p("origins").split("\\|"),
                "destination_addresses", r.p("destinations").split("\\|"), "rows", rowsOut);
    }

    /** EmergencyProvidersListAdapter, NearbyHospitalsAdapter, NearbyPromotionsListAdapter, ChartsActivity (DownloadTask). */
    static Object directions(Req r) {
        List<double[]> points = new ArrayList<>();
        points.add(point(r.p("origin")));
        for (String w : r.p("waypoints").split("\\|")) {
            double[] p = point(w.replaceFirst("^via:", ""));
            if (p != null) {
                points.add(p);
            }
        }
        points.add(point(r.p("destination")));
        if (points.contains(null)) {
            return m("status", "NOT_FOUND", "routes", Collections.emptyList());
        }
        List<Object> steps = new ArrayList<>();
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            double[] a = points.get(i - 1), b = points.get(i);
            double metres = metres(a[0], a[1], b[0], b[1]);
            total += metres;
            steps.add(m("distance", dist(metres), "duration", dur(metres),
                    "start_location", m("lat", a[0], "lng", a[1]), "end_location", m("lat", b[0], "lng", b[1]),
                    "polyline", m("points", polyline(List.of(a, b)))));
        }
        double[] s = points.get(0), e = points.get(points.size() - 1);
        Map<String, Object> leg = m("distance", dist(total), "duration", dur(total),
                "start_location", m("lat", s[0], "lng", s[1]), "end_location", m("lat", e[0], "lng", e[1]), "steps", steps);
        return m("status", "OK", "routes", List.of(m("legs", List.of(leg), "overview_polyline", m("points", polyline(points)))));
    }

    /** The partner lab: PostTorlezaOrderDetailsActivity, TorlezaProductDetailsActivity, TorlezaSampleCollectionDateActivity. */
    static Object torleza(Req r) {
        String[] p = r.path.replaceFirst("^/+", "").split("/");
        String op = p[p.length - 1].toLowerCase();
        if (op.equals("pincodeavailability")) {
            return m("status", first("labPincodes", "pincode", p[p.length - 2]) != null ? "Y" : "N");
        }
        if (op.equals("getappointmentslots")) {
            List<Object> slots = new ArrayList<>();
            for (Map<String, Object> s : rows("labSlots")) {
                slots.add(m("Id", s.get("id"), "Slot", s.get("slot"), "SlotMasterId", String.valueOf(s.get("id"))));
            }
            return m("LSlotDataRes", slots);
        }
        if (op.equals("postorderdata")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> order = (Map<String, Object>) StubJson.tryParse(r.body);
            if (order == null || String.valueOf(order.get("api_key")).isEmpty()) {
                return m("RES_ID", "RES0001", "RESPONSE", "api key missing");
            }
            order.put("REF_ORDERID", "TL" + (nextId + 1));
            add("labOrders", order);
            return m("RES_ID", "RES0000", "RESPONSE", "SUCCESS", "REF_ORDERID", order.get("REF_ORDERID"),
                    "ORDER_NO", order.get("id"), "STATUS", "YET TO ASSIGN",
                    "ORDERRESPONSE", m("PostOrderDataResponse", List.of(m("LEAD_ID", "LD" + order.get("id")))));
        }
        return fail(404, "no such lab service");
    }

    // ---------------------------------------------------------------- the app's backend

    static {
        // ---- sign-in, registration, OTP
        // RegistrationActivity: a new user, unverified until its OTP; 409 when the number is taken
        on(r -> {
            String phone = r.p("phoneNumber");
            if (phone.isEmpty()) {
                return fail(400, "phoneNumber is required");
            }
            if (first("users", "phoneNumber", phone) != null) {
                return fail(409, "User already registered");
            }
            Map<String, Object> u = add("users", new LinkedHashMap<>(r.params));
            u.put("patientId", u.get("id"));
            u.put("userId", u.get("id"));
            u.put("userProfileId", u.get("id"));
            u.put("roles", "ROLE_PATIENT,ROLE_UNVERIFIED_MEMBER");
            u.put("dateCreated", now());
            return ok("userId", u.get("id"), "patientId", u.get("id"));
        }, "patientAccess/registerUser");
        // ProfileRegistrationActivity: the new user's name and details
        on(r -> {
            Map<String, Object> u = first("users", "userId", r.p("userId"));
            if (u == null) {
                return fail(404, "User not registered");
            }
            Map<String, Object> given = new LinkedHashMap<>(r.params);
            given.keySet().removeAll(List.of("userId", "password", "roles", "access_token"));
            u.putAll(given);
            u.put("lastUpdated", now());
            return ok("patientUserVO", patientUser(u));
        }, "patientAccess/saveProfile");
        // LoginActivity, ProfileRegistrationActivity: username (phone or e-mail) and password; 401 when wrong
        on(r -> {
            String name = r.p("username").isEmpty() ? r.p("phoneNumber") : r.p("username");
            Map<String, Object> u = first("users", "phoneNumber", name);
            // a number saved from the profile screen (EditProfileActivity) is "+code-number"
            u = u != null ? u : first("users", "phoneNumber", "+" + r.p("countryCode") + "-" + name);
            u = u != null ? u : first("users", "emailId", name);
            if (u == null || !r.p("password").equals(u.get("password"))) {
                return fail(401, "Invalid username or password");
            }
            u.put("access_token", UUID.randomUUID().toString());
            return login(u);
        }, "patientAccess/login");
        // ForgotPasswordActivity: a new password "sent by SMS" (tests read it with lastOtp(phone)); 404 when unknown
        on(r -> {
            Map<String, Object> u = first("users", "phoneNumber", r.p("phoneNumber"));
            if (u == null) {
                return fail(404, "User not registered");
            }
            u.put("password", makeOtp(r.p("phoneNumber")));
            return ok();
        }, "patientAccess/forgotPassword");
        // ChangePassWordActivity
        on(r -> {
            Map<String, Object> u = session(r);
            if (u == null || !r.p("oldPassword").equals(u.get("password"))) {
                return fail(401, "Old password is wrong");
            }
            u.put("password", r.p("newPassword"));
            return ok();
        }, "patientAccess/changePassword");
        // DashBoardFragment(3) (unverified members), RegistrationActivity: one OTP per request, read by tests with lastOtp
        on(r -> {
            Map<String, Object> u = first("users", "userId", r.p("userId"));
            makeOtp(r.p("userId"), r.p("patientId"), r.p("phoneNumber"), u == null ? null : String.valueOf(u.get("phoneNumber")));
            return ok();
        }, "otpValidation/generateOtp");
        // OTPValidateActivity: any body is success there, so a wrong OTP is an HTTP error
        on(r -> {
            String id = r.p("userId");
            if (!otpMatches(r.p("otpToken"), id, r.p("patientId"), r.p("phoneNumber"))) {
                return fail(400, "Invalid OTP");
            }
            Map<String, Object> u = first("users", "userId", id);
            if (u != null) {
                u.put("roles", String.valueOf(u.get("roles")).replace(",ROLE_UNVERIFIED_MEMBER", ""));
                u.put("verified", true);
            }
            return ok();
        }, "otpValidation/validateOtp");
        // MyProfileFragment logout
        on(r -> {
            Map<String, Object> u = session(r);
            if (u != null) {
                u.remove("access_token");
            }
            save("logouts", r);
            return ok();
        }, "userDevice/logout");
        // ActivityTermsAndConditions install-referrer data
        on(r -> ok("id", save("registrationSources", r).get("id")), "v1.0/saveUserRegistrationSourceTrackingDetails");
        // ActivityTermsAndConditions, TopicSubscription, VitalsActivity: the topics a patient follows
        on(r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : where("topicSubscriptions", "patientId", pid(r))) {
                if (String.valueOf(s.get("status")).equals("1")) {
                    out.add(m("id", s.get("id"), "status", 1, "topic", first("topics", "id", s.get("topicId"))));
                }
            }
            return out.isEmpty() ? "Firebase subscribed Topics List not available" : out;
        }, "FirebaseSubscribedTopics/subscribedTopicsList");
        // TopicSubscription: follow (status 1) or leave (0) a topic
        on(r -> {
            Map<String, Object> old = where("topicSubscriptions", s -> String.valueOf(s.get("patientId")).equals(r.p("patientId"))
                    && String.valueOf(s.get("topicId")).equals(r.p("topicId"))).stream().findFirst().orElse(null);
            if (old != null) {
                old.put("status", r.p("status"));
            } else {
                save("topicSubscriptions", r);
            }
            return ok();
        }, "FirebaseSubscribedTopics/save");
        // TopicSubscription: every topic of the app
        on(r -> rows("topics").isEmpty() ? "Firebase Topics List not available" : rows("topics"), "firebaseTopics/getFirebaseTopicsList");
        // ActivityTermsAndConditions: the patient's groups
        on(r -> {
            List<Map<String, Object>> l = mine("patientGroups", r);
            return ok("patientId", pid(r), "totGroupsCount", l.size(), "orgPatientGroupVOList", page(l, r));
        }, "orgPatientGroup/getPatientGroupsList");
        // FirebaseDataReceiver, MyFirebaseMessagingService: the session's users and their emergencies
        on(r -> {
            Map<String, Object> u = session(r);
            if (u == null) {
                return fail(401, "Session expired");
            }
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> p : where("users", x -> x == u || String.valueOf(x.get("ownerPatientId")).equals(String.valueOf(u.get("patientId"))))) {
                Map<String, Object> c = patientUser(p);
                c.put("underEmergency", !where("emergencies", e -> String.valueOf(e.get("patientId")).equals(String.valueOf(p.get("patientId")))
                        && !"closed".equals(e.get("state"))).isEmpty());
                users.add(c);
            }
            // ActivityInvitation: the patients who asked this user to be their carer / emergency contact
            for (Map<String, Object> c : where("careTeam", x -> "Pending".equals(x.get("status")) && lng(x.get("contactPatientId")) == lng(u.get("patientId")))) {
                Map<String, Object> p = first("users", "patientId", c.get("patientId"));
                if (p != null) {
                    users.add(new LinkedHashMap<>(m("patientId", p.get("patientId"), "userProfileId", p.get("userProfileId"), "firstName", p.get("firstName"),
                            "lastName", p.get("lastName"), "phoneNumber", p.get("phoneNumber"), "role", c.get("role"), "relationship", c.get("relationship"), "status", "Pending")));
                }
            }
            return ok("patientUserVO", users);
        }, "callAmbulanceWebservices/verifyLogin");

        // ---- dashboard and push
        // G1DashBoardActivity, MyFirebaseMessagingService: the FCM token
        on(r -> ok("id", save("gcmInfo", r).get("id")), "webservices/saveGCMInfo");
        // NotificationFragment: the notifications sent to a profile, newest first (the app's text when none)
        on(r -> {
            List<Map<String, Object>> l = where("notifications", "profileId", pid(r));
            Collections.reverse(l);
            return l.isEmpty() ? "No GCM Notifications Found" : page(l, r);
        }, "GCMCommunication/list");
        on(r -> {
            rows("notifications").removeIf(n -> lng(n.get("profileId")) == pid(r));
            return "No GCM Notifications Found";
        }, "GCMCommunication/clearAll");

        // ---- emergency
        // WidgetDialog: an SOS with its SMS text; a revoke ("rvk") closes that patient's open emergencies
        on(r -> {
            Map<?, ?> sms = StubJson.tryParse(r.p("smsVO")) instanceof Map ? (Map<?, ?>) StubJson.tryParse(r.p("smsVO")) : Map.of();
            if ("rvk".equals(sms.get("emergencyStatus"))) {
                long patient = lng(sms.get("patientId")) > 0 ? lng(sms.get("patientId")) : pid(r);
                where("emergencies", e -> lng(e.get("patientId")) == patient).forEach(e -> e.put("state", "closed"));
                return ok();
            }
            Map<String, Object> e = save("emergencies", r);
            e.put("state", "open");
            e.put("emergencyToken", "EM" + e.get("id"));
            return ok("emergencyId", e.get("id"));
        }, "patientWebservices/callEmergency");
        // AsyncAlertingEmri (EmergencyActivity, TestEmergencyActivity): a SOAP alert for the patient; result 1 when stored
        on(r -> {
            String patient = r.body.replaceFirst("(?s).*<patientId>([^<]*)</patientId>.*", "$1");
            boolean ok = !patient.equals(r.body) && lng(patient) > 0;
            if (ok) {
                add("emergencies", m("patientId", lng(patient), "emergencyToken", "ET" + lng(patient), "state", "open", "source", "EMRI", "dateCreated", now()));
            }
            return new Reply(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<alertEmriResponse xmlns=\"https://www.emergency-service.example/\"><alertEmriResult>" + (ok ? 1 : 0)
                    + "</alertEmriResult></alertEmriResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
        }, "emriWebservices/alertEmri");
        // NotifiedFragment: who is assigned to an emergency
        on(r -> {
            Map<String, Object> e = first("emergencies", "emergencyToken", r.p("searchText"));
            Map<String, Object> a = e == null ? null : first("ambulanceRequests", "emergencyId", e.get("id"));
            return m("driverName", a == null ? null : a.get("driverName"), "driverPhoneNo", a == null ? null : a.get("driverPhoneNo"),
                    "driverStatus", a == null ? 0 : 1, "driverAssigned", a != null,
                    "firstResponderAssigned", false, "firstResponderStatus", 0);
        }, "emergencyInfo/search");

        // ---- ambulance
        // DashBoardFragment(3), AmbulanceBookingInfoActivity, AmbulanceNewFlowConfirmActivity, NearbyAmbulanceListFragment: empty when none is open
        on(r -> {
            List<Map<String, Object>> l = where("ambulanceRequests", a -> lng(a.get("patientId")) == pid(r) && "open".equals(a.get("state")));
            return l.isEmpty() ? "" : l.get(l.size() - 1);
        }, "ambulanceDetails/getCurrentAmbulanceRequest");
        // ConfirmAmbulanceBookingNewFlow/OldFlow, NearbyAmbulanceListFragment: an ambulance request (EmergencyInfoVO)
        on(r -> {
            // the chosen ambulance, else the nearest of the booked type (category) and size within 50 km of the pick-up, as the
            // nearby list finds them, whatever the trip's length; the trip's price line as quoted (the old flow names the
            // chosen ambulance but no size or AC: the ambulance's own); an assigned ambulance's provider is the org it belongs to; a request
            // that none is assigned to keeps the booked type's name
            Map<String, Object> amb = first("ambulances", "ambulanceId", r.p("ambulanceId"));
            int type = (int) lng(r.p("ambulanceType"));
            int vehicle = (int) lng(amb != null && r.p("vehicleType").isEmpty() ? amb.get("vehicleType") : r.p("vehicleType"));
            if (amb == null) {
                double lat = num(r.p("latitude")), lon = num(r.p("longitude"));
                java.util.function.ToDoubleFunction<Map<String, Object>> away = x -> metres(lat, lon, num(x.get("latitude")), num(x.get("longitude")));
                amb = where("ambulances", x -> lng(x.get("category")) == type && lng(x.get("vehicleType")) == vehicle).stream()
                        .min(java.util.Comparator.comparingDouble(away)).filter(x -> away.applyAsDouble(x) <= 50_000).orElse(null);
            }
            boolean ac = Boolean.parseBoolean(String.valueOf(amb != null && r.p("acRequired").isEmpty() ? amb.get("airConditioner") : r.p("acRequired")));
            List<Object> lines = new ArrayList<>(type < 1 || type > 3 ? List.of() : List.of(m("facilityId", 0, "ambulanceType", type,
                    "vehicleType", vehicle, "AC", ac, "price", tripPrice(type, vehicle, ac, num(r.p("distanceInKms"))))));
            Map<String, Object> a = m("patientId", pid(r), "state", "open", "emergencyId", lng(r.p("serviceOrderId")),
                    "ambulanceRequestType", lng(r.p("ambulanceRequestType")), "vehicleType", vehicle,
                    "scheduleDateTime", iso(r.p("scheduleDateTime")), "initiatedAddress", r.p("latitude") + "," + r.p("longitude"),
                    "conversationAddress", r.p("destinationLat") + "," + r.p("destinationLon"),
                    "ambulanceNo", amb == null ? null : amb.get("makeAndModel"), "driverName", amb == null ? null : amb.get("driverName"),
                    "driverPhoneNo", amb == null ? null : amb.get("ambManagerPhoneNo"), "driverAssigned", amb != null,
                    "driverStatus", amb == null ? 0 : 1, "categoryName", amb != null ? amb.get("categoryName") : type == 1 ? "ALS" : type == 2 ? "BLS" : type == 3 ? "ACLS" : null,
                    "ambulanceProvider", amb == null ? null : amb.get("orgId"), "tripPriceVOs", lines, "distanceInKms", num(r.p("distanceInKms")));
            add("ambulanceRequests", a);
            // the paid order is the request's (AmbulanceNewFlowConfirmActivity looks it up by the request's id)
            Map<String, Object> o = first("orders", "id", lng(r.p("serviceOrderId")));
            if (o != null) {
                o.put("serviceRefId", a.get("id"));
                o.put("orderDetails", List.of(m("serviceRefId", a.get("id"), "serviceType", o.get("serviceType"), "quantity", 1,
                        "total", o.get("txnAmount"), "consumerPrice", o.get("txnAmount"))));
            }
            return a;
        }, "ambulanceDetails/requestAmbulance");
        // AmbulanceBookingInfoActivity, AmbulanceNewFlowConfirmActivity, NearbyAmbulanceListFragment
        on(r -> {
            where("ambulanceRequests", a -> lng(a.get("patientId")) == pid(r) && "open".equals(a.get("state")))
                    .forEach(a -> a.put("state", "cancelled"));
            return ok();
        }, "ambulanceDetails/cancelAmbulanceRequest");
        // NearbyAmbulanceListFragment: ambulances near a point (AmbulanceDetailsVO)
        on(r -> page(near("ambulances", r), r), "ambulanceDetails/getNearByGPSAmbulances");
        // AmbulanceNewFlowStartActivity, ConfirmAmbulanceBookingNewFlow/OldFlow: the trip's price per ambulance type
        // (1 ALS, 2 BLS, 3 ACLS), vehicle size and AC (facilityId 0); for one chosen type, that price and the facilities
        on(r -> {
            List<Object> out = new ArrayList<>();
            boolean chosen = !r.p("ambulanceType").isEmpty();
            for (int type = 1; type <= 3; type++) {
                for (int vehicle = 1; vehicle <= 3; vehicle++) {
                    for (boolean ac : new boolean[]{true, false}) {
                        if (chosen && (type != lng(r.p("ambulanceType")) || vehicle != lng(r.p("vehicleType"))
                                || ac != Boolean.parseBoolean(r.p("reqAc")))) {
                            continue;
                        }
                        double price = tripPrice(type, vehicle, ac, num(r.p("distanceInKms")));
                        out.add(m("facilityId", 0, "ambulanceType", type, "vehicleType", vehicle, "AC", ac, "price", price,
                                "bookingPrice", Math.round(price * 0.1), "local", num(r.p("distanceInKms")) <= 50));
                    }
                }
            }
            for (Map<String, Object> t : chosen ? rows("ambulanceTariffs") : new ArrayList<Map<String, Object>>()) {
                Map<String, Object> c = new LinkedHashMap<>(t);
                c.put("price", Math.round(num(t.get("basePrice")) + num(t.get("perKm")) * num(r.p("distanceInKms"))));
                out.add(c);
            }
            return out;
        }, "ambulanceTrip/ambulanceTotalPrice", "v1.0/getEstimatedPrice");
        // ConfirmAmbulanceBookingNewFlow/OldFlow: the trip, kept as an AMBULANCE_BOOKING order; its request gets the chosen facilities' price lines
        on(r -> {
            Map<String, Object> t = save("ambulanceTrips", r);
            Map<String, Object> req = first("ambulanceRequests", "id", r.p("emergencyId"));
            for (String f : req == null ? new String[0] : r.p("facilityList").split(",\\s*")) {
                Map<String, Object> tariff = first("ambulanceTariffs", "facilityId", f);
                if (tariff != null) {
                    ((List<Object>) req.get("tripPriceVOs")).add(m("facilityId", lng(f), "facilityName", tariff.get("facilityName"),
                            "price", Math.round(num(tariff.get("basePrice")) + num(tariff.get("perKm")) * num(req.get("distanceInKms")))));
                }
            }
            Map<String, Object> o = order(pid(r), "AMBULANCE_BOOKING", r.p("emergencyId"), num(r.p("price")), "Ambulance trip");
            return ok("id", t.get("id"), "serviceOrderId", o.get("orderId"));
        }, "ambulanceTrip/save");
        // ConfirmAmbulanceBookingNewFlow, TelePaymentPreReceipt, ReOrderMedicine, UploadPrescription, ProfileInsuranceActivity, Bosch/G1HomeDeviceBuyActivity
        on(r -> {
            Map<String, Object> c = first("coupons", "couponCode", r.p("_tail"));
            if (c == null) {
                return ok("code", 1, "response", "Invalid coupon code", "status", "INVALID");
            }
            // a valid code: the coupon alone (the shop's screens take a "status" key as a refusal)
            Map<String, Object> out = new LinkedHashMap<>(c);
            out.put("code", 0);
            return out;
        }, "promotionCoupon/verifyPromoCode/");

        // ---- nearby
        // NearByVisibilityFrag: org branches near a point (OrgBranchVO)
        on(r -> {
            List<Map<String, Object>> l = page(near("orgBranches", r).stream().filter(b -> r.p("specialityId").isEmpty()
                    || String.valueOf(b.get("specialities")).contains(r.p("specialityId"))).collect(java.util.stream.Collectors.toList()), r);
            return l.isEmpty() ? "No Nearby OrgBranches Found" : l;
        }, "callAmbulanceWebservices/getAllNearbyOrgBranches");
        // NearbyAEDSListFragment
        on(r -> near("aeds", r, 50), "aed/getNearbyAEDsList");
        // NearbyBloodBanksListAdapter
        on(r -> {
            List<Map<String, Object>> l = where("bloodAvailability", "orgBranchId", r.p("orgBranchId"));
            return l.isEmpty() ? "No Blood Availability Found" : l;
        }, "orgBranch/getOrgBranchBloodAvailability");
        // NearbyHospitalDetailsActivity, NearbyPromotionListFragment: offers near a point or of one branch
        on(r -> {
            Map<Object, Map<String, Object>> branches = new LinkedHashMap<>();
            for (Map<String, Object> p : near("promotions", r, r.p("orgBranchId").isEmpty() ? 50 : Double.MAX_VALUE)) {
                if (r.p("orgBranchId").isEmpty() || String.valueOf(p.get("orgBranchId")).equals(r.p("orgBranchId"))) {
                    branches.computeIfAbsent(p.get("orgBranchId"), k -> m("promotions", new ArrayList<>(), "orgBranchId", k, "orgBranchName",
                            p.get("orgBranchName"), "orgDisplayName", p.get("orgDisplayName"), "orgBranchLatitude", p.get("orgBranchLatitude"),
                            "orgBranchLongitude", p.get("orgBranchLongitude"), "orgImgId", p.get("orgImgId")));
                    ((List<Object>) branches.get(p.get("orgBranchId")).get("promotions")).add(p);
                }
            }
            return new ArrayList<>(branches.values());
        }, "orgBranch/getNearOrgBranchPromotion");
        // NearbyPromotionsListAdapter: a coupon for an offer
        on(r -> {
            Map<String, Object> c = save("promotionCoupons", r);
            c.put("couponCode", "PC" + c.get("id"));
            return ok("couponCode", c.get("couponCode"), "status", r.p("status"));
        }, "promotionCoupon/purchasePromotionCoupon");
        // ReportIssueActivity
        on(r -> ok("id", save("userFeedbacks", r).get("id")), "userFeedback/save");

        // ---- images and files: NearbyPromotionsListAdapter, DoctorsListActivity, MyUploadsRecylerAdater, MyReportsActivity,
        // ReOrderMedicine, UploadPrescription, FeedAdapter / FeedDetailFragment (DownloadImageAsync), RetrofitWebServices
        on(r -> {
            Map<String, Object> f = first("files", "id", r.p("id"));
            return f == null ? PNG : new Reply(200, String.valueOf(f.get("contentType")), (byte[]) f.get("bytes"));
        }, "webservices/getUploadedImage", "webservices/getPatientAttachment", "patientWebservices/getImageThumbnail",
                "webservices/getAttachment", "webservices/getUploadedImages", "webservices/getDownloadFile");

        // TeleHelpActivity's default FAQ link, opened in a browser
        on(r -> new Reply(200, "text/html", "<html><body><h1>FAQ</h1></body></html>".getBytes(StandardCharsets.UTF_8)), "home/faq/");

        // ---- tele-health
        // AddMoreSymptomsActivity, SysmptomsSearchActivity
        on(r -> {
            List<Map<String, Object>> l = where("symptoms", s -> String.valueOf(s.get("displayName")).toLowerCase().contains(r.p("searchSymptom").toLowerCase())
                    && (r.p("specialityIds").isEmpty() || String.valueOf(s.get("specialityId")).equals(r.p("specialityIds"))));
            return l.isEmpty() ? "No Symptoms got added Extra" : page(l, r);
        }, "v1/symptoms/list");
        // SpecialityActivity (a page of specialities), DoctorsListActivity (the doctors of one)
        on(r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> s : rows("specialities")) {
                if (r.p("specialityId").isEmpty() || String.valueOf(s.get("specialityId")).equals(r.p("specialityId"))) {
                    Map<String, Object> c = new LinkedHashMap<>(s);
                    c.put("doctorsList", where("doctors", "specialityId", s.get("specialityId")));
                    l.add(c);
                }
            }
            return ok("totCount", l.size(), "specialitiesList", page(l, r));
        }, "v1.0/telehealthSpecialitiesList");
        // BookAppointment: the doctor's free slots on a day (TimeSlotsModel)
        on(r -> {
            List<Object> slots = new ArrayList<>();
            for (Map<String, Object> s : rows("slots")) {
                String time = String.valueOf(s.get("slotTiming"));
                boolean taken = !where("slotBlocks", b -> String.valueOf(b.get("doctorProfileId")).equals(r.p("userProfileId"))
                        && String.valueOf(b.get("appointmentDate")).equals(r.p("appointmentDate"))
                        && String.valueOf(b.get("slotTime")).equals(String.valueOf(s.get("slotTime"))) && !"released".equals(b.get("state"))).isEmpty();
                if (!taken) {
                    slots.add(m("slotTiming", time, "slotTime", s.get("slotTime"), "meetingType", 1, "orgBranchId", s.get("orgBranchId")));
                }
            }
            return List.of(m("language", "English", "timeSlots", slots));
        }, "userPracticeLocation/getTeleHealthAvailableSlots");
        // BookAppointment: holds a slot; 9116 when it is taken
        on(r -> {
            boolean taken = !where("slotBlocks", b -> String.valueOf(b.get("doctorProfileId")).equals(r.p("doctorProfileId"))
                    && String.valueOf(b.get("appointmentDate")).equals(r.p("appointmentDate"))
                    && String.valueOf(b.get("slotTime")).equals(r.p("slotTime")) && !"released".equals(b.get("state"))).isEmpty();
            if (taken) {
                return ok("code", 9116, "response", "Slot already booked");
            }
            Map<String, Object> b = save("slotBlocks", r);
            return ok("apptBlockedId", b.get("id"), "slotTime", lng(r.p("slotTime")), "orgBranchId", lng(r.p("orgBranchId")), "meetingType", 1);
        }, "AppointmentSlotBlocking/blockTelehealthAppointmentSlot");
        // UnBlockSlotWorkManager
        on(r -> {
            Map<String, Object> b = first("slotBlocks", "id", r.p("apptBlockedId"));
            if (b == null) {
                return ok("code", 1, "response", "No such blocked slot");
            }
            b.put("state", "released");
            return ok();
        }, "AppointmentSlotBlocking/updateStatus");
        // ConsumerTypeActivity, TelePaymentPreReceipt: the appointment
        on(r -> {
            Map<String, Object> a = save("appointments", r);
            Map<String, Object> doc = first("doctors", "userProfileId", r.p("appointmentWith.id"));
            a.put("appointmentId", a.get("id"));
            a.put("status", 0);
            // the doctor's name without the title, which the app's screens put before it
            a.put("appointmentWithDisplayName", doc == null ? null : doc.get("firstName") + " " + doc.get("lastName"));
            a.put("appointmentWithSpeciality", doc == null ? null : doc.get("speciality"));
            a.put("meetingUniqueName", "meeting-" + a.get("id"));
            Map<String, Object> branch = doc == null ? null : first("orgBranches", "orgBranchId", doc.get("orgBranchId"));
            a.put("orgPhoneNumber", branch == null ? null : branch.get("telephone"));
            return ok("appointmentId", a.get("id"));
        }, "patientWebservices/saveAppointmentFromTeleHealth");
        // BookAppointment, AppointmentConfirmedActivity, MyAppointmentsActivity, DashBoardFragment3 (Retrofit): the patient's appointments
        on(r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : mine("appointments", r)) {
                if (r.p("appointmentId").isEmpty() || r.p("appointmentId").equals(String.valueOf(a.get("id")))) {
                    Map<String, Object> c = new LinkedHashMap<>(a);
                    c.put("slotTime", lng(a.get("slotTime")));
                    Map<String, Object> slot = first("slots", "slotTime", lng(a.get("slotTime")));
                    c.put("slotTiming", slot == null ? null : slot.get("slotTiming"));
                    c.put("price", num(a.get("price")));
                    c.put("timeOfAppointment", iso(String.valueOf(a.get("timeOfAppointment"))));
                    c.put("patientFirstName", a.get("firstName"));
                    c.put("patientLastName", a.get("lastName"));
                    l.add(c);
                }
            }
            return ok("appointments", l);
        }, "patientWebservices/getPatientAppointmentsList");
        // AppointmentConfirmedActivity
        on(r -> {
            Map<String, Object> a = first("appointments", "id", r.p("id"));
            if (a == null) {
                return ok("code", 1, "response", "No such appointment");
            }
            a.put("status", lng(r.p("status")));
            return ok();
        }, "patientWebservices/updateAppointmentStatus");
        // VideoActivity: the access token of the appointment's video room, made as the video service makes its own:
        // a JWT that grants the patient's identity that room, signed with the stand-in's API key secret
        on(r -> {
            Map<String, Object> a = first("appointments", "id", r.p("appointmentId"));
            if (a == null) {
                return ok("code", 1, "response", "No such appointment");
            }
            long now = System.currentTimeMillis() / 1000;
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            String signed = b64.encodeToString(StubJson.write(m("typ", "JWT", "alg", "HS256", "cty", "twilio-fpa;v=1"))
                    .getBytes(StandardCharsets.UTF_8)) + "." + b64.encodeToString(StubJson.write(m("jti", "SKstub-" + now,
                    "iss", "SKstub", "sub", "ACstub", "iat", now, "exp", now + 3600, "grants", m("identity", "patient-" + a.get("patientId"),
                    "video", m("room", a.get("meetingUniqueName"))))).getBytes(StandardCharsets.UTF_8));
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec("stub-video-api-key-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return ok("token", signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))),
                    "roomName", a.get("meetingUniqueName"));
        }, "patientWebservices/getVideoAccessToken");
        // ConsumerTypeActivity: a payment request that the app then sends to the gateway
        on(r -> {
            Map<String, Object> o = order(pid(r), r.p("service"), r.p("txnRefId"), num(r.p("TXN_AMOUNT")), r.p("ORDER_DETAILS"));
            return m("ORDER_ID", o.get("orderId"), "CUST_ID", r.p("CUST_ID"), "TXN_AMOUNT", r.p("TXN_AMOUNT"),
                    "ORDER_DETAILS", r.p("ORDER_DETAILS"), "MID", "STUBMID", "CHANNEL_ID", "WAP", "INDUSTRY_TYPE_ID", "Retail",
                    "WEBSITE", "WEBSTAGING", "CALLBACK_URL", "", "CHECKSUMHASH", UUID.randomUUID().toString(),
                    "STATUS", "TXN_PENDING", "RESPCODE", "0", "REQUEST_TYPE", "DEFAULT", "PAYMENT_TYPE_ID", "",
                    "EMAIL", "", "MOBILE_NO", "", "IS_USER_VERIFIED", "NO");
        }, "paytmPayment/generateMobileRequest");

        // ---- employer, ConsumerTypeNew
        // DashBoardFragment(3), MyProfileFragment, ConsumerTypeNew: the patient's verified employer
        on(r -> {
            Map<String, Object> v = first("employerVerifications", "patientId", pid(r));
            return v == null ? ok("code", 1, "response", "Organization not found")
                    : ok("organizationId", v.get("organizationId"), "orgName", v.get("orgName"));
        }, "OtpValidation/getOrganizationId");
        // EmployerVerifyActivity, ConsumerTypeNew: an OTP to a work e-mail of a known organisation
        on(r -> {
            String email = r.p("emailId");
            Map<String, Object> org = first("organizations", "emailDomain", email.substring(email.indexOf('@') + 1));
            if (org == null) {
                return ok("code", 1, "response", "Organization not registered");
            }
            OTPS.put("patient:" + email, String.valueOf(pid(r)));
            makeOtp(email); // EmployerVerifyActivity and ConsumerTypeNew check the typed OTP against this otpToken
            return ok("otpToken", OTPS.get(email));
        }, "OtpValidation/generateEmailOtp");
        on(r -> {
            String email = r.p("emailId");
            if (!otpMatches(r.p("otpToken"), email)) {
                return ok("code", 1, "response", "Invalid OTP");
            }
            Map<String, Object> org = first("organizations", "emailDomain", email.substring(email.indexOf('@') + 1));
            add("employerVerifications", m("patientId", lng(OTPS.getOrDefault("patient:" + email, String.valueOf(pid(r)))),
                    "emailId", email, "organizationId", org.get("id"), "orgName", org.get("orgName")));
            return ok("organizationId", org.get("id"), "orgName", org.get("orgName"));
        }, "OtpValidation/validateOtpEmail");

        // ---- COVID check and check-in
        // CovidSelfCheck: the questions in a language
        on(r -> ok("covidQnaCollection", where("covidQuestions", q -> r.p("language").isEmpty()
                || String.valueOf(q.get("language")).equalsIgnoreCase(r.p("language")))), "v1.0/getQuestionsCollection");
        // CovidSelfCheck
        on(r -> {
            Map<String, Object> a = jsonParam(r, "covidAssessmentVO");
            a.put("dateCreated", now());
            return ok("id", add("assessments", a).get("id"));
        }, "v1.0/saveAssessment");
        // DashBoardFragment: the last assessment of the user and its members
        on(r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : rows("assessments")) {
                if (String.valueOf(a.get("userProfileId")).equals(r.p("userProfileId"))) {
                    Map<String, Object> p = first("users", "patientId", a.get("patientId"));
                    Map<String, Object> c = new LinkedHashMap<>(a);
                    c.put("firstName", p == null ? null : p.get("firstName"));
                    l.add(c);
                }
            }
            return ok("assesmentDetailsVOList", l);
        }, "v1.0/getAssessmentDetails");
        // TakeSelfieActivity: the selfie and where it was taken
        on(r -> {
            Map<String, Object> t = save("locationTracking", r);
            storeFiles(r, t, false);
            return ok("id", t.get("id"));
        }, "v1.0/saveUserLocationTrackingDetails");

        // ---- lab tests
        // TorlezaProductsListActivity: the lab's key and account
        on(r -> {
            Map<String, Object> k = rows("labAccounts").isEmpty() ? m() : rows("labAccounts").get(0);
            return ok("API_KEY", k.get("apiKey"), "MOBILE", k.get("mobile"), "RES_ID", "RES0000");
        }, "diagnosticRequestDetails/getApiKey");
        // TorlezaProductsListActivity
        on(r -> ok("diagnosticRequestProfileDataList", page(where("diagnosticTests", t -> r.p("sourceId").isEmpty()
                || r.p("sourceId").equals(String.valueOf(t.get("sourceId")))), r)), "diagnosticRequestDetails/getDiagnosticTestsList");
        // PostTorlezaOrderDetailsActivity: the lab order, then its lab reply
        on(r -> {
            // the request and its order, listed with the user's transactions
            Map<String, Object> d = save("diagnosticRequests", r);
            Map<String, Object> t = first("diagnosticTests", "name", r.p("product"));
            Map<String, Object> o = order(pid(r), "DIAGNOSTIC", String.valueOf(d.get("id")), num(r.p("total")), r.p("product"));
            Map<String, Object> a = first("addresses", "id", r.p("addressId"));
            o.putAll(m("paymentType", "CASH", "orderStatus", "BOOKED", "address", a == null ? null : address(a)));
            ((Map<String, Object>) ((List<?>) o.get("orderDetails")).get(0)).putAll(m("skuCode", "DIAGNOSTIC_APPOINTMENT_BOOKING",
                    "testProfileCode", t == null ? null : t.get("code"), "g1DisplayName", t == null ? null : t.get("g1DisplayName")));
            return ok("diagnosticReqDetails", m("id", d.get("id")), "orderDetailsList", List.of(m("order", m("id", o.get("id")))));
        }, "diagnosticRequestDetails/saveDiagnosticRequestDetails");
        on(r -> {
            Map<String, Object> d = first("diagnosticRequests", "id", r.p("diagnosticId"));
            if (d == null) {
                return ok("code", 1, "response", "No such diagnostic request");
            }
            d.putAll(r.params);
            return ok();
        }, "diagnosticRequestDetails/updateDiagnosticRequestDetails");

        // ---- medicines, orders and wallet, PAY
        // MedicineOrderBySearch
        on(r -> ok("medicineList", page(where("medicines", x -> String.valueOf(x.get("tradeName")).toLowerCase()
                .contains(r.p("tradeName").toLowerCase())), r)), "v1.0/getMedicineList");
        // MedicineCart, UploadPrescription: an order of medicines (ordersVO JSON) with a prescription
        on(r -> {
            Map<String, Object> vo = jsonParam(r, "ordersVO");
            // titled by the medicines ordered (a prescription order names none)
            String names = ((List<?>) vo.getOrDefault("medicines", List.of())).stream()
                    .map(x -> String.valueOf(((Map<?, ?>) x).get("tradeName"))).collect(java.util.stream.Collectors.joining(", "));
            Map<String, Object> o = order(pid(r), "G1_BUY_MEDICINES", "", num(vo.getOrDefault("txnAmount", vo.get("totalPrice"))),
                    names.isEmpty() ? "Medicine order" : names);
            Object date = o.get("orderDate");
            o.putAll(vo);
            o.put("orderId", o.get("id"));
            o.put("orderDate", date);
            // one line a medicine, as ReOrderMedicine lists them: its name, quantity and price (a prescription order keeps the one line)
            List<Object> lines = new ArrayList<>();
            for (Object x : (List<?>) vo.getOrDefault("medicines", List.of())) {
                Map<?, ?> med = (Map<?, ?>) x;
                double price = num(med.get("price")) * num(med.get("quantity"));
                lines.add(m("serviceRefId", lng(med.get("id")), "serviceType", o.get("serviceType"), "unitName", med.get("tradeName"),
                        "quantity", lng(med.get("quantity")), "unitPrice", num(med.get("price")), "actualPrice", price,
                        "consumerPrice", price, "total", price));
            }
            if (!lines.isEmpty()) {
                o.put("orderDetails", lines);
            }
            // the order lists read the order's SKU from its first detail
            ((Map<String, Object>) ((List<?>) o.get("orderDetails")).get(0)).put("skuCode", vo.get("skuCode"));
            storeFiles(r, o, true);
            return ok("orderId", o.get("id"));
        }, "v1.0/saveMedicineOrder");
        // MedicineOrders, MyOrdersActivity, MyTransactionsActivity, AmbulanceBookingInfoActivity, AmbulanceNewFlowConfirmActivity
        on(r -> {
            List<Map<String, Object>> l = where("orders", o -> lng(o.get("patientId")) == pid(r)
                    && (r.p("serviceType").isEmpty() || r.p("serviceType").equals(o.get("serviceType")))
                    && (r.p("serviceRefId").isEmpty() || r.p("serviceRefId").equals(String.valueOf(o.get("serviceRefId")))));
            return ok("totOrdersCount", l.size(), "total", l.size(), "ordersVO", page(l, r));
        }, "serviceOrders/searchOrdersList");
        // MyOrdersActivity, MyTransactionsActivity, Bosch/G1HomeDeviceBuyActivity: the shipping address of an order
        on(r -> {
            Map<String, Object> o = first("orders", "orderId", r.p("orderId"));
            if (o == null) {
                return ok("code", 1, "resposeMessage", "No such order");
            }
            o.put("shipAddressId", lng(r.p("shipAddressId")));
            Map<String, Object> a = first("addresses", "id", r.p("shipAddressId"));
            o.put("address", a == null ? null : address(a));
            return ok();
        }, "serviceOrders/saveAddress");
        // RazorPayPayment (failed, cancelled or free payments)
        on(r -> {
            Map<String, Object> vo = jsonParam(r, "ordersVO");
            Map<String, Object> o = order(pid(r), String.valueOf(vo.getOrDefault("serviceType", "")),
                    String.valueOf(vo.getOrDefault("serviceRefId", "")), num(vo.get("txnAmount")), String.valueOf(vo.getOrDefault("description", "")));
            Object date = o.get("orderDate");
            o.putAll(vo);
            o.put("orderId", o.get("id"));
            o.put("orderDate", date);
            ((Map<String, Object>) ((List<?>) o.get("orderDetails")).get(0)).put("skuCode", vo.getOrDefault("skuCode", o.get("serviceType")));
            return ok("orderId", o.get("id"), "serviceOrderId", o.get("id"), "paymentStatus", vo.get("paymentStatus"));
        }, "serviceOrders/saveOrder");
        // RazorPayPayment, MyOrdersActivity, MyTransactionsActivity, TelePaymentPreReceipt, ReOrderMedicine, UploadPrescription
        on(r -> {
            Map<String, Object> p = first("packages", "stockKeepingUnit", r.p("stockKeepingUnit"));
            if (p == null) {
                p = first("packages", "serviceType", r.p("serviceType"));
            }
            if (p == null) {
                return ok("code", 1, "response", "Package not found");
            }
            Map<String, Object> out = new LinkedHashMap<>(p);
            out.put("code", 0);
            out.put("g1CashUsed", Math.min(cash(pid(r)), num(p.get("consumerPrice"))));
            out.put("totalPrice", num(p.get("consumerPrice")) - num(out.get("g1CashUsed")));
            return out;
        }, "ServicePackage/getPackageDetails");
        // RazorPayPayment: a pending order that the gateway would be handed
        on(r -> {
            Map<String, Object> o = order(lng(r.p("CUST_ID")), r.p("service"), "", num(r.p("amount")), r.p("ORDER_DETAILS"));
            o.put("skuCode", r.p("skuCode"));
            ((Map<String, Object>) ((List<?>) o.get("orderDetails")).get(0)).put("skuCode", r.p("skuCode"));
            o.put("razorPayOrderId", "order_" + o.get("id"));
            return ok("orderId", o.get("razorPayOrderId"), "amount", r.p("amount"));
        }, "razorPay/prepareRazorPayment");
        // RazorPayPayment: the stand-in never receives a payment, so every confirmation answers unpaid
        on(r -> ok("code", 1, "response", "Payment not received", "paymentStatus", 0, "paymentDate", null),
                "razorPay/razorPayPaymentStatus");
        // G1DashBoardActivity, RazorPayPayment, ShopActivity: the wallet
        on(r -> {
            long p = pid(r);
            return ok("availableCash", cash(p), "moduleType", "G1_CASH", "userProfileId", p,
                    "g1UserCash", m("availableCash", cash(p), "g1Cash", cash(p), "userProfileId", p));
        }, "v1.0/getG1UserCash");
        // PaymentsHistory
        on(r -> {
            List<Map<String, Object>> l = mine("cashTransactions", r);
            return m("responseCode", 0, "responseMessage", "success", "totCount", l.size(), "userTransactionsList", page(l, r));
        }, "v1.0/getG1UserCashTransactionsList");

        // ---- pill reminders
        // AddMedicineActivityLatest: a medication (medicationVO JSON)
        on(r -> {
            Map<String, Object> med = jsonParam(r, "medicationVO");
            med.putIfAbsent("patientId", pid(r));
            // posted as Date.toString() shows them; listed as the app's Gson reads them
            med.put("startDate", iso(String.valueOf(med.get("startDate"))));
            med.put("endDate", iso(String.valueOf(med.get("endDate"))));
            med.put("medicationId", add("medications", med).get("id"));
            return ok("medicationId", med.get("id"));
        }, "patientExerciseWebservices/saveMedication");
        // MedicineReminderActivity: the patient's medications, and those of the day with what was taken
        on(r -> {
            List<Map<String, Object>> l = where("medications", x -> String.valueOf(x.get("patientId")).equals(String.valueOf(pid(r))));
            return l.isEmpty() ? "No Medications found for the day" : l;
        }, "patientExerciseWebservices/getPatientMedication");
        on(r -> medicationLog(r), "patientExerciseWebservices/getPatientMedicationDiary", "CGWebservices/getPatientMedicationLog");
        // MedicineReminderActivity: a dose taken
        on(r -> ok("id", save("medicationDiary", r).get("id")), "patientExerciseWebservices/logPatientMedication");
        // MedicineReminderActivity: one dose time of a medication, or the medication when none is left
        on(r -> {
            Map<String, Object> med = first("medications", "id", r.p("_tail"));
            if (med == null) {
                return ok("code", 1, "response", "No such medication");
            }
            Object times = med.get("times");
            if (times instanceof List && !r.p("dosageTime").isEmpty()) {
                ((List<?>) times).removeIf(t -> String.valueOf(t).contains(r.p("dosageTime")));
            }
            if (!(times instanceof List) || ((List<?>) times).isEmpty()) {
                rows("medications").remove(med);
            }
            return ok();
        }, "patientExerciseWebservices/deleteMedication/");
        // SearchMedicineFragment
        on(r -> ok("medicineSearchList", where("medicines", x -> String.valueOf(x.get("tradeName")).toLowerCase()
                .contains(r.p("searchTerm").toLowerCase()))), "patientExerciseWebservices/searchMedicine");

        // ---- diet and exercise
        // NutritionPlans, ExercisePlans: the plans fitting the user's food type, age, BMI and health, the one for the goal recommended
        on(r -> plansFor(r, "nutritionPlans"), "patientNutritionWebservices/getDefaultPlans");
        on(r -> plansFor(r, "exercisePlans"), "patientExerciseWebservices/getExerciseDefaultPlans");
        // NutritionPlans, ExercisePlans: the patient takes plan id
        on(r -> takePlan(r, "nutritionPlans", "patientNutritionPlans"), "patientNutritionWebservices/savePatientPlan");
        on(r -> takePlan(r, "exercisePlans", "patientExercisePlans"), "patientExerciseWebservices/savePatientExercisePlan");
        // DashBoardFragment(3), NutritionPlans, ExercisePlans: the plans the patient has taken
        on(r -> ok("patientPlans", mine("patientNutritionPlans", r)), "patientNutritionWebservices/getPatientPlans");
        on(r -> ok("exercisePatientPlans", mine("patientExercisePlans", r)), "patientExerciseWebservices/getPatientExercisePlans");
        // DietFragment, ExerciseFragment: leave a plan
        on(r -> {
            rows("patientNutritionPlans").removeIf(p -> lng(p.get("patientId")) == pid(r) && String.valueOf(p.get("id")).equals(r.p("id")));
            return ok();
        }, "patientNutritionWebservices/deleteNutritionPlan");
        on(r -> {
            rows("patientExercisePlans").removeIf(p -> lng(p.get("patientId")) == pid(r) && String.valueOf(p.get("id")).equals(r.p("id")));
            return ok();
        }, "patientExerciseWebservices/deleteExercisePlan");
        // SearchFoodActivity, SearchExerciseActivity
        on(r -> ok("foods", where("foods", f -> String.valueOf(f.get("foodName")).toLowerCase().contains(r.p("foodName").toLowerCase()))),
                "patientNutritionWebservices/searchFood");
        on(r -> ok("searchExercise", where("exercises", f -> String.valueOf(f.get("exerciseName")).toLowerCase()
                .contains(r.p("exerciseName").toLowerCase()))), "patientExerciseWebservices/searchExercise");
        // FoodItemAdapter, SearchFoodActivity, SyncNutritionFitnessOfflineDataService: a meal eaten
        on(r -> {
            Map<String, Object> d = save("nutritionDiaries", r);
            String[] dmy = r.p("dateConsumed").split("/");
            if (dmy.length == 3) {
                // posted as dd/MM/yyyy; listed as the date the app's Gson reads
                d.put("dateConsumed", dmy[2] + "-" + dmy[1] + "-" + dmy[0]);
            }
            Map<String, Object> food = first("foods", "foodId", r.p("foodId"));
            d.put("energy", food == null ? 0 : food.get("energy"));
            return ok("foodId", lng(r.p("foodId")), "id", d.get("id"));
        }, "patientNutritionWebservices/logAMeal");
        // ExerciseFragment, SearchExerciseActivity, SyncNutritionFitnessOfflineDataService: exercises done (eDiaries JSON: {exerciseDiaryVOs: [..]})
        on(r -> {
            Object list = StubJson.tryParse(r.p("eDiaries"));
            if (list instanceof Map) {
                list = ((Map<?, ?>) list).get("exerciseDiaryVOs");
            }
            for (Object o : list instanceof List ? (List<?>) list : List.of()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) o);
                d.put("patientId", pid(r));
                d.put("dateOfExercise", iso(String.valueOf(d.get("dateOfExercise"))));
                add("exerciseDiaries", d);
            }
            return ok("patientId", pid(r));
        }, "patientExerciseWebservices/logExercises");
        // DashBoardFragment(3): what was eaten / done in a plan between two dates
        on(r -> m("code", 0, "nutritionDiariesVO", diaries("nutritionDiaries", "dateConsumed", r)), "nutrition/getNutritionDiariesList");
        on(r -> m("code", 0, "exerciseDiariesVO", diaries("exerciseDiaries", "dateOfExercise", r)), "exercise/getExerciseDiariesList");

        // ---- vitals
        // DashBoardFragment(3), VitalsActivity, VitalsNewActivity: a record (record JSON: key -> value) of the patient, dated now unless it carries its lastUpdated
        on(r -> {
            Map<String, Object> rec = jsonParam(r, "record");
            // the apps post a HealthRecordVO: its healthRecord holds the vitals
            Object vitals = rec.get("healthRecord") instanceof Map ? rec.get("healthRecord") : rec;
            Map<String, Object> row = m("patientId", pid(r), "recordType", rec.getOrDefault("recordType", "FitnessVitals"),
                    "healthRecord", vitals, "lastUpdated", rec.getOrDefault("lastUpdated", now()), "dateCreated", now());
            return ok("id", add("records", row).get("id"));
        }, "webservices/addRecord");
        // DashBoardFragment(3), VitalsNewActivity: the latest value of each vital
        on(r -> {
            Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
            // every vital of the schema, with no value until one is recorded
            for (Map<String, Object> v : rows("vitalsSchema")) {
                Map<String, Object> vital = new LinkedHashMap<>(v);
                vital.put("attributeValue", "");
                vital.put("dateTime", "0");
                latest.put(String.valueOf(v.get("attributekey")), vital);
            }
            for (Map<String, Object> rec : mine("records", r)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> hr = (Map<String, Object>) rec.get("healthRecord");
                for (Map.Entry<String, Object> e : hr.entrySet()) {
                    if (latest.containsKey(e.getKey())) {
                        latest.get(e.getKey()).putAll(m("attributeValue", String.valueOf(e.getValue()),
                                "dateTime", String.valueOf(rec.get("lastUpdated")).replace('T', ' ').replace("Z", ""), "patient_id", pid(r)));
                    }
                }
            }
            return m("code", 0L, "resposeMessage", "success", "vitalsVOList", new ArrayList<>(latest.values()));
        }, "patientWebservices/getVitals");
        // GraphViewActivity (a list), GraphViewNewActivity (dayWise): the records that hold attributeKey, from fromDate's day to toDate's when given
        on(r -> {
            List<Map<String, Object>> l = where("records", x -> lng(x.get("patientId")) == pid(r)
                    && (r.p("attributeKey").isEmpty() || ((Map<?, ?>) x.get("healthRecord")).containsKey(r.p("attributeKey")))
                    && (r.p("fromDate").isEmpty() || !day(x.get("lastUpdated")).isBefore(day(r.p("fromDate"))))
                    && (r.p("toDate").isEmpty() || !day(x.get("lastUpdated")).isAfter(day(r.p("toDate")))));
            if (r.p("dayWise").isEmpty()) {
                return l.isEmpty() ? "No Records found" : page(l, r);
            }
            List<Object> values = new ArrayList<>();
            for (Map<String, Object> x : page(l, r)) {
                values.add(m("attributeValue", String.valueOf(((Map<?, ?>) x.get("healthRecord")).get(r.p("attributeKey"))),
                        "dateTime", String.valueOf(x.get("lastUpdated")).replace('T', ' ').replace("Z", "")));
            }
            return m("code", 0, "resposeMessage", values.isEmpty() ? "No Data Found" : "success", "patentHealthRecordsList", values);
        }, "healthRecordCollection/get");
        // VitalsActivity: the vitals the app may record
        on(r -> ok("recordSchemaAttributes", rows("vitalsSchema")), "webservices/getSchemaKeys");
        // VitalsActivity, CareTeamActivity: a patient with its contacts and records
        on(r -> {
            Map<String, Object> u = user(r);
            if (u == null) {
                return ok("code", 1, "response", "No such patient");
            }
            Map<String, Object> p = completeRecord(u, r);
            return ok("patientId", p.get("patientId"), "patientUserVO", List.of(p));
        }, "patientWebservices/patientCompleteRecord");

        // ---- reports
        // MyReportsActivity
        on(r -> mine("patientFiles", r), "patientFileCollection/search");
        on(r -> {
            boolean gone = rows("patientFiles").removeIf(f -> String.valueOf(f.get("id")).equals(r.p("id")) && lng(f.get("patientId")) == pid(r));
            return gone ? ok() : ok("code", 1, "response", "No such report");
        }, "patientWebservices/deletePatientFile");

        // ---- profile and family
        // DashBoardFragment(3), ProfileNewActivity, BloodyFriendsActivity, ProfilePreferencesActivity
        on(r -> {
            Map<String, Object> d = first("demographics", "patientId", pid(r));
            if (d == null) {
                d = add("demographics", m("patientId", pid(r)));
            }
            d.putAll(r.params);
            d.put("patientId", pid(r));
            Map<String, Object> u = first("users", "patientId", pid(r));
            if (u != null && !r.p("bloodGroup").isEmpty()) {
                u.put("bloodGroup", r.p("bloodGroup"));
            }
            Map<String, Object> out = new LinkedHashMap<>(d);
            out.put("code", 0);
            out.put("shown", true);
            return out;
        }, "demographics/save");
        // EditProfileActivity
        on(r -> {
            Map<String, Object> u = user(r);
            if (r.p("patientId").isEmpty() && !r.p("relation").isEmpty() && u != null) {
                // ActivityAddMember: a new family member of the signed-in user
                u = add("users", m("ownerPatientId", u.get("patientId"), "relationship", "Family", "role", "Owner"));
                u.put("patientId", u.get("id"));
            }
            if (u == null) {
                return ok("code", 1, "response", "No such patient");
            }
            u.putAll(r.params);
            u.put("lastUpdated", now());
            Map<String, Object> p = patientUser(u);
            p.put("recordVO", userRecord(u));
            return ok("patientUserVO", List.of(p));
        }, "patientWebservices/savePatientOwnerFromMobile");
        // HealthDetailsActivity
        on(r -> {
            Map<String, Object> e = first("ehr", "patientId", pid(r));
            if (e == null) {
                e = add("ehr", m());
            }
            Object id = e.get("id");
            e.putAll(r.params);
            e.put("id", id);
            e.put("patientId", pid(r));
            // no branch picked: both null, as the app reads them
            e.put("preferredOrgBranchId", r.p("preferredOrgBranchId").isEmpty() ? null : lng(r.p("preferredOrgBranchId")));
            e.put("preferredOrgBranch", r.p("preferredOrgBranch").isEmpty() ? null : r.p("preferredOrgBranch"));
            Map<String, Object> out = new LinkedHashMap<>(e);
            out.put("code", 0);
            return out;
        }, "EmergencyHealthRecordCollection/save");
        on(r -> rows("healthConditions"), "healthConditions/list");
        on(r -> where("allergies", a -> r.p("type").isEmpty() || r.p("type").equalsIgnoreCase(String.valueOf(a.get("type")))), "allergies/list");
        // MyProfileFragment, ProfileNewActivity: the profile picture
        on(r -> {
            Map<String, Object> u = user(r);
            Map<String, Object> f = m("patientId", pid(r));
            storeFiles(r, f, false);
            if (u != null) {
                u.put("picId", f.get("fileId"));
                u.put("picName", first("files", "id", f.get("fileId")).get("name"));
            }
            // the user with the new picture, which the app stores in place of its own
            return ok("patientId", pid(r), "picId", f.get("fileId"), "patientUserVO", u == null ? List.of() : List.of(patientUser(u)));
        }, "patientWebservices/insertPatientProfilePicture");
        // ProfileNewActivity
        on(r -> {
            Map<String, Object> u = user(r);
            return ok("lastUpdated", u == null ? null : u.getOrDefault("lastUpdated", u.get("dateCreated")));
        }, "patientWebservices/getProfileLastUpdatedDetails");
        // MyProfileFragment: code 0 when no login has the number (a member without one may)
        on(r -> where("users", u -> r.p("phoneNumber").equals(String.valueOf(u.get("phoneNumber"))) && u.get("password") != null).isEmpty()
                ? ok() : ok("code", 1, "response", "User already registered"), "patientAccess/checkDuplicateUser");
        // MyProfileFragment: a login for a family member (patientId): the member's number and the given password
        on(r -> {
            Map<String, Object> u = first("users", "patientId", pid(r));
            if (u == null) {
                return fail(404, "No such patient");
            }
            u.put("password", r.p("password"));
            u.put("contactRole", r.p("contactRole"));
            u.put("userId", u.get("patientId"));
            u.put("userProfileId", u.get("patientId"));
            u.put("roles", "ROLE_PATIENT,ROLE_UNVERIFIED_MEMBER");
            return ok("patientId", u.get("patientId"), "phoneNumber", u.get("phoneNumber"));
        }, "patientAccess/registerMember");
        // DailyTrackerAPIFragment, WeeklyTrackerFragment: for each day, the meals, exercises, vitals and steps logged
        on(r -> {
            List<Object> days = new ArrayList<>();
            for (LocalDate d = LocalDate.parse(r.p("fromDate")); !d.isAfter(LocalDate.parse(r.p("toDate"))); d = d.plusDays(1)) {
                String day = d.toString();
                Predicate<Map<String, Object>> mine = x -> lng(x.get("patientId")) == pid(r);
                tracked(days, day, "Nutrition", where("nutritionDiaries", x -> mine.test(x) && String.valueOf(x.get("dateConsumed")).startsWith(day)));
                tracked(days, day, "Exercise", where("exerciseDiaries", x -> mine.test(x) && String.valueOf(x.get("dateOfExercise")).startsWith(day)));
                List<Map<String, Object>> records = where("records", x -> mine.test(x) && String.valueOf(x.get("lastUpdated")).startsWith(day));
                tracked(days, day, "Vitals", records);
                tracked(days, day, "StepCount", where("records", x -> records.contains(x) && !java.util.Objects.toString(((Map<?, ?>) x.get("healthRecord")).get("stepCount"), "").isEmpty()));
            }
            return ok("trackerDetails", days);
        }, "profileTracker/getProfileTrackerDetails");

        // ---- care team
        // CareTeamActivity: registered users by phone number
        on(r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> u : where("users", "phoneNumber", r.p("searchTerm"))) {
                l.add(patientUser(u));
            }
            return ok("patientUserVO", l, "searchList", l);
        }, "patientWebservices/searchCareGiverOrEC");
        // CareTeamActivity: a registered user as carer / emergency contact (pending until that user answers), or
        // SearchHospitalsAndOrganisationsActivity: an organisation; the patient comes back with its care team
        on(r -> {
            Map<String, Object> c = m("patientId", pid(r), "role", r.p("contactRole"), "relationship", r.p("relation"), "status", "Pending");
            Map<String, Object> u = first("users", "userProfileId", r.p("patientUserProfileId"));
            if (!r.p("orgId").isEmpty()) {
                Map<String, Object> org = first("organizations", "id", r.p("orgId"));
                c = m("patientId", pid(r), "orgId", lng(r.p("orgId")), "orgType", r.p("contactRole"), "orgName", org == null ? null : org.get("orgName"));
            } else if (u != null) {
                c.putAll(m("firstName", u.get("firstName"), "lastName", u.get("lastName"), "phoneNumber", u.get("phoneNumber"),
                        "userProfileId", u.get("userProfileId"), "contactPatientId", u.get("patientId")));
            } else {
                return ok("code", 1, "response", "No such user");
            }
            c = add("careTeam", c);
            c.put("patientAccessId", c.get("id"));
            return ok("id", c.get("id"), "patientUserVO", List.of(completeRecord(user(r), r)));
        }, "patientWebservices/saveCareGiverOrEC");
        // CareTeamActivity: an unregistered contact, as an invite (a carer) or an emergency contact (no one to answer)
        on(r -> {
            Map<String, Object> c = save("careTeam", r);
            c.putAll(m("role", r.p("roleOfInvite"), "relationship", r.p("relation"), "patientAccessId", c.get("id"),
                    "status", r.path.contains("Unregistered") ? "Accepted" : "Pending"));
            return ok("id", c.get("id"));
        }, "patientWebservices/savePatientDoctorCGInvite", "patientWebservices/saveUnregisteredEC");
        // CareTeamPresenter
        on(r -> {
            boolean gone = rows("careTeam").removeIf(c -> lng(c.get("patientId")) == pid(r)
                    && (String.valueOf(c.get("id")).equals(r.p("patientAccessId")) || (!r.p("orgId").isEmpty() && r.p("orgId").equals(c.get("orgId")))));
            return gone ? ok("response", "Deleted") : ok("code", 1, "response", "No such contact");
        }, "patientWebservices/deleteCareGiverOrEC");

        // ---- blood donors
        // BloodyFriendsActivity(Old): the synced phone contacts who use the app
        on(r -> where("bloodyFriends", "patientId", pid(r)), "bloodyFriend/getSyncedContacts");
        on(r -> {
            List<Map<String, Object>> l = where("bloodyFriends", "patientId", pid(r));
            return ok("totCount", l.size(), "contactsCount", l.size(), "bloodGroup", user(r) == null ? null : user(r).get("bloodGroup"), "location", "");
        }, "bloodyFriend/getBloodyFrndsCount");
        on(r -> where("bloodyFriends", x -> lng(x.get("patientId")) == pid(r) && x.get("bloodGroup") != null), "bloodyFriend/getBloodDonateContacts");
        // DashBoardFragment(3)
        on(r -> ok("userProfileIdsCount", where("bloodyFriends", x -> lng(x.get("patientId")) == pid(r) && lng(x.get("contactPatientId")) > 0).size()),
                "bloodyFriend/getBFContactsCount");
        // BloodyFriendsActivityOld, BloodyFriendsBloodRequestsActivity
        on(r -> {
            Map<String, Object> req = save("bloodRequests", r);
            // the date as the server gives dates back (the app sends "yyyy-MM-dd HH:mm")
            req.put("requestedDate", r.p("requestedDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d") ? r.p("requestedDate") + ":00.0" : null);
            return ok("response", "BloodRequest sent", "id", req.get("id"));
        }, "publicBloodDonorRequest/sendBloodRequest");
        on(r -> ok("requestedCount", where("bloodRequests", "bloodGroup", r.p("bloodGroup")).size()), "publicBloodDonorRequest/getOpenBloodRequestedCount");
        on(r -> where("bloodRequests", "bloodGroup", r.p("bloodGroup")), "publicBloodDonorRequest/getOpenBloodRequestedList");
        // BloodyFriendsActivity, PublicBloodDonorActivity: registered public donors of a group
        on(r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> d : where("demographics", d -> "Yes".equals(d.get("registeredAsPublicBloodDonor")))) {
                Map<String, Object> u = first("users", "patientId", d.get("patientId"));
                if (u != null && String.valueOf(u.get("bloodGroup")).equalsIgnoreCase(r.p("bloodGroup"))) {
                    Map<String, Object> donor = new LinkedHashMap<>(d);
                    donor.put("patient", patientUser(u));
                    l.add(donor);
                }
            }
            return ok("totBloodDonorsCount", l.size(), "bloodDonorsList", page(l, r));
        }, "publicBloodDonorRequest/searchBloodDonorsList");

        // ---- insurance
        // EditInsuranceActivity: a new policy (insuranceId 0), or the changes to the one it names
        on(r -> {
            r.params.put("id", r.p("insuranceId"));
            Map<String, Object> i = save("insurances", r);
            i.put("insuranceId", i.get("id"));
            i.put("updatedDate", now());
            Map<String, Object> u = user(r);
            // the saved policy (iVO) and the patient it belongs to, as EditInsuranceActivity reads them
            return ok("id", i.get("id"), "iVO", i, "patientUserVO", u == null ? List.of() : List.of(patientUser(u)));
        }, "patientWebservices/saveInsuranceFromMobile");
        // ProfileInsuranceActivity
        on(r -> {
            List<Map<String, Object>> l = mine("insuranceUploads", r);
            Map<String, Object> u = l.isEmpty() ? m() : l.get(l.size() - 1);
            // status 0: nothing bought yet, 1: a policy bought (the app checks its own policies before a new buy)
            return ok("status", l.isEmpty() ? 0 : 1, "serviceOrderId", u.get("serviceOrderId"),
                    "paytmRefId", u.get("paytmRefId"), "txnAmount", u.get("txnAmount"));
        }, "InsuranceUpload/insuranceUploadStatus");
        // ProfileInsuranceActivity, PurchasedInsuranceDetailsActivity
        on(r -> {
            Map<String, Object> u = first("insuranceUploads", "id", r.p("id"));
            return u == null ? ok("code", 1, "response", "No such insurance") : policy(u);
        }, "insuranceUpload/list");
        // PurchasedInsuranceDetailsActivity: an OTP to the insured's e-mail or phone, and its confirmation
        on(r -> {
            makeOtp("insurance:" + r.p("id"));
            return ok();
        }, "insuranceUpload/verifyEmail", "insuranceUpload/verifyMobile");
        on(r -> {
            Map<String, Object> u = first("insuranceUploads", "id", r.p("id"));
            // any body is a confirmation there, so a wrong OTP is the HTTP error it reads as one (403)
            if (u == null || !otpMatches(r.p("otp"), "insurance:" + r.p("id"))) {
                return fail(403, "Invalid OTP");
            }
            u.put(r.path.toLowerCase().contains("email") ? "emailVerified" : "mobileNumberVerified", true);
            return policy(u);
        }, "insuranceUpload/confirmEmail", "insuranceUpload/confirmMobile");

        // ---- addresses
        // AddressSelectionFragment, MyAddressMapActivity
        on(r -> ok("addressList", mine("addresses", r).stream().map(StubRoutes::address).collect(java.util.stream.Collectors.toList())),
                "address/getPatientAddressList");
        on(r -> ok("id", save("addresses", r).get("id")), "address/savePatientAddress");
        on(r -> ok("isAvaliable", first("pincodes", "pincode", r.p("pincode")) != null), "v1.0/pincodeAvaliability");

        // ---- driving sensor
        // ConnectionService, MyJobService, UploadService
        on(r -> ok("id", save("boschEvents", r).get("id")), "boschEventLog/save");
        on(r -> ok("id", save("boschTrips", r).get("id")), "boschTripDetails/save");
        // DeviceListActivity: the devices of the signed-in user and their family (as their trips name them), one row each
        on(r -> {
            Map<String, Object> me = session(r);
            List<Object> l = new ArrayList<>();
            java.util.Set<String> devices = new java.util.HashSet<>();
            for (Map<String, Object> t : rows("boschTrips")) {
                Map<String, Object> u = first("users", "patientId", t.get("patientId"));
                if (me != null && u != null && (u == me || String.valueOf(u.get("ownerPatientId")).equals(String.valueOf(me.get("patientId"))))
                        && devices.add(t.get("deviceMacAddress") + "|" + t.get("deviceName"))) {
                    l.add(m("firstName", u.get("firstName"), "lastName", u.get("lastName"), "telMobile", u.get("phoneNumber"),
                            "boschDetails", m("deviceName", t.get("deviceName"), "licensePlateNo", t.get("licensePlateNo"), "profileId", t.get("profileId"))));
                }
            }
            return ok("boschDetailsList", l);
        }, "boschEventLog/getBoschLogDetails");
        // ChartsActivity: the trips of a vehicle, a score per day / per trip, and one trip's summary
        on(r -> {
            Map<String, Object> days = new LinkedHashMap<>();
            for (Map<String, Object> t : boschTrips(r)) {
                days.put(java.time.LocalDate.parse(String.valueOf(t.get("tripStartDate")).substring(0, 10))
                        .format(java.time.format.DateTimeFormatter.ofPattern("MMM dd yyyy", java.util.Locale.ENGLISH)), score(t));
            }
            return days.isEmpty() ? "Empty Results for the given Date" : days;
        }, "boschTripSummary/dateVsScoreGraph");
        on(r -> boschTrips(r).isEmpty() ? "Empty Results for the given Date" : boschTrips(r).stream()
                .map(t -> m("tripId", t.get("tripId"), "overallScore", score(t))).collect(java.util.stream.Collectors.toList()),
                "boschTripSummary/timeVsScoreGraph");
        on(r -> where("boschTrips", "tripId", r.p("tripId")).stream().map(t -> m("tripStartLatitude", t.get("tripStartLatitude"),
                "tripStartLongitude", t.get("tripStartLongitude"), "tripEndLatitude", t.get("tripEndLatitude"), "tripEndLongitude", t.get("tripEndLongitude"),
                "noOfBrakesGreaterThanThreshold", where("boschEvents", e -> String.valueOf(e.get("tripId")).equals(r.p("tripId"))).size(),
                "tripDistance", metres(num(t.get("tripStartLatitude")), num(t.get("tripStartLongitude")), num(t.get("tripEndLatitude")),
                        num(t.get("tripEndLongitude"))) / 1000)).collect(java.util.stream.Collectors.toList()), "boschTripSummary/list");

        // ---- panic button
        // AddNewAddress, BluetoothConnectivity: the address a button is mapped to (the apps send the MAC encoded once more)
        on(r -> ok("partnerUserDeviceMappingList", where("deviceMappings", "deviceMacId", r.p("deviceMacId")).stream()
                .map(d -> m("deviceMacId", d.get("deviceMacId"), "address", d)).collect(java.util.stream.Collectors.toList())),
                "partnerDeviceButtonMapping/getDeviceAddress");
        on(r -> {
            r.params.put("deviceMacId", java.net.URLDecoder.decode(r.p("deviceMacId"), StandardCharsets.UTF_8));
            r.params.values().removeIf(String::isEmpty);
            rows("deviceMappings").removeIf(d -> String.valueOf(d.get("deviceMacId")).equals(r.p("deviceMacId")));
            return ok("id", save("deviceMappings", r).get("id"));
        }, "v1.0/savePartnerUserDeviceMapping");
        // BluetoothConnectivity, IOTDeviceConfigActivity: the buttons of the devices the signed-in user configured, whoever
        // each names, each with its device's address
        on(r -> {
            List<Object> l = new ArrayList<>();
            long me = pid(r);
            List<Object> macs = where("buttonMappings", b -> me > 0 && lng(b.get("configuredBy")) == me).stream().map(b -> b.get("deviceMacId"))
                    .collect(java.util.stream.Collectors.toList());
            for (Map<String, Object> b : where("buttonMappings", b -> macs.contains(b.get("deviceMacId")))) {
                Map<String, Object> c = new LinkedHashMap<>(b);
                c.put("address", first("deviceMappings", "deviceMacId", b.get("deviceMacId")));
                l.add(c);
            }
            return ok("patientId", pid(r), "patientButtonMappingList", l, "patientButtonMappingDetailsVOS", l);
        }, "partnerDeviceButtonMapping/patientButtonMappingDetails");
        on(r -> {
            r.params.put("deviceMacId", java.net.URLDecoder.decode(r.p("deviceMacId"), StandardCharsets.UTF_8));
            r.params.values().removeIf(String::isEmpty);
            rows("buttonMappings").removeIf(b -> String.valueOf(b.get("deviceMacId")).equals(r.p("deviceMacId")) && String.valueOf(b.get("buttonType")).equals(r.p("buttonType")));
            Map<String, Object> b = save("buttonMappings", r), me = session(r);
            b.put("configuredBy", me == null ? null : me.get("patientId"));
            return ok("id", b.get("id"));
        }, "partnerDeviceButtonMapping/savePatientButtonMapping");

        // ---- community
        // CommentAdapter
        on(r -> {
            Map<String, Object> l = add("feedLikes", m("feedId", r.p("_tail"), "patientId", pid(r)));
            return ok("likes", where("feedLikes", "feedId", r.p("_tail")).size(), "id", l.get("id"));
        }, "feed/like/");
        // FeedDetailFragment
        on(r -> ok("id", save("abuseReports", r).get("id")), "post/reportAbuse");

        // ---- challenges
        // DashBoardFragment(3), TodayChallengeActivity, ChallengesActivity: the challenges of the patient's groups (the
        // open ones, its employer's once verified, and those it was put in) running between fromDate and toDate, each with its log
        on(r -> {
            List<Object> groups = new ArrayList<>();
            for (Map<String, Object> g : rows("orgGroups")) {
                if (Boolean.TRUE.equals(g.get("open")) || !where("employerVerifications", v -> lng(v.get("patientId")) == pid(r)
                        && lng(v.get("organizationId")) == lng(g.get("orgId"))).isEmpty()) {
                    groups.add(lng(g.get("id")));
                }
            }
            mine("patientGroups", r).forEach(g -> groups.add(lng(g.get("groupId"))));
            String from = r.p("fromDate").substring(0, Math.min(10, r.p("fromDate").length())), to = r.p("toDate").isEmpty() ? "9999" : r.p("toDate");
            List<Object> logs = new ArrayList<>();
            for (Map<String, Object> c : where("challenges", c -> groups.contains(lng(c.get("groupId")))
                    && String.valueOf(c.getOrDefault("startDate", "")).compareTo(to) <= 0 && String.valueOf(c.getOrDefault("endDate", "9999")).compareTo(from) >= 0)) {
                Map<String, Object> log = where("challengeLogs", x -> lng(x.get("patientId")) == pid(r) && lng(x.get("challengeId")) == lng(c.get("id")))
                        .stream().findFirst().orElse(null);
                if (log == null) {
                    log = add("challengeLogs", m("patientId", pid(r), "challengeId", c.get("id"), "status", 1));
                }
                logs.add(m("id", log.get("id"), "status", log.get("status"), "dailyChallenge", m("id", c.get("id"),
                        "group", m("id", c.get("groupId")), "challenge", m("name", c.get("name"), "url", c.get("url"), "urlType", c.get("urlType")))));
            }
            return m("code", 200, "responseMessage", "success", "patientChallenges", logs, "currentDayChallenges", logs);
        }, "groupChallenge/getEmployerChallenges");
        // TodayChallengeActivity
        on(r -> {
            Map<String, Object> log = first("challengeLogs", "id", r.p("challengeLogId"));
            if (log == null) {
                return ok("code", 1, "response", "No such challenge");
            }
            log.put("status", lng(r.p("status")));
            return "Success";
        }, "groupChallenge/updateStatus");

        // FeedFragmentPresenter: questions (type 2: the patient's own), newest first
        on(r -> {
            List<Map<String, Object>> l = where("feeds", f -> lng(f.get("parentId")) == 0
                    && (!"2".equals(r.p("type")) || lng(f.get("patientId")) == pid(r)));
            Collections.reverse(l);
            return page(l, r);
        }, "feed/list");
        // FeedDetailFragmentPresenter: the answers to a question
        on(r -> where("feeds", "parentId", r.p("parentId")), "feed/comments");
        // PostQuestionPresenter: a question (with a picture) or an answer
        on(r -> {
            Map<String, Object> f = save("feeds", r);
            f.putIfAbsent("parentId", 0);
            f.put("tags", new ArrayList<>());
            f.put("creationTime", now());
            f.put("lastUpdateTime", now());
            Map<String, Object> u = first("users", "patientId", pid(r));
            f.put("authorDisplayName", u == null ? null : u.get("firstName"));
            storeFiles(r, f, false);
            f.put("fileIdsCsv", f.get("fileId") == null ? null : String.valueOf(f.get("fileId")));
            Map<String, Object> parent = first("feeds", "id", f.get("parentId"));
            if (parent != null) {
                parent.put("answerCount", where("feeds", "parentId", parent.get("id")).size());
            }
            return f;
        }, "feed/saveQuestion", "feed/saveComment");
        // SearchFragmentPresenter: questions holding the words, and the library's articles
        on(r -> where("feeds", f -> lng(f.get("parentId")) == 0 && (String.valueOf(f.get("subject")) + " " + f.get("message"))
                .toLowerCase().contains(r.p("searchText").toLowerCase())), "feed/search");
        on(r -> where("library", x -> String.valueOf(x.get("title")).toLowerCase().contains(r.p("searchText").toLowerCase())), "library/search");

        // ---- background work and logs
        // BloodyFriendsSyncService: the phone's contacts, each marked with the user who has that number
        on(r -> {
            Object list = StubJson.tryParse(r.p("contacts"));
            List<Object> out = new ArrayList<>();
            for (Object o : list instanceof List ? (List<?>) list : List.of()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> c = new LinkedHashMap<>((Map<String, Object>) o);
                Map<String, Object> u = first("users", "phoneNumber", c.get("contact"));
                c.put("patientId", pid(r));
                c.put("contactPatientId", u == null ? 0 : u.get("patientId"));
                c.put("bloodGroup", u == null ? c.get("bloodGroup") : u.get("bloodGroup"));
                // the name the server knows the contact by: its user's, else the one posted
                c.put("serverContactName", u == null ? c.get("contactName") : (u.get("firstName") + " " + u.getOrDefault("lastName", "")).trim());
                c.put("update_status", 1);
                rows("bloodyFriends").removeIf(x -> lng(x.get("patientId")) == pid(r) && String.valueOf(x.get("contact")).equals(String.valueOf(c.get("contact"))));
                c.remove("id");
                out.add(add("bloodyFriends", c));
            }
            return out;
        }, "bloodyFriend/syncContacts");
        // AppUtil.saveGCMCommunicationLogRequest (notification opened / clicked), SaveUserLogIntentService
        on(r -> ok("id", save("communicationLogs", r).get("id")), "GCMCommunication/saveCommunicationLog");
        on(r -> ok("id", save("userLogs", r).get("id")), "userLog/save");
        // AddInsuredDetailsActivity: the insured person of a bought policy, kept as an insurance upload; the
        // policy of the package bought is issued for a year with its document, pending (0) until approved
        on(r -> {
            Map<String, Object> u = save("insuranceUploads", r);
            Map<String, Object> pkg = first("packages", "serviceType", r.p("serviceType"));
            Map<String, Object> doc = add("files", m("patientId", pid(r), "name", "policy.pdf", "contentType", "application/pdf",
                    "bytes", "%PDF-1.1\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1)));
            u.putAll(m("status", 0, "txnAmount", num(r.p("amount")), "policyDocId", doc.get("id"), "startDate", now(),
                    "endDate", LocalDate.now().plusYears(1) + "T00:00:00Z",
                    "insPolicyCompany", pkg == null ? null : pkg.get("orgName"), "insPolicyName", pkg == null ? null : pkg.get("serviceDescription")));
            Map<String, Object> out = ok();
            out.putAll(policy(u));
            return out;
        }, "InsuranceUpload/saveInsuredDetails");
        // AddReportActivity: a report file with its title
        on(r -> {
            Map<String, Object> f = m("patientId", pid(r));
            storeFiles(r, f, true);
            return ok("fileId", f.get("fileId"));
        }, "patientFileCollection/save");
        // ProfileInsuranceActivity, PurchasedInsuranceDetailsActivity: the insurer's page, opened in a browser
        on(r -> new Reply(200, "text/html", "<html><body><h1>Insurance</h1></body></html>".getBytes(StandardCharsets.UTF_8)), "insurance/info");

        // ---- feedback (Retrofit)
        // FeedBackFormActvity: its "id" part is the category (1 Suggestion, 2 Report Issues, 3 Queries, 4 New Idea)
        on(r -> {
            String[] names = {"", "Suggestion", "Report Issues", "Queries", "New Idea"};
            r.params.put("feedbackName", names[(int) Math.max(0, Math.min(4, lng(r.params.remove("id"))))]);
            Map<String, Object> f = save("feedbacks", r);
            storeFiles(r, f, false);
            return ok("id", f.get("id"));
        }, "misc/submitfeedBack");
        // RetrofitWebServices.getFeedbackList
        on(r -> ok("feedbackList", mine("feedbacks", r)), "misc/getFeedbackList");
    }

    // ---------------------------------------------------------------- shared by the handlers

    /** The sign-in reply: the token the app sends back as Authorization, and the user. */
    static Map<String, Object> login(Map<String, Object> u) {
        // the user with the user info that LoginActivity stores, as the sync does
        Map<String, Object> p = patientUser(u);
        p.put("recordVO", userRecord(u));
        return ok("access_token", u.get("access_token"), "token_type", "Bearer", "expires_in", 86400,
                "userId", u.get("userId"), "patientId", u.get("patientId"), "userProfileId", u.get("userProfileId"),
                "roles", u.get("roles"), "patientUserVO", p);
    }

    /** A patient with its care team (contacts, and organisations in recordVO's orgVOList) and records. */
    static Map<String, Object> completeRecord(Map<String, Object> u, Req r) {
        Map<String, Object> p = patientUser(u);
        p.put("emergencyContacts", where("careTeam", c -> lng(c.get("patientId")) == lng(u.get("patientId")) && c.get("orgId") == null));
        p.put("records", mine("records", r));
        // CallAmbulanceSyncService, CareTeamActivity: the user info stored for the preparedness score
        Map<String, Object> record = userRecord(u);
        record.put("orgVOList", where("careTeam", c -> lng(c.get("patientId")) == lng(u.get("patientId")) && c.get("orgId") != null));
        p.put("recordVO", record);
        return p;
    }

    /** A bought policy (an insurance upload) as InsuranceVO reads it. */
    static Map<String, Object> policy(Map<String, Object> u) {
        return m("insuranceUploadId", u.get("id"), "insuranceId", u.get("id"), "patientId", lng(u.get("patientId")), "firstName", u.get("insuredName"),
                "lastName", "", "mobileNumber", u.get("mobileNumber"), "email", u.get("email"), "paytmRefId", u.get("paytmRefId"),
                "status", u.get("status"), "insPolicyCompany", u.get("insPolicyCompany"), "insPolicyName", u.get("insPolicyName"),
                "insPolicyNo", "POL" + u.get("id"), "insPolicyStartDate", u.get("startDate"), "insPolicyEndDate", u.get("endDate"),
                "updatedDate", u.get("dateCreated"), "policyDoc", m("id", u.get("policyDocId"), "contentType", "application/pdf"),
                "emailVerified", Boolean.TRUE.equals(u.get("emailVerified")), "mobileNumberVerified", Boolean.TRUE.equals(u.get("mobileNumberVerified")));
    }

    /** A date the profile screen posts ("Mon, Jan 01, 1990") as the server sends dates (1990-01-01). */
    static Object isoDate(Object d) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH)
                    .format(new SimpleDateFormat("EEE, MMM dd, yyyy", java.util.Locale.ENGLISH).parse(String.valueOf(d)));
        } catch (java.text.ParseException e) {
            return d;
        }
    }

    /** The user info that the app stores for a patient (UserRecordVO with its userInfoVO). */
    static Map<String, Object> userRecord(Map<String, Object> u) {
        return m("userInfoVO", m("patientId", u.get("patientId"), "firstName", u.get("firstName"),
                "lastName", u.get("lastName"), "phoneNumber", u.get("phoneNumber"), "bloodGroup", u.get("bloodGroup"),
                "emailId", u.get("emailId"), "gender", lng(u.get("gender")), "dateOfBirth", isoDate(u.get("dateOfBirth")),
                "city", u.get("city"), "state", u.get("state")));
    }

    /** A user as PatientUserVO reads it. */
    static Map<String, Object> patientUser(Map<String, Object> u) {
        return m("patientId", u.get("patientId"), "userProfileId", u.get("userProfileId"), "firstName", u.get("firstName"),
                "lastName", u.get("lastName"), "phoneNumber", u.get("phoneNumber"), "bloodGroup", u.getOrDefault("bloodGroup", ""),
                "dateOfBirth", u.get("dateOfBirth"), "relationship", u.getOrDefault("relationship", u.getOrDefault("relation", "Self")), "role", u.getOrDefault("role", "Owner"),
                "picId", lng(u.get("picId")), "picName", u.get("picName"), "emergencyToken", "ET" + u.get("patientId"), "underEmergency", false);
    }

    /** A saved address as AddressVO reads it: the country (posted as its id) as a CountryVO. */
    static Map<String, Object> address(Map<String, Object> a) {
        Map<String, Object> c = new LinkedHashMap<>(a);
        Object country = a.get("country");
        c.put("country", country instanceof Map ? country : m("id", lng(country), "displayName", null));
        return c;
    }

    /**
     * A new order of a service, unpaid; its one line (OrderDetail) names the service and its SKU
     * (the service's, until a caller names another). The order lists read its date as below.
     */
    static Map<String, Object> order(long patientId, String serviceType, String serviceRefId, double amount, String details) {
        Map<String, Object> o = add("orders", m("patientId", patientId, "serviceType", serviceType, "serviceRefId", serviceRefId,
                "txnAmount", amount, "description", details, "orderStatus", "PENDING", "paymentStatus", 0, "status", 0,
                "orderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date()), "dateCreated", now(),
                "orderDetails", List.of(m("serviceRefId", lng(serviceRefId), "serviceType", serviceType, "skuCode", serviceType,
                        "quantity", 1, "total", amount, "consumerPrice", amount))));
        o.put("orderId", o.get("id"));
        return o;
    }

    /** A trip's price for an ambulance type (1 ALS, 2 BLS, 3 ACLS), vehicle size and AC over a distance. */
    static double tripPrice(int type, int vehicle, boolean ac, double km) {
        return Math.round(new int[]{0, 600, 300, 900}[type] + 100 * vehicle + (ac ? 200 : 0) + 20 * km);
    }

    /** The wallet: the sum of the patient's cash transactions. */
    static double cash(long patientId) {
        double sum = 0;
        for (Map<String, Object> t : where("cashTransactions", "patientId", patientId)) {
            sum += num(t.get("amount"));
        }
        return sum;
    }

    /**
     * Keeps the uploaded files of r, each under a new file id (the first one's id goes into row
     * as fileId); a report (a prescription, a record) is also listed among the patient's files.
     */
    static void storeFiles(Req r, Map<String, Object> row, boolean report) {
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            boolean pdf = new String(f.getValue(), StandardCharsets.ISO_8859_1).startsWith("%PDF");
            Map<String, Object> file = add("files", m("patientId", pid(r), "name", f.getKey(), "bytes", f.getValue(),
                    "contentType", pdf ? "application/pdf" : f.getValue().length > 3 && f.getValue()[1] == 'P' ? "image/png" : "application/octet-stream"));
            row.putIfAbsent("fileId", file.get("id"));
            if (!report) {
                continue;
            }
            Map<String, Object> pf = add("patientFiles", m("patientId", pid(r), "fileId", file.get("id"), "tags", r.p("tags"),
                    "dateCreated", now(), "file", m("id", file.get("id"), "fileName", f.getKey(), "contentType", file.get("contentType"))));
            pf.put("id", file.get("id"));
        }
    }

    /**
     * The doses the patient took on the date (medicationId, timeConsumed), each with its
     * medication's name and strength; for the caregiver also the medications with their times.
     */
    static Object medicationLog(Req r) {
        if (mine("medications", r).isEmpty()) {
            return "No Medication Dairy found for medication";
        }
        List<Object> taken = new ArrayList<>();
        for (Map<String, Object> d : where("medicationDiary", d -> lng(d.get("patientId")) == pid(r)
                && String.valueOf(d.get("dateConsumed")).equals(r.p("date")))) {
            Map<String, Object> med = first("medications", "id", d.get("medicationId"));
            Map<String, Object> c = new LinkedHashMap<>(d);
            for (String k : new String[]{"medicationName", "strength", "strengthMeasure", "dosageType", "mealBeforeOrAfter"}) {
                c.put(k, med == null ? null : med.get(k));
            }
            taken.add(c);
        }
        if (r.path.toLowerCase().contains("cgwebservices")) {
            // CareGiverInfoActivity, MyJobService24Hours: the medications with their times, and the doses taken that day
            return ok("medicationDiaryVOs", mine("medications", r), "medicationVOs", taken);
        }
        return taken;
    }

    /**
     * The plans of name that fit what the user sent: a plan's foodType, age and bmi (when it has
     * them) list the values it is made for, its notFor the health conditions it doesn't suit. The
     * first that lists the user's goal is recommended, else the first that fits.
     */
    static Object plansFor(Req r, String name) {
        List<Map<String, Object>> l = where(name, p -> {
            for (String k : new String[]{"foodType", "age", "bmi"}) {
                if (p.get(k) != null && !r.p(k).isEmpty() && !(" " + p.get(k) + " ").contains(" " + r.p(k) + " ")) {
                    return false;
                }
            }
            return java.util.Arrays.stream(String.valueOf(p.getOrDefault("notFor", "")).split(" "))
                    .noneMatch(c -> !c.isEmpty() && r.p("healthInfo").contains(c));
        });
        Object recommended = l.stream().filter(p -> (" " + p.get("goal") + " ").contains(" " + r.p("goal") + " ")).findFirst()
                .orElse(l.isEmpty() ? m("planId", 0) : l.get(0)).get("planId");
        return ok("recommendedPlanId", recommended, name, l);
    }

    static Object takePlan(Req r, String plans, String taken) {
        Map<String, Object> plan = first(plans, "planId", r.p("id"));
        if (plan == null) {
            return ok("code", 1, "response", "No such plan");
        }
        rows(taken).removeIf(p -> lng(p.get("patientId")) == pid(r));
        Map<String, Object> p = new LinkedHashMap<>(plan);
        p.remove("id");
        p.put("patientId", String.valueOf(pid(r)));
        p.put("startDate", now());
        p.putIfAbsent("version", now());
        add(taken, p);
        Map<String, Object> out = new LinkedHashMap<>(p);
        out.put("code", 0);
        return out;
    }

    static List<Map<String, Object>> diaries(String name, String dateKey, Req r) {
        return where(name, d -> lng(d.get("patientId")) == pid(r)
                && (r.p("planId").isEmpty() || String.valueOf(d.get("planId")).equals(r.p("planId")))
                && (r.p("fromDate").isEmpty() || String.valueOf(d.get(dateKey)).compareTo(r.p("fromDate").substring(0, Math.min(10, r.p("fromDate").length()))) >= 0)
                && (r.p("toDate").isEmpty() || String.valueOf(d.get(dateKey)).compareTo(r.p("toDate") + "\uffff") <= 0));
    }

    /** A day's tracker entry of one kind, done (status 1), when anything of that kind was logged on the day. */
    static void tracked(List<Object> days, String day, String kind, List<Map<String, Object>> logged) {
        if (!logged.isEmpty()) {
            days.add(m("date", day + "T00:00:00Z", "trackInfo", kind, "status", logged.size() + " logged", "statusCode", 1));
        }
    }

    /** The started trips of a profile (and vehicle, if named) from tripStartDate on: up to tripEndDate, or on that day. */
    static List<Map<String, Object>> boschTrips(Req r) {
        String from = r.p("tripStartDate"), to = r.p("tripEndDate").isEmpty() ? from.substring(0, 10) + " 23:59:59" : r.p("tripEndDate");
        return where("boschTrips", t -> t.get("tripStartDate") != null && String.valueOf(t.get("profileId")).equals(r.p("profileId"))
                && (r.p("licensePlateNo").isEmpty() || String.valueOf(t.get("licensePlateNo")).equals(r.p("licensePlateNo")))
                && String.valueOf(t.get("tripStartDate")).compareTo(from.substring(0, 10)) >= 0 && String.valueOf(t.get("tripStartDate")).compareTo(to) <= 0);
    }

    /** 100 less 5 per harsh event of the trip. */
    static long score(Map<String, Object> trip) {
        return Math.max(0, 100 - 5 * where("boschEvents", e -> String.valueOf(e.get("tripId")).equals(String.valueOf(trip.get("tripId")))).size());
    }

}
