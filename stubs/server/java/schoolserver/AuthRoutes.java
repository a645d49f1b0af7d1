// Stand-in (stub) for the school's real REST server: module auth (sign-in, OTP, profile, notifications).
package schoolserver;

import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.bool;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** rest/auth/*: users sign in with the seed's users; unverified ones confirm an OTP first. */
public class AuthRoutes implements SchoolServer.Routes {
    private SchoolServer server;
    private Store store;

    @Override
    public void register(SchoolServer s) {
        server = s;
        store = s.store();
        s.publicPost("rest/auth/login", this::login);
        s.post("rest/auth/verify_otp", this::verifyOtp);
        s.post("rest/auth/resend_otp", r -> {
            server.newOtp(r.token(), str(r.user(), "username"));
            return ok("OTP sent");
        });
        s.get("rest/auth/profile", r -> profile(r, r.user(), r.token()));
        s.post("rest/auth/logout", r -> {
            server.forgetToken(r.token());
            return ok("Signed out");
        });
        s.post("rest/auth/update_device_info", r -> {
            synchronized (store) {
                for (String field : new String[]{"device_id", "fcm_token", "model", "os_version"}) {
                    r.user().addProperty(field, r.param(field));
                }
            }
            return ok("Device info updated");
        });
        s.post("rest/auth/clear_badge_count", this::clearBadge);
        s.post("rest/auth/update_notification_status", r -> markRead(r, r.param("type")));
        s.get("rest/auth/notifications", this::notifications);
    }

    private Object login(Request r) {
        String username = r.param("username");
        String password = r.param("password");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            return error(100, "Please enter your user name and password");
        }
        JsonObject user = null;
        for (JsonObject u : store.where("users", u -> username.trim().equalsIgnoreCase(str(u, "username")))) {
            if (password.equals(str(u, "password"))) {
                user = u;
            }
        }
        if (user == null) {
            return error(100, "Wrong user name or password");
        }
        String token = server.issueToken(lng(user, "user_pk", -1));
        if (!bool(user, "verified")) {
            server.newOtp(token, str(user, "username"));
        }
        return profile(r, user, token);
    }

    private Object verifyOtp(Request r) {
        if (!server.checkOtp(r.token(), r.param("otp"))) {
            return error(102, "Invalid OTP");
        }
        synchronized (store) {
            r.user().addProperty("verified", true);
        }
        return ok("OTP verified");
    }

    /** The profile that the app stores: the person's row, the account and the school with the role's menus. */
    private JsonObject profile(Request r, JsonObject user, String token) {
        synchronized (store) {
            JsonObject person = store.person(user);
            JsonObject p = person == null ? new JsonObject() : person.deepCopy();
            boolean student = "student".equals(str(user, "user_type"));
            p.add("user_pk", user.get("user_pk"));
            p.add("pk", user.get("pk"));
            p.addProperty("token", token);
            for (String field : new String[]{"image", "father_image", "mother_image"}) {
                p.addProperty(field, r.fileUrl(str(p, field)));
            }
            if (p.has("documents")) {
                for (JsonElement document : p.getAsJsonArray("documents")) {
                    JsonObject d = document.getAsJsonObject();
                    d.addProperty("url", r.fileUrl(str(d, "url")));
                }
            }
            p.addProperty("badge", badge(user));
            p.addProperty("user_type", student ? "student" : "staff");
            p.addProperty("verified", bool(user, "verified"));
            if (student) {
                p.addProperty("formatted_dob", formatDate(str(p, "dob")));
            }
            JsonObject school = store.object("school");
            JsonElement inst = school.get("inst_settings");
            p.addProperty("inst_settings", inst == null || inst.isJsonNull() ? "{}" : inst.toString());
            p.add("latest_app_version", school.get("latest_app_version"));
            p.add("min_required_version", school.get("min_required_version"));
            JsonObject settings = school.getAsJsonObject("app_settings").deepCopy();
            JsonObject menus = settings.getAsJsonObject("menus");
            JsonElement roleMenus = menus == null ? null : menus.get(str(user, "role"));
            settings.add("menus", roleMenus == null ? new JsonArray() : roleMenus);
            JsonObject s = new JsonObject();
            s.add("id", school.get("id"));
            s.add("name", school.get("name"));
            s.addProperty("logo", r.fileUrl(str(school, "logo")));
            s.add("app_settings", settings);
            p.add("school", s);
            return p;
        }
    }

    private static String formatDate(String date) {
        try {
            return date == null ? null : new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** The user's notifications of a type (null: all types). */
    private List<JsonObject> notificationsOf(JsonObject user, String type) {
        long userPk = lng(user, "user_pk", -1);
        return store.where("notifications", n -> lng(n, "user_pk", 0) == userPk
                && (type == null || type.equalsIgnoreCase(str(n, "type"))));
    }

    /** The badge: the user's unread notifications that came after the badge was last cleared. */
    private int badge(JsonObject user) {
        int count = 0;
        for (JsonObject n : notificationsOf(user, null)) {
            count += bool(n, "read") || lng(n, "pk", 0) <= lng(user, "badge_cleared_pk", 0) ? 0 : 1;
        }
        return count;
    }

    /** Resets the badge only; the notifications stay unread until their type is marked read. */
    private Object clearBadge(Request r) {
        synchronized (store) {
            r.user().addProperty("badge_cleared_pk", store.nextPk("notifications") - 1);
            JsonObject out = ok("Badge cleared");
            out.addProperty("badge", badge(r.user()));
            return out;
        }
    }

    private Object markRead(Request r, String type) {
        synchronized (store) {
            for (JsonObject n : notificationsOf(r.user(), type)) {
                n.addProperty("read", true);
            }
            JsonObject out = ok(type == null ? "All notifications read" : type + " notifications read");
            out.addProperty("badge", badge(r.user()));
            return out;
        }
    }

    private Object notifications(Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : notificationsOf(r.user(), null)) {
            JsonObject row = Store.pick(n, "pk", "type", "title", "body", "timestamp", "read");
            row.addProperty("image", r.fileUrl(str(n, "image")));
            rows.add(row);
        }
        rows.sort(Comparator.comparingLong((JsonObject n) -> lng(n, "timestamp", 0)).reversed());
        return ok("Notifications", Store.page(rows, r.intParam("offset", 0), r.intParam("limit", 20)));
    }
}
