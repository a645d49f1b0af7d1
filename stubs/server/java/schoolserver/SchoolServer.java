// Stand-in (stub) for the school's real REST server: the app's rest/<module>/<action> calls, served from seed.json.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * NanoHTTPD server with a small router. Routes classes register handlers on it; unless a route is
 * public, a request whose __token__ is unknown gets error 101 before its handler runs.
 * Files: uploads are kept in a temp folder and served at files/<id>/<name>, seed files from
 * stubs/server/files/ at files/seed/<name>.
 */
public class SchoolServer extends NanoHTTPD {
    /** Answers a request with a JsonElement (or any object Gson can write), or a NanoHTTPD Response. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One area's handlers (auth, staff, ...). */
    public interface Routes {
        void register(SchoolServer server);
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> isPublic = new HashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Store store;
    private final File seedFiles;
    private final File uploadDir;
    private volatile String lastOtp;

    public SchoolServer(int port) {
        super(port);
        File seed = locateSeed();
        try {
            store = Store.load(seed);
            uploadDir = Files.createTempDirectory("schoolserver").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        seedFiles = new File(seed.getAbsoluteFile().getParentFile(), "files");
        registerRoutes();
    }

    /** Every area's routes; add a new routes class to this list. */
    protected void registerRoutes() {
        List<Routes> all = List.of(
                new AcademicsRoutes(),
                new AuthRoutes(),
                new CommunicationRoutes(),
                new FinanceRoutes(),
                new StudentAcademicsRoutes(),
                new PayrollRoutes(),
                new AccountsRoutes(),
                new StudentRoutes(),
                new StaffRoutes(),
                new MediaRoutes());
        for (Routes r : all) {
            r.register(this);
        }
    }

    public static void main(String[] args) throws Exception {
        SchoolServer server = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("School stub server at http://127.0.0.1:" + server.getPort() + "/");
        Thread.currentThread().join();
    }

    /** System property "seed", else stubs/server/seed.json in the working folder or a folder above it. */
    private static File locateSeed() {
        String named = System.getProperty("seed");
        if (named != null) {
            return new File(named);
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try { // the class folder (target/test-classes) lies inside the project
            starts.add(new File(SchoolServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working folder alone
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File seed = new File(d, "stubs/server/seed.json");
                if (seed.isFile()) {
                    return seed;
                }
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found; set -Dseed=<path>");
    }

    public int getPort() {
        return getListeningPort();
    }

    public Store store() {
        return store;
    }

    // ---- routing

    public void get(String path, Handler handler) {
        route(Method.GET, path, false, handler);
    }

    public void post(String path, Handler handler) {
        route(Method.POST, path, false, handler);
    }

    /** A route that needs no token (sign-in). */
    public void publicPost(String path, Handler handler) {
        route(Method.POST, path, true, handler);
    }

    private void route(Method method, String path, boolean open, Handler handler) {
        String key = method + " " + path.replaceAll("^/+", "");
        routes.put(key, handler);
        isPublic.put(key, open);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri().replaceAll("^/+", "");
        try {
            if (session.getMethod() == Method.GET && path.startsWith("files/")) {
                return serveFile(path.substring("files/".length()));
            }
            Request request = new Request(this, session); // reads the whole body first
            String key = session.getMethod() + " " + path;
            Handler handler = routes.get(key);
            if (handler == null) {
                return json(Response.Status.NOT_FOUND, error(404, "No such path: " + session.getMethod() + " " + path));
            }
            if (!isPublic.get(key) && request.user() == null) {
                return json(Response.Status.OK, error(101, "Session expired, please sign in again"));
            }
            Object answer = handler.handle(request);
            return answer instanceof Response ? (Response) answer : json(Response.Status.OK, answer);
        } catch (Exception e) {
            e.printStackTrace();
            return json(Response.Status.INTERNAL_ERROR, error(500, String.valueOf(e)));
        }
    }

    private static Response json(Response.Status status, Object body) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    // ---- answers

    /** The ZResponse envelope: {"error": false, "message": ..., "data": ...}. */
    public static JsonObject ok(String message, JsonElement data) {
        JsonObject out = ok(message);
        out.add("data", data);
        return out;
    }

    public static JsonObject ok(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", false);
        out.addProperty("message", message);
        return out;
    }

    public static JsonObject error(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", true);
        out.addProperty("code", code);
        out.addProperty("message", message);
        return out;
    }

    // ---- tokens and one-time passwords

    public String issueToken(long userPk) {
        String token = randomHex(16);
        tokens.put(token, userPk);
        return token;
    }

    public void forgetToken(String token) {
        if (token != null) {
            tokens.remove(token);
            otps.remove(token);
        }
    }

    /** The users row of a token, or null. */
    public JsonObject userFor(String token) {
        Long userPk = token == null ? null : tokens.get(token);
        return userPk == null ? null : store.findBy("users", "user_pk", userPk);
    }

    /** Makes a 6-digit OTP for the token's sign-in and prints it, as no SMS goes out. */
    public String newOtp(String token, String username) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(token, otp);
        lastOtp = otp;
        System.out.println("OTP for " + username + ": " + otp);
        return otp;
    }

    /** True (and the OTP used up) when otp is the one made for this token. */
    public boolean checkOtp(String token, String otp) {
        return token != null && otp != null && otps.remove(token, otp.trim());
    }

    /** For tests: the last OTP made. */
    public String lastOtp() {
        return lastOtp;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    // ---- files

    /** Keeps a copy of an uploaded temp file (NanoHTTPD deletes its own after the answer). */
    Upload keep(String field, String fileName, File temp) throws IOException {
        String id = randomHex(8);
        String name = new File(fileName.replace('\\', '/')).getName();
        File dir = new File(uploadDir, id);
        Files.createDirectories(dir.toPath());
        File copy = new File(dir, name);
        Files.copy(temp.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Upload upload = new Upload(id, field, name, contentType(name), copy);
        uploads.put(id, upload);
        return upload;
    }

    private Response serveFile(String path) throws IOException {
        String[] parts = path.split("/", 2);
        File file = null;
        String type = null;
        if (parts.length == 2 && parts[0].equals("seed")) {
            File f = new File(seedFiles, parts[1]);
            if (f.getCanonicalPath().startsWith(seedFiles.getCanonicalPath() + File.separator)) {
                file = f;
                type = contentType(f.getName());
            }
        } else if (parts.length == 2 && uploads.containsKey(parts[0]) && uploads.get(parts[0]).name.equals(parts[1])) {
            file = uploads.get(parts[0]).file;
            type = uploads.get(parts[0]).contentType;
        }
        if (file == null || !file.isFile()) {
            return json(Response.Status.NOT_FOUND, error(404, "No such file: " + path));
        }
        return newFixedLengthResponse(Response.Status.OK, type, new FileInputStream(file), file.length());
    }

    private static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : name.toLowerCase().endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
    }
}
