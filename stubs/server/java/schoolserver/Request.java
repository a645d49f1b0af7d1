// Stand-in (stub) for the school's real REST server: one call's parameters, files and user.
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;

/**
 * Query parameters (GET) or form and multipart fields (POST), as NanoHTTPD's parseBody gives them.
 * Multipart parts without a file name are text fields, whatever their content type.
 */
public class Request {
    private final SchoolServer server;
    private final IHTTPSession session;
    private final Map<String, List<String>> params = new HashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();
    private JsonObject user;

    Request(SchoolServer server, IHTTPSession session) throws IOException, NanoHTTPD.ResponseException {
        this.server = server;
        this.session = session;
        Map<String, String> parsed = new LinkedHashMap<>(); // in the order of the parts
        if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
            session.parseBody(parsed);
        }
        session.getParameters().forEach((k, v) -> params.put(k, new ArrayList<>(v)));
        Map<String, String> fileNames = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : parsed.entrySet()) {
            String key = e.getKey();
            if (key.equals("postData")) { // a body that is not a form: no call sends one
                continue;
            }
            // a part with a content type is kept in a temp file; a repeated name is keyed name, name2, name3 ...
            String field = params.containsKey(key) ? key : key.replaceAll("\\d+$", "");
            String digits = key.substring(field.length());
            int index = digits.isEmpty() || field.isEmpty() ? 0 : Integer.parseInt(digits) - 1;
            List<String> values = params.computeIfAbsent(field.isEmpty() ? key : field, k -> new ArrayList<>());
            while (values.size() <= index) {
                values.add(null);
            }
            if (values.get(index) == null || values.get(index).isEmpty()) { // no file name: a text field
                values.set(index, new String(Files.readAllBytes(Paths.get(e.getValue())), StandardCharsets.UTF_8));
            } else {
                fileNames.put(key, values.get(index));
            }
        }
        // NanoHTTPD renames the k-th file part of a request (k = 1, 2, ...) name + k: undo that
        int k = 0;
        for (Map.Entry<String, String> e : fileNames.entrySet()) {
            String key = e.getKey();
            String suffix = k++ == 0 ? "" : String.valueOf(k - 1);
            String field = key.endsWith(suffix) && key.length() > suffix.length() ? key.substring(0, key.length() - suffix.length()) : key;
            if (!field.equals(key)) {
                params.remove(key);
                params.computeIfAbsent(field, f -> new ArrayList<>()).add(e.getValue());
            }
            String mapKey = field;
            for (int n = 2; files.containsKey(mapKey); n++) {
                mapKey = field + "#" + n;
            }
            files.put(mapKey, server.keep(field, e.getValue(), new File(parsed.get(key))));
        }
    }

    public Store store() {
        return server.store();
    }

    public String header(String name) {
        return session.getHeaders().get(name.toLowerCase());
    }

    /** The first value of a parameter, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> params(String name) {
        return params.containsKey(name) ? params.get(name) : Collections.emptyList();
    }

    public int intParam(String name, int fallback) {
        return (int) longParam(name, fallback);
    }

    public long longParam(String name, long fallback) {
        try {
            String value = param(name);
            return value == null || value.trim().isEmpty() ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public boolean boolParam(String name, boolean fallback) {
        String value = param(name);
        return value == null || value.trim().isEmpty() ? fallback : value.trim().equals("1") || Boolean.parseBoolean(value.trim());
    }

    /** A parameter that holds JSON (the "data" part of uploads), or null. */
    public JsonElement jsonParam(String name) {
        String value = param(name);
        return value == null || value.trim().isEmpty() ? null : JsonParser.parseString(value);
    }

    /** The uploaded files in request order, by part name ("name#2", "name#3" for a name's further files). */
    public Map<String, Upload> files() {
        return files;
    }

    /** The files of one part name, in request order. */
    public List<Upload> files(String field) {
        List<Upload> out = new ArrayList<>();
        for (Upload u : files.values()) {
            if (u.field.equals(field)) {
                out.add(u);
            }
        }
        return out;
    }

    public String token() {
        return param("__token__");
    }

    /** The users row of __token__, or null when the token is unknown. */
    public JsonObject user() {
        if (user == null) {
            user = server.userFor(token());
        }
        return user;
    }

    /** The signed-in user's students or staff row. */
    public JsonObject person() {
        return store().person(user());
    }

    /** This server's absolute URL of a path under files/ ("seed/x.pdf", Upload.path()); null stays null. */
    public String fileUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        StringBuilder url = new StringBuilder(baseUrl()).append("files");
        try {
            for (String segment : path.split("/")) {
                url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    public String fileUrl(Upload upload) {
        return upload == null ? null : fileUrl(upload.path());
    }

    /** http://host:port/ as the caller reached this server. */
    public String baseUrl() {
        String host = header("host");
        return "http://" + (host == null ? "127.0.0.1:" + server.getPort() : host) + "/";
    }
}
