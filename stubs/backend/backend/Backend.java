/*
 * A stand-in of the app's server, which can't be had. It answers the app's form POSTs to
 * backend.example, app.example and educentre.example (the hosts file given to the test JVM maps
 * them to 127.0.0.1) on http (80) and https (443), computing every answer from data.json and from
 * what the app has sent: registered users, issued OTPs, spins, redeemed offers, FCM ids. Mails and
 * SMS (OTPs, reset links) are lines in its log. It runs inside the test JVM.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    private static final int PAGE_SIZE = 5;
    private static final Random random = new Random();
    private static final List<String> log = new ArrayList<>();

    private static JSONObject data;
    private static final Map<String, JSONObject> users = new HashMap<>();   // verified, by email
    private static final Map<String, JSONObject> pending = new HashMap<>(); // awaiting an OTP, by email
    private static final Map<String, String> otps = new HashMap<>();        // email -> OTP issued
    private static final Map<String, Boolean> spins = new HashMap<>();      // spin id -> redeemed
    private static final Set<String> fcmIds = new HashSet<>();
    private static int lastUserId;
    private static int lastSpinId;
    private static boolean spinOpen;
    private static boolean started;
    private static volatile boolean down;

    private Backend() {
    }

    /** Loads data.json and starts listening on 127.0.0.1:80 and :443; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")),
                    StandardCharsets.UTF_8));
            spinOpen = data.getBoolean("spinOfferOpen");
            for (JSONObject u : list("users")) {
                users.put(u.getString("email"), u);
                lastUserId = Math.max(lastUserId, u.getInt("userId"));
            }
            SSLContext tls = tls();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", Backend::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("the backend stand-in did not start", e);
        }
    }

    /**
     * A copy of the log: one line per request (ending " over https" when it came by TLS), per OTP
     * issued and per reset mail.
     */
    public static synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** Opens or closes the spin-and-win offer (data.json says whether it starts open). */
    public static synchronized void setSpinOffer(boolean open) {
        spinOpen = open;
    }

    /** While down, every request is answered 503, as by a server that fails. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    /** Puts items in place of one of data.json's lists (e.g. "news") and returns the old list. */
    public static synchronized JSONArray replaceList(String name, JSONArray items) throws JSONException {
        JSONArray old = data.getJSONArray(name);
        data.put(name, items);
        return old;
    }

    // Under Robolectric, Conscrypt is the first provider and the JDK's TLS server dies initialising
    // (ExceptionInInitializerError in sun.security.ssl.SignatureScheme). So SunJSSE is set up, and
    // made to write one ClientHello, with Conscrypt out of the list; then Conscrypt goes back first.
    private static SSLContext tls() throws Exception {
        Provider conscrypt = null;
        for (Provider p : Security.getProviders()) {
            if (p.getName().startsWith("Conscrypt")) {
                conscrypt = p;
            }
        }
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/backend.p12")) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            SSLEngine engine = context.createSSLEngine("localhost", 443);
            engine.setUseClientMode(true);
            engine.wrap(ByteBuffer.allocate(0), ByteBuffer.allocate(engine.getSession().getPacketBufferSize()));
            return context;
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    private static synchronized void print(String line) {
        System.out.println("[backend] " + line);
        log.add(line);
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            print(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + URLDecoder.decode(body, StandardCharsets.UTF_8)
                    + (exchange instanceof HttpsExchange ? " over https" : ""));
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                type = "image/png";
                out = png(path);
            } else if (down) {
                status = 503;
                out = msg("503", "Service unavailable").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer = answer(path, form(body));
                if (answer == null) {
                    status = 404;
                    answer = msg("404", "Not found");
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The JSON answer of a path (null when the path is unknown). */
    private static synchronized Object answer(String path, Map<String, String> f) throws JSONException {
        switch (path) {
            case "/control/register_signup": {
                String email = f.getOrDefault("email", "");
                if (users.containsKey(email)) {
                    return msg("409", "Registration failed").put("data", new JSONObject().put("status", "Email already registered"));
                }
                pending.put(email, new JSONObject().put("name", f.get("name")).put("email", email)
                        .put("mobile", f.get("mobileNumber")).put("password", f.get("password")));
                String otp = String.format("%04d", random.nextInt(10000));
                otps.put(email, otp);
                print("OTP for " + email + ": " + otp);
                return msg("200", "OTP sent");
            }
            case "/control/verifyOtp": {
                String email = f.getOrDefault("email", "");
                if (!pending.containsKey(email) || !otps.get(email).equals(f.get("otp"))) {
                    return msg("401", "Invalid OTP");
                }
                JSONObject user = pending.remove(email).put("userId", String.valueOf(++lastUserId));
                otps.remove(email);
                users.put(email, user);
                return ok("Verified", new JSONArray().put(pick(user, "userId")));
            }
            case "/control/login_user": {
                JSONObject user = users.get(f.getOrDefault("userName", ""));
                if (user == null || !user.getString("password").equals(f.get("password"))) {
                    return msg("401", "Invalid username or password");
                }
                return ok("Login successful", new JSONArray().put(pick(user, "userId")));
            }
            case "/control/forgotPassword": {
                String email = f.getOrDefault("email", "");
                if (!users.containsKey(email)) {
                    return msg("404", "Email not registered");
                }
                print("Password reset mail to " + email);
                return msg("200", "A reset link was sent to " + email);
            }
            case "/control/spinAndWin": {
                if (!spinOpen) {
                    return msg("500", "No spin offer right now");
                }
                String spinId = String.valueOf(++lastSpinId);
                spins.put(spinId, false);
                JSONArray prizes = data.getJSONArray("prizes");
                return ok("Spin ready", new JSONArray().put(new JSONObject()
                        .put("winPrize", prizes.getString(random.nextInt(prizes.length())))
                        .put("spinId", spinId)
                        .put("spin1", String.valueOf(random.nextInt(40)))
                        .put("spin2", String.valueOf(random.nextInt(40)))
                        .put("spin3", String.valueOf(random.nextInt(40)))));
            }
            case "/control/redeemOffer": {
                String spinId = f.getOrDefault("spinId", "");
                if (!Boolean.FALSE.equals(spins.get(spinId))) {
                    return msg("409", "Offer already redeemed or unknown");
                }
                spins.put(spinId, true);
                return msg("200", "Offer redeemed");
            }
            case "/control/fcmRegister":
                fcmIds.add(f.getOrDefault("fcmId", ""));
                return msg("200", "Registered");
            case "/control/sentRecommendedCourse":
                for (String k : new String[]{"emailId", "userId", "CourseId", "centreId", "mobileNumber", "name"}) {
                    if (!f.containsKey(k)) {
                        return msg("400", "Missing " + k);
                    }
                }
                return msg("200", "Thank you for recommending a course");
            case "/control/enquiry":
            case "/control/feedback":
                for (String k : new String[]{"name", "mobileNumber", "message"}) {
                    if (f.getOrDefault(k, "").isEmpty()) {
                        return msg("400", "Please fill in " + k);
                    }
                }
                return msg("200", "Thank you, we will get back to you");
            case "/control/getExam_results":
                for (JSONObject r : list("results")) {
                    if (r.getString("regNo").equals(f.get("regNo")) && r.getString("month").equals(f.get("month"))
                            && r.getString("year").equals(f.get("year"))) {
                        return ok("Result found", new JSONArray().put(pick(r, "name", "centreName", "testName", "grandTotal", "grade")));
                    }
                }
                return msg("404", "Invalid details");
            case "/control/getTechnologyUpdatesList":
                return page("news", f, "techId", "techTopic", "techDescription", "techType", "techLink");
            case "/control/getInterviewTipsList":
                return page("interviewTips", f, "interviewId", "interviewTitle", "interviewDescription");
            case "/control/getHotJobsList":
                return page("hotJobs", f, "jobId", "jobDesignation", "jobVacancy", "jobDescription", "jobLocation", "jobLink");
            case "/control/getTutorialList":
                return page("tutorials", f, "tutorialId", "tutorialSubject", "tutorialDescription", "tutorialLink");
            case "/control/homePageDatas":
                return ok("Home data", new JSONObject()
                        .put("news", select("news", null, null, "status", "techId", "techTopic", "techDescription", "techType", "techLink"))
                        .put("learnhub", select("tutorials", null, null, "status", "tutorialId", "tutorialSubject", "tutorialLink"))
                        .put("offer", select("offers", null, null, "status", "bannerImage", "offerId", "videourl")));
            case "/control/countries":
                return select("countries", null, null, "CountryId", "CountryName");
            case "/control/get_states":
                return select("states", "CountryId", f.get("coun_id"), "StateId", "StateName");
            case "/control/get_districts":
                return select("districts", "StateId", f.get("state_id"), "DistrictId", "DistrictName");
            case "/control/show_centres":
                return select("centres", "DistrictId", f.get("dis_id"), "CentreId", "CentreName");
            case "/control/nearest": {
                double lat = Double.parseDouble(f.get("lat"));
                double lng = Double.parseDouble(f.get("long"));
                List<JSONObject> centres = list("centres");
                centres.sort(Comparator.comparingDouble(c -> distance(lat, lng, c)));
                JSONArray out = new JSONArray();
                for (JSONObject c : centres) {
                    out.put(pick(c, "CentreId", "CentreName"));
                }
                return out;
            }
            case "/control/centre_details":
                return select("centres", "CentreId", f.get("cid"),
                        "CentreName", "CentreEmail1", "CentreAddress", "CentreLocation", "Mobile1", "Latitude", "Longitude");
            case "/control/getTestimonials":
                return ok("Testimonials", select("testimonials", null, null, "name", "text", "image"));
            case "/control/getCourses": {
                JSONArray courses = select("courses", "courseId", f.get("courseId"), "courseName", "courseDuration", "courseYear");
                return courses.length() == 0 ? msg("404", "No courses found") : ok("Courses", courses);
            }
            case "/control/getOffer": {
                JSONArray offer = select("offers", "offerId", f.get("offerId"), "offerTitle", "offerDescription");
                return offer.length() == 0 ? msg("404", "No such offer") : ok("Offer", offer);
            }
            default:
                return null;
        }
    }

    private static JSONObject msg(String id, String text) throws JSONException {
        return new JSONObject().put("msg", new JSONObject().put("id", id).put("msg", text));
    }

    private static JSONObject ok(String text, Object payload) throws JSONException {
        return msg("200", text).put("data", payload);
    }

    /** Page pageNo (from 1) of a data.json list, PAGE_SIZE items a page. */
    private static JSONObject page(String name, Map<String, String> f, String... keys) throws JSONException {
        JSONArray all = select(name, null, null, keys);
        int from = (Integer.parseInt(f.getOrDefault("pageNo", "1")) - 1) * PAGE_SIZE;
        JSONArray out = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, all.length()); i++) {
            out.put(all.get(i));
        }
        return out.length() == 0 ? msg("404", "No more data") : ok("Page " + f.get("pageNo"), out);
    }

    /** The items of a data.json list whose field key equals value (all when key is null), cut to keys. */
    private static JSONArray select(String name, String key, String value, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject item : list(name)) {
            if (key == null || item.get(key).toString().equals(value)) {
                out.put(pick(item, keys));
            }
        }
        return out;
    }

    private static List<JSONObject> list(String name) throws JSONException {
        JSONArray array = data.getJSONArray(name);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            out.put(k, from.get(k));
        }
        return out;
    }

    private static double distance(double lat, double lng, JSONObject centre) {
        double dLat = centre.optDouble("Latitude") - lat;
        double dLng = (centre.optDouble("Longitude") - lng) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLng * dLng;
    }

    /** A 64x64 PNG of one colour, the colour taken from the file name. */
    private static byte[] png(String path) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
