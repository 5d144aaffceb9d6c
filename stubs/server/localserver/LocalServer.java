// Stand-in for the two servers that the app talks to and that cannot be had here: the
// labeling/distribution server (asset list, configuration, *Version files, agreement, guide and
// manual documents) and the cloud account API ("api/..." routes: login, sign-up, profile, password
// reset and change, sign-out, consent, the minor check, the compatibility config and the measurement
// upload). One small HTTP server on 127.0.0.1 with state kept in memory. The configuration it serves
// points the cloud API back at itself. Start it alone with:
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=localserver.LocalServer
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LocalServer {
    static final String ASSETS_PREFIX = "Payloads/Mobile/FSLibre3/Android/Assets/";
    static final String[] DOCUMENTS = {"Hipaa", "ManualMg", "ManualMmol", "PrivacyNotice", "ProductInsert",
            "QuickReferenceGuide", "QuickStartGuide", "SafetyInformation", "TermsOfUse", "PhoneWarnings"};
    /** Age below which a user of that country counts as a minor; others use DEFAULT_ADULT_AGE. */
    static final Map<String, Integer> ADULT_AGE = Map.of("GB", 18, "US", 18, "DE", 16, "FR", 15, "ES", 14);
    static final int DEFAULT_ADULT_AGE = 18;

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** user name (lower case) -> account */
    public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** session token -> user name */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** document or *Version name -> version number */
    public final Map<String, Integer> versions = new ConcurrentHashMap<>();
    public final List<JsonObject> uploads = new ArrayList<>();
    public final List<String> requests = new ArrayList<>();

    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        for (String d : DOCUMENTS) versions.put(d, 1);
    }

    public LocalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized int uploadCount() {
        return uploads.size();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String path = URLDecoder.decode(raw.substring(1), StandardCharsets.UTF_8);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + path);
            }
            if (path.startsWith("api/")) {
                send(ex, 200, "application/json", gson.toJson(api(ex.getRequestMethod(), path, query(ex), body,
                        ex.getRequestHeaders().getFirst("x-newyu-token"))).getBytes(StandardCharsets.UTF_8));
            } else {
                labeling(ex, path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- labeling server
    private void labeling(HttpExchange ex, String path) throws IOException {
        if (path.startsWith(ASSETS_PREFIX) && path.endsWith(".json")) {
            JsonObject list = new JsonObject();
            list.addProperty("_Description", "asset list for " + path.substring(path.lastIndexOf('/') + 1, path.length() - 5));
            list.addProperty("Configuration", "Payloads/Mobile/FSLibre3/Android/Configuration/config.json");
            list.addProperty("CompatibleDevices", url() + "/Payloads/Mobile/FSLibre3/Android/CompatibleDevices/<locale>/index.html");
            for (String d : DOCUMENTS) {
                list.addProperty(d, "Payloads/Mobile/FSLibre3/Android/" + d + "/<locale>/" + d + ".zip");
                list.addProperty(d + "Version", "Payloads/Mobile/FSLibre3/Android/" + d + "/Version");
            }
            send(ex, 200, "application/json", gson.toJson(list).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("Configuration/config.json")) {
            JsonObject c = new JsonObject();
            c.addProperty("appRegistrationNumber", "0000");
            c.addProperty("appProductStandardNumber", "0000");
            c.addProperty("appVersionStringWhenSetKey", "1");
            c.addProperty("versionForRegistrationNumbers", "1");
            c.addProperty("appDefaultServingSize", 15);
            c.addProperty("appMinimumAge", 4);
            c.addProperty("newYuUrl", url() + "/");
            c.addProperty("sandboxUrl", url() + "/");
            c.addProperty("newYuDomain", "Libreview");
            c.addProperty("newYuGateway", "FSLibre3");
            c.addProperty("newYuApiKey", "local-api-key");
            c.addProperty("newYuShareUrl", url() + "/share");
            c.addProperty("oneStepBaseUrl", url());
            c.addProperty("oneStepIssuer", "local");
            c.addProperty("oneStepSubject", "local");
            c.addProperty("oneStepAudience", url());
            c.addProperty("installationId", "local-installation");
            send(ex, 200, "application/json", gson.toJson(c).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/Version")) {
            String doc = path.substring(0, path.length() - "/Version".length());
            doc = doc.substring(doc.lastIndexOf('/') + 1);
            Integer v = versions.get(doc);
            if (v == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json", String.valueOf(v).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.endsWith(".zip")) {
            String doc = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
            send(ex, 200, "application/zip", zip(doc, versions.getOrDefault(doc, 1)));
        } else if (path.endsWith(".html")) {
            send(ex, 200, "text/html", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    static byte[] zip(String doc, int version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry("index.html"));
            z.write(("<html><body><h1>" + doc + "</h1><p>Version " + version + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- cloud API
    private synchronized JsonObject api(String method, String path, Map<String, String> query, String body, String headerToken) {
        JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (method + " " + path) {
            case "POST api/nisperson/getauthentication": {
                JsonObject account = accounts.get(lower(str(in, "UserName")));
                if (account == null) return status(NumeraStatus.USER_DOES_NOT_EXIST);
                if (!str(account, "Password").equals(str(in, "Password"))) return status(NumeraStatus.INVALID_USER);
                return ok(session(account));
            }
            case "POST api/nisperson/register": {
                String user = lower(str(in, "UserName"));
                if (user.isEmpty() || str(in, "Password").isEmpty()) return status(NumeraStatus.INVALID_REGISTRATION_PARAMETERS);
                if (accounts.containsKey(user)) return status(NumeraStatus.DUPLICATE_USERNAME);
                JsonObject account = in.deepCopy();
                account.remove("Domain");
                account.remove("GatewayType");
                account.addProperty("AccountId", UUID.randomUUID().toString());
                account.addProperty("MinorRule", isMinor(str(in, "Country"), str(in, "DateOfBirth")) ? 1 : 0);
                accounts.put(user, account);
                JsonObject result = session(account);
                result.addProperty("AccountID", str(account, "AccountId"));
                return ok(result);
            }
            case "POST api/nisperson/getAccountInfo": {
                JsonObject account = byToken(str(in, "UserToken"));
                return account == null ? status(NumeraStatus.INVALID_TOKEN) : ok(profile(account));
            }
            case "PUT api/nisperson": {
                JsonObject account = byToken(str(in, "UserToken"));
                if (account == null) return status(NumeraStatus.INVALID_TOKEN);
                for (String k : new String[]{"FirstName", "LastName", "GuardianFirstName", "GuardianLastName",
                        "Email", "Country", "DateOfBirth", "Culture", "DomainData"}) {
                    if (in.has(k)) account.add(k, in.get(k));
                }
                return ok(profile(account));
            }
            case "GET api/passwordreset": {
                JsonObject account = accounts.get(lower(query.getOrDefault("Email", "")));
                if (account == null) return status(NumeraStatus.USER_DOES_NOT_EXIST);
                JsonObject result = new JsonObject();
                result.addProperty("UserName", str(account, "UserName"));
                result.addProperty("Message", "A password reset email has been sent to " + str(account, "Email"));
                return ok(result);
            }
            case "POST api/passwordreset/updateKnownPassword": {
                JsonObject account = byToken(str(in, "UserToken"));
                if (account == null) return status(NumeraStatus.INVALID_TOKEN);
                if (str(in, "NewPassword").isEmpty()) return status(NumeraStatus.INVALID_PASSWORD);
                account.addProperty("Password", str(in, "NewPassword"));
                JsonObject result = new JsonObject();
                result.addProperty("AccountId", str(account, "AccountId"));
                return ok(result);
            }
            case "POST api/nisperson/signout": {
                String token = str(in, "UserToken");
                return tokens.remove(token) == null ? status(NumeraStatus.INVALID_TOKEN) : ok(new JsonObject());
            }
            case "POST api/nisperson/consent": {
                JsonObject account = byToken(str(in, "UserToken"));
                if (account == null) return status(NumeraStatus.INVALID_TOKEN);
                JsonObject consents = account.has("Consents") ? account.getAsJsonObject("Consents") : new JsonObject();
                consents.addProperty(lower(str(in, "Type")), in.has("Consent") && in.get("Consent").getAsBoolean());
                account.add("Consents", consents);
                return ok(new JsonObject());
            }
            case "GET api/rules/CheckMinor":
                return okValue(gson.toJsonTree(isMinor(query.getOrDefault("Country", ""), query.getOrDefault("DateOfBirth", ""))));
            case "POST api/config": {
                JsonObject action = new JsonObject();
                action.addProperty("action", "0");
                action.addProperty("actionCode", "0");
                JsonObject compatibility = new JsonObject();
                compatibility.add("app.compatibility", action);
                JsonObject result = new JsonObject();
                result.add("compatibility", compatibility);
                return ok(result);
            }
            case "POST api/measurements": {
                JsonObject account = byToken(str(in, "UserToken"));
                if (account == null) return status(NumeraStatus.INVALID_TOKEN_UPLOAD);
                if (account.has("Disabled") && account.get("Disabled").getAsBoolean()) return status(NumeraStatus.DEVICE_DISABLED);
                uploads.add(in);
                JsonObject result = new JsonObject();
                result.addProperty("UploadId", String.valueOf(uploads.size()));
                return ok(result);
            }
            default:
                return status(NumeraStatus.UNEXPECTED_ERROR);
        }
    }

    /** Decides from the date of birth (yyyyMMdd) and the country's adult age. */
    static boolean isMinor(String country, String dateOfBirth) {
        if (dateOfBirth == null || dateOfBirth.isEmpty()) return false;
        LocalDate born = LocalDate.parse(dateOfBirth, DateTimeFormatter.BASIC_ISO_DATE);
        int adult = ADULT_AGE.getOrDefault(country == null ? "" : country.toUpperCase(), DEFAULT_ADULT_AGE);
        return Period.between(born, LocalDate.now()).getYears() < adult;
    }

    private JsonObject session(JsonObject account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, lower(str(account, "UserName")));
        JsonObject result = profile(account);
        result.addProperty("UserToken", token);
        if (account.has("Consents")) result.add("Consents", account.get("Consents"));
        return result;
    }

    private JsonObject profile(JsonObject account) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"AccountId", "UserName", "FirstName", "LastName", "Email", "GuardianFirstName",
                "GuardianLastName", "DateOfBirth", "Country", "Culture", "DomainData", "MinorRule"}) {
            p.add(k, account.has(k) ? account.get(k) : JsonNull.INSTANCE);
        }
        return p;
    }

    private JsonObject byToken(String token) {
        String user = token == null ? null : tokens.get(token);
        return user == null ? null : accounts.get(user);
    }

    private static JsonObject ok(JsonObject result) {
        return okValue(result);
    }

    private static JsonObject okValue(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", NumeraStatus.SUCCESS);
        o.add("result", result);
        return o;
    }

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        JsonObject data = new JsonObject();
        data.addProperty("code", status);
        data.addProperty("message", "status " + status);
        o.add("data", data);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The status codes of the cloud API's envelope that this stand-in answers with. */
    static final class NumeraStatus {
        static final int SUCCESS = 0;
        static final int INVALID_TOKEN_UPLOAD = 5;
        static final int INVALID_USER = 10;
        /** The account no longer takes uploads from this device (an account with "Disabled": true). */
        static final int DEVICE_DISABLED = 20;
        static final int DUPLICATE_USERNAME = 12;
        static final int INVALID_TOKEN = 24;
        static final int INVALID_PASSWORD = 25;
        static final int UNEXPECTED_ERROR = 26;
        static final int USER_DOES_NOT_EXIST = 27;
        static final int INVALID_REGISTRATION_PARAMETERS = 30;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("port", args.length > 0 ? args[0] : "8080"));
        LocalServer s = new LocalServer(port).start();
        System.out.println("local server on " + s.url() + " (labeling.server.url=" + s.url() + ")");
    }
}
