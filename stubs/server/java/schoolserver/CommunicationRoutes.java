// Stand-in (stub) for the school's real REST server: module communication (threads, circulars, SMS).
package schoolserver;

import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.bool;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * rest/communication/*. "communications": threads between two users (from_user_pk, to_user_pk,
 * subject, date of the last message, unread_for: the user_pks that have not read it since), with
 * their "communication_messages" (user_pk of the writer, message, date, attachments of
 * {attachment_type, attachment: a path under files/, file_pk, file_name}). "circulars": the public
 * ones for everybody, all for staff; attachments {ctype, pk, original_file_name, url}. "sms_sent":
 * what the carrier would send (the SMS carrier is not rebuilt); "sms_account": the school's credits,
 * one per number per 160 characters; "sms_inbox": an SMS as a receiving user sees it.
 */
public class CommunicationRoutes implements SchoolServer.Routes {
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.get("rest/communication/communications", r -> ok("Communications", threads(r, false)));
        s.get("rest/communication/school_communications", r -> isAdmin(r) ? ok("Communications", threads(r, true)) : error(403, "Not allowed"));
        s.get("rest/communication/communication_detail", r -> detail(r, false));
        s.get("rest/communication/school_communication_detail", r -> detail(r, true));
        s.post("rest/communication/reply_communication", this::reply);
        s.post("rest/communication/compose_communication", this::compose);
        s.get("rest/communication/circulars", this::circulars);
        s.get("rest/communication/circular", this::circular);
        s.post("rest/communication/save_circular", this::saveCircular);
        s.get("rest/communication/fetch_sms", this::sentSms);
        s.get("rest/communication/sms_balance", r -> {
            JsonObject out = new JsonObject();
            out.add("creditBalance", store.object("sms_account").get("credit_balance"));
            return out;
        });
        s.post("rest/communication/send_sms", this::sendSms);
        s.get("rest/communication/sms_inbox", this::inbox);
        s.get("rest/communication/sms_inbox_detail", this::inboxDetail);
    }

    private static long me(Request r) {
        return lng(r.user(), "user_pk", -1);
    }

    private static boolean isAdmin(Request r) {
        return "admin".equals(str(r.user(), "role"));
    }

    private static boolean isStaff(Request r) {
        return "staff".equals(str(r.user(), "user_type"));
    }

    private JsonObject personOf(long userPk) {
        return store.person(store.findBy("users", "user_pk", userPk));
    }

    private List<JsonObject> messages(JsonObject thread) {
        return store.where("communication_messages", m -> lng(m, "communication_pk", -1) == lng(thread, "pk", -2));
    }

    /** The user's threads (school: every thread), newest first, paged; user_* is the other party (school: the sender). */
    private JsonArray threads(Request r, boolean school) {
        long me = me(r);
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> rows = store.where("communications", c -> school || lng(c, "from_user_pk", -2) == me || lng(c, "to_user_pk", -2) == me);
            rows.sort((a, b) -> Long.compare(lng(b, "date", 0), lng(a, "date", 0)));
            for (JsonElement e : Store.page(rows, r.intParam("offset", 0), r.intParam("limit", 0))) {
                JsonObject c = e.getAsJsonObject();
                long from = lng(c, "from_user_pk", -1);
                long other = school || from != me ? from : lng(c, "to_user_pk", -1);
                JsonObject person = personOf(other);
                JsonObject row = Store.pick(c, "pk", "subject", "date");
                row.addProperty("user_pk", other);
                row.addProperty("user_name", str(person, "name"));
                row.addProperty("user_image", r.fileUrl(str(person, "image")));
                row.addProperty("receiver_name", str(personOf(lng(c, "to_user_pk", -1)), "name"));
                row.addProperty("composed", !school && from == me);
                row.addProperty("hasAttachment", messages(c).stream().anyMatch(m -> m.getAsJsonArray("attachments").size() > 0));
                row.addProperty("status", !school && c.getAsJsonArray("unread_for").contains(new JsonPrimitive(me)) ? "unread" : "read");
                out.add(row);
            }
        }
        return out;
    }

    /** A thread's messages, oldest first; a party reading its own thread marks it read. */
    private Object detail(Request r, boolean school) {
        long me = me(r);
        synchronized (store) {
            JsonObject c = store.find("communications", r.longParam("communication_pk", -1));
            if (c == null || !(school ? isAdmin(r) : lng(c, "from_user_pk", -2) == me || lng(c, "to_user_pk", -2) == me)) {
                return error(404, "Communication not found");
            }
            if (!school) {
                c.getAsJsonArray("unread_for").remove(new JsonPrimitive(me));
            }
            JsonArray out = new JsonArray();
            for (JsonObject m : messages(c)) {
                out.add(message(r, m, me));
            }
            return ok("Messages", out);
        }
    }

    private static JsonObject message(Request r, JsonObject m, long me) {
        JsonObject out = Store.pick(m, "message", "date");
        out.addProperty("self", lng(m, "user_pk", -1) == me);
        JsonArray attachments = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("attachment", r.fileUrl(str(a, "attachment")));
            attachments.add(a);
        }
        out.add("attachments", attachments);
        return out;
    }

    /** A message of the user in the thread, with the uploaded files; the thread turns unread for the other party. */
    private JsonObject addMessage(JsonObject c, long me, String text, List<Upload> files) {
        long pk = store.nextPk("communication_messages");
        JsonArray attachments = new JsonArray();
        for (Upload u : files) {
            JsonObject a = new JsonObject();
            a.addProperty("attachment_type", u.contentType);
            a.addProperty("attachment", u.path());
            a.addProperty("file_pk", pk * 100 + attachments.size());
            a.addProperty("file_name", u.name);
            attachments.add(a);
        }
        JsonObject m = new JsonObject();
        m.addProperty("pk", pk);
        m.addProperty("communication_pk", lng(c, "pk", -1));
        m.addProperty("user_pk", me);
        m.addProperty("message", text);
        m.addProperty("date", System.currentTimeMillis());
        m.add("attachments", attachments);
        store.insert("communication_messages", m);
        c.add("date", m.get("date"));
        JsonArray unread = new JsonArray();
        unread.add(lng(c, "from_user_pk", -1) == me ? lng(c, "to_user_pk", -1) : lng(c, "from_user_pk", -1));
        c.add("unread_for", unread);
        return m;
    }

    /** commData {communication_pk, message} and the "Audio" files: the user's reply in a thread of theirs. */
    private Object reply(Request r) {
        JsonElement data = r.jsonParam("commData");
        long me = me(r);
        synchronized (store) {
            JsonObject c = data == null ? null : store.find("communications", lng(data.getAsJsonObject(), "communication_pk", -1));
            if (c == null || lng(c, "from_user_pk", -2) != me && lng(c, "to_user_pk", -2) != me) {
                return error(404, "Communication not found");
            }
            return ok("Reply sent", message(r, addMessage(c, me, str(data.getAsJsonObject(), "message"), r.files("Audio")), me));
        }
    }

    /** A new thread from the user to the account of staff_pk: subject, message and an optional "attachment" file. */
    private Object compose(Request r) {
        long staffPk = r.longParam("staff_pk", -1);
        String subject = r.param("subject");
        String message = r.param("message");
        if (subject == null || subject.trim().isEmpty() || message == null || message.trim().isEmpty()) {
            return error(100, "Type a subject and a message");
        }
        synchronized (store) {
            List<JsonObject> to = store.where("users", u -> "staff".equals(str(u, "user_type")) && lng(u, "pk", -1) == staffPk);
            if (to.isEmpty()) {
                return error(404, "The recipient has no account");
            }
            JsonObject c = new JsonObject();
            c.addProperty("from_user_pk", me(r));
            c.add("to_user_pk", to.get(0).get("user_pk"));
            c.addProperty("subject", subject.trim());
            store.insert("communications", c);
            addMessage(c, me(r), message.trim(), r.files("attachment"));
            return ok("Communication sent", Store.pick(c, "pk"));
        }
    }

    private static boolean canRead(Request r, JsonObject circular) {
        return circular != null && (isStaff(r) || bool(circular, "public"));
    }

    /** The circular with each attachment as the JSON string the app reads, its url absolute. */
    private static JsonObject circularJson(Request r, JsonObject c) {
        JsonObject out = Store.pick(c, "pk", "title", "publish_date", "description", "public");
        JsonArray attachments = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("url", r.fileUrl(str(a, "url")));
            JsonObject holder = new JsonObject();
            holder.addProperty("attachment", a.toString());
            attachments.add(holder);
        }
        out.add("attachments", attachments);
        return out;
    }

    /** The circulars the user may read: staff all, students and parents the public ones. */
    private Object circulars(Request r) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonObject c : store.where("circulars", c -> canRead(r, c))) {
                out.add(circularJson(r, c));
            }
        }
        return ok("Circulars", out);
    }

    private Object circular(Request r) {
        synchronized (store) {
            JsonObject c = store.find("circulars", r.longParam("circular_pk", -1));
            return canRead(r, c) ? ok("Circular", circularJson(r, c)) : error(404, "Circular not found");
        }
    }

    /** Staff edit a circular: title, publish_date, public, description. */
    private Object saveCircular(Request r) {
        if (!isStaff(r)) {
            return error(403, "Not allowed");
        }
        synchronized (store) {
            JsonObject c = store.find("circulars", r.longParam("circular_pk", -1));
            if (c == null) {
                return error(404, "Circular not found");
            }
            c.addProperty("title", r.param("title"));
            c.addProperty("publish_date", r.param("publish_date"));
            c.addProperty("public", r.boolParam("public", false));
            c.addProperty("description", r.param("description"));
            return ok("Circular saved", circularJson(r, c));
        }
    }

    /** The user's rows of a table, newest first, paged by offset and limit. */
    private JsonArray pageOf(Request r, String table, String... fields) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> rows = store.where(table, s -> lng(s, "user_pk", -1) == me(r));
            Collections.reverse(rows);
            for (JsonElement e : Store.page(rows, r.intParam("offset", 0), r.intParam("limit", 0))) {
                out.add(Store.pick(e.getAsJsonObject(), fields));
            }
        }
        return out;
    }

    private Object sentSms(Request r) {
        return pageOf(r, "sms_sent", "pk", "message", "recipients", "count", "date");
    }

    private Object inbox(Request r) {
        return pageOf(r, "sms_inbox", "pk", "name", "body", "date");
    }

    private Object inboxDetail(Request r) {
        synchronized (store) {
            JsonObject sms = store.find("sms_inbox", r.longParam("sms_pk", -1));
            return sms == null || lng(sms, "user_pk", -1) != me(r) ? error(404, "SMS not found") : ok("SMS", Store.pick(sms, "pk", "name", "body", "date"));
        }
    }

    private static boolean picked(Request r, String param, JsonObject row, String field) {
        return r.params(param).contains(str(row, field));
    }

    /**
     * Staff send message to the picked students (student_pks, and all of section_pks) and staff
     * (department_pks, category_pks): one credit per number per 160 characters, refused when the
     * balance is short. Every receiver's account gets it in its inbox.
     */
    private Object sendSms(Request r) {
        String text = r.param("message");
        if (!isStaff(r)) {
            return error(403, "Not allowed");
        }
        if (text == null || text.trim().isEmpty()) {
            return error(100, "Type a message");
        }
        synchronized (store) {
            List<JsonObject> people = new ArrayList<>();
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject s : store.where("students", s -> picked(r, "student_pks", s, "pk") || picked(r, "section_pks", s, "class_section_pk"))) {
                people.add(s);
                users.addAll(store.where("users", u -> "student".equals(str(u, "user_type")) && lng(u, "pk", -1) == lng(s, "pk", -2)));
            }
            for (JsonObject s : store.where("staff", s -> picked(r, "department_pks", s, "department_pk") || picked(r, "category_pks", s, "staff_category_pk"))) {
                people.add(s);
                users.addAll(store.where("users", u -> "staff".equals(str(u, "user_type")) && lng(u, "pk", -1) == lng(s, "pk", -2)));
            }
            Set<String> numbers = new LinkedHashSet<>();
            List<String> names = new ArrayList<>();
            for (JsonObject p : people) {
                names.add(str(p, "name"));
                if (str(p, "mobile") != null) {
                    numbers.add(str(p, "mobile"));
                }
            }
            if (numbers.isEmpty()) {
                return error(100, "Pick recipients with a mobile number");
            }
            JsonObject account = store.object("sms_account");
            long credits = numbers.size() * ((text.length() + 159) / 160);
            long balance = lng(account, "credit_balance", 0);
            if (credits > balance) {
                return error(402, "Not enough SMS credits");
            }
            account.addProperty("credit_balance", balance - credits);
            String date = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH).format(new Date());
            JsonObject sent = new JsonObject();
            sent.addProperty("user_pk", me(r));
            sent.addProperty("message", text);
            sent.addProperty("recipients", String.join(", ", names));
            sent.addProperty("count", numbers.size());
            sent.add("numbers", SchoolServer.GSON.toJsonTree(numbers));
            sent.addProperty("date", date);
            store.insert("sms_sent", sent);
            for (JsonObject u : users) {
                JsonObject in = new JsonObject();
                in.add("user_pk", u.get("user_pk"));
                in.addProperty("name", str(r.person(), "name"));
                in.addProperty("body", text);
                in.addProperty("date", date);
                store.insert("sms_inbox", in);
            }
            return ok("SMS sent to " + numbers.size() + " numbers");
        }
    }
}
