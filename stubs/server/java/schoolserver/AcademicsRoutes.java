// Stand-in (stub) for the school's real REST server: module academics (homework, classwork, exam and class-test marks, syllabus).
package schoolserver;

import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.bool;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Locale;

/**
 * The teachers' side. "homework" and "classwork" rows are one per section_pk, subject and date with
 * its text; a homework row also holds its class's attachments of that date (the same list on each
 * of them). "section_subjects" names each section's subjects. "exams"/"exam_marks" and
 * "class_tests"/"class_test_marks" hold tests with their max_marks and each student's marks and
 * status (Present, Absent). "syllabus" rows belong to a section.
 */
public class AcademicsRoutes implements SchoolServer.Routes {
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.get("rest/academics/homework_classes", r -> classes(r.param("date"), "homework"));
        s.get("rest/academics/classwork_classes", r -> classes(r.param("date"), "classwork"));
        s.get("rest/academics/homework", this::homework);
        s.get("rest/academics/classwork", r -> subjects(r.longParam("section_pk", -1), r.param("date"), "classwork"));
        s.post("rest/academics/new_upload_homework", this::uploadHomework);
        s.post("rest/academics/upload_classwork", this::uploadClasswork);
        s.get("rest/academics/exams", r -> tests("exams", "exam_marks", "exam_pk"));
        s.get("rest/academics/exam_students", r -> marks(r.longParam("exam_pk", -1), "exams", "exam_marks", "exam_pk"));
        s.post("rest/academics/upload_exam_result", r -> saveMarks(r, "exams", "exam_marks", "exam_pk", "exam_result"));
        s.get("rest/academics/class_tests", r -> tests("class_tests", "class_test_marks", "test_pk"));
        s.get("rest/academics/weekly_test_result", r -> marks(r.longParam("test_pk", -1), "class_tests", "class_test_marks", "test_pk"));
        s.post("rest/academics/upload_weekly_test_result", r -> saveMarks(r, "class_tests", "class_test_marks", "test_pk", "student_array"));
        s.get("rest/academics/syllabus", this::syllabus);
    }

    /** "VIII-A" for a section pk of the seed's classes, or null. */
    private String sectionName(long section) {
        for (JsonObject c : store.where("classes", x -> true)) {
            for (JsonElement e : c.getAsJsonArray("sections")) {
                if (lng(e.getAsJsonObject(), "pk", -1) == section) {
                    return str(c, "name") + "-" + str(e.getAsJsonObject(), "name");
                }
            }
        }
        return null;
    }

    private List<JsonObject> rows(String table, long section, String date) {
        return store.where(table, h -> lng(h, "section_pk", -1) == section && String.valueOf(date).equals(str(h, "date")));
    }

    private JsonObject row(String table, long section, String date, String subject) {
        for (JsonObject h : rows(table, section, date)) {
            if (String.valueOf(subject).equals(str(h, "subject"))) {
                return h;
            }
        }
        return null;
    }

    private List<JsonObject> students(long section) {
        return store.where("students", s -> lng(s, "class_section_pk", -1) == section);
    }

    static boolean hasText(JsonObject row) {
        return str(row, "text") != null && !str(row, "text").trim().isEmpty();
    }

    /**
     * Every section with what it has on the date: assigned, the subjects with text as homework_subjects
     * [{subject_name}], and whether it has attachments.
     */
    private JsonArray classes(String date, String table) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonObject c : store.where("classes", x -> true)) {
                for (JsonElement e : c.getAsJsonArray("sections")) {
                    long section = lng(e.getAsJsonObject(), "pk", -1);
                    JsonArray subjects = new JsonArray();
                    for (JsonObject h : rows(table, section, date)) {
                        if (hasText(h)) {
                            JsonObject subject = new JsonObject();
                            subject.add("subject_name", h.get("subject"));
                            subjects.add(subject);
                        }
                    }
                    boolean attachment = attachmentsOf(section, date).size() > 0;
                    JsonObject row = new JsonObject();
                    row.addProperty("section_pk", section);
                    row.addProperty("class_name", sectionName(section));
                    row.addProperty("assigned", subjects.size() > 0 || attachment);
                    row.add("homework_subjects", subjects);
                    row.addProperty("attachment", attachment);
                    out.add(row);
                }
            }
        }
        return out;
    }

    /** Each subject of the section with its text on the date: [{pk (0: none yet), subject_name, homework}]. */
    private JsonArray subjects(long section, String date, String table) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            JsonObject entry = store.findBy("section_subjects", "section_pk", section);
            for (JsonElement e : entry == null ? new JsonArray() : entry.getAsJsonArray("subjects")) {
                JsonObject h = row(table, section, date, e.getAsString());
                JsonObject s = new JsonObject();
                s.addProperty("pk", h == null ? 0 : lng(h, "pk", 0));
                s.addProperty("subject_name", e.getAsString());
                s.addProperty("homework", h == null ? "" : str(h, "text"));
                out.add(s);
            }
        }
        return out;
    }

    private JsonArray attachmentsOf(long section, String date) {
        for (JsonObject h : rows("homework", section, date)) {
            if (h.has("attachments")) {
                return h.getAsJsonArray("attachments");
            }
        }
        return new JsonArray();
    }

    /** Stores the text of each {subject_name, homework} as its subject's row of the section and date. */
    private void saveRows(String table, long section, String date, JsonArray subjects) {
        for (JsonElement e : subjects) {
            String subject = str(e.getAsJsonObject(), "subject_name");
            JsonObject h = row(table, section, date, subject);
            if (h == null) {
                h = new JsonObject();
                h.addProperty("section_pk", section);
                h.addProperty("subject", subject);
                h.addProperty("date", date);
                store.insert(table, h);
            }
            String text = str(e.getAsJsonObject(), "homework");
            h.addProperty("text", text == null ? "" : text);
        }
    }

    /**
     * Stored attachments as the app reads them: [{pk, title, attachment}], attachment being the file's
     * JSON text {pk, ctype, original_file_name, url, size "12.3 KB"}.
     */
    static JsonArray attachmentRows(Request r, JsonArray files) {
        JsonArray out = new JsonArray();
        for (JsonElement e : files) {
            JsonObject a = e.getAsJsonObject();
            JsonObject file = Store.pick(a, "pk", "ctype", "original_file_name");
            file.addProperty("url", r.fileUrl(str(a, "url")));
            file.addProperty("size", String.format(Locale.ROOT, "%.1f KB", lng(a, "size", 0) / 1024.0));
            JsonObject row = Store.pick(a, "pk", "title");
            row.addProperty("attachment", file.toString());
            out.add(row);
        }
        return out;
    }

    /** ZResponse data {homework_subjects, attachments} (attachmentRows). */
    private Object homework(Request r) {
        long section = r.longParam("section_pk", -1);
        String date = r.param("date");
        JsonObject data = new JsonObject();
        data.add("homework_subjects", subjects(section, date, "homework"));
        synchronized (store) {
            data.add("attachments", attachmentRows(r, attachmentsOf(section, date)));
        }
        return ok("Homework", data);
    }

    /**
     * The "data" part {section_pk, date, data: [{subject_name, homework}], file_count, file_detail: {file_i: {index, title}},
     * deleted_attachments: [{pk}], send_sms, send_notification} and the files file_i: the texts are
     * stored, the deleted attachments dropped and the files added to the class's list; the section's
     * students get a notification and an SMS when asked.
     */
    private Object uploadHomework(Request r) {
        JsonObject data = r.jsonParam("data").getAsJsonObject();
        long section = lng(data, "section_pk", -1);
        String date = str(data, "date");
        if (sectionName(section) == null || date == null) {
            return error(100, "No such class or date");
        }
        synchronized (store) {
            JsonArray attachments = attachmentsOf(section, date).deepCopy();
            for (JsonElement d : data.getAsJsonArray("deleted_attachments")) {
                long pk = lng(d.getAsJsonObject(), "pk", -2);
                attachments.asList().removeIf(a -> lng(a.getAsJsonObject(), "pk", -1) == pk);
            }
            long next = 1;
            for (JsonObject h : store.where("homework", x -> x.has("attachments"))) {
                for (JsonElement a : h.getAsJsonArray("attachments")) {
                    next = Math.max(next, lng(a.getAsJsonObject(), "pk", 0) + 1);
                }
            }
            for (int i = 0; i < lng(data, "file_count", 0); i++) { // in the order of their index
                Upload file = r.files().get("file_" + i);
                if (file == null) {
                    return error(100, "No file_" + i + " sent");
                }
                JsonObject detail = data.getAsJsonObject("file_detail").getAsJsonObject("file_" + i);
                JsonObject a = new JsonObject();
                a.addProperty("pk", next++);
                a.addProperty("title", detail != null && detail.has("title") ? str(detail, "title") : file.name);
                a.addProperty("original_file_name", file.name);
                a.addProperty("ctype", file.contentType);
                a.addProperty("url", file.path());
                a.addProperty("size", file.file.length());
                attachments.add(a);
            }
            saveRows("homework", section, date, data.getAsJsonArray("data"));
            for (JsonObject h : rows("homework", section, date)) {
                h.add("attachments", attachments.deepCopy());
            }
            String text = "Homework for " + date + " is assigned to " + sectionName(section) + ".";
            for (JsonObject s : students(section)) {
                if (bool(data, "send_sms") && str(s, "mobile") != null) {
                    JsonObject sms = new JsonObject();
                    sms.addProperty("to", str(s, "mobile"));
                    sms.addProperty("text", text);
                    store.insert("sms_outbox", sms);
                    System.out.println("SMS to " + str(s, "mobile") + ": " + text);
                }
                for (JsonObject u : store.where("users", u -> bool(data, "send_notification")
                        && "student".equals(str(u, "user_type")) && lng(u, "pk", -1) == lng(s, "pk", -2))) {
                    JsonObject n = new JsonObject();
                    n.addProperty("user_pk", lng(u, "user_pk", 0));
                    n.addProperty("type", "Homework");
                    n.addProperty("title", "Homework");
                    n.addProperty("body", text);
                    n.add("image", JsonNull.INSTANCE);
                    n.addProperty("timestamp", System.currentTimeMillis());
                    n.addProperty("read", false);
                    store.insert("notifications", n);
                }
            }
        }
        return ok("Homework Uploaded");
    }

    /** section_pk, date and classwork, a JSON array of {subject_name, homework}. */
    private Object uploadClasswork(Request r) {
        long section = r.longParam("section_pk", -1);
        JsonElement classwork = r.jsonParam("classwork");
        if (sectionName(section) == null || r.param("date") == null || classwork == null) {
            return error(100, "No such class or date");
        }
        synchronized (store) {
            saveRows("classwork", section, r.param("date"), classwork.getAsJsonArray());
        }
        return ok("Classwork Uploaded");
    }

    /** The tests with class_name and how many of the section's students have marks or are absent. */
    private JsonArray tests(String table, String marksTable, String key) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonObject t : store.where(table, x -> true)) {
                long section = lng(t, "section_pk", -1);
                JsonObject row = Store.pick(t, "pk", "name", "section_pk", "max_marks", "result_lock");
                row.addProperty("class_name", sectionName(section));
                row.addProperty("students", students(section).size());
                row.addProperty("marked", store.where(marksTable, m -> lng(m, key, -1) == lng(t, "pk", -2)
                        && (str(m, "marks") != null || "Absent".equals(str(m, "status")))).size());
                out.add(row);
            }
        }
        return out;
    }

    private JsonObject mark(String marksTable, String key, long test, long student) {
        for (JsonObject m : store.where(marksTable, m -> lng(m, key, -1) == test && lng(m, "student_pk", -1) == student)) {
            return m;
        }
        return null;
    }

    /** Each student of the test's section: {pk (0: no marks yet), student_pk, name, roll_no, marks, status}. */
    private Object marks(long test, String table, String marksTable, String key) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            JsonObject t = store.find(table, test);
            if (t == null) {
                return error(404, "No such test");
            }
            for (JsonObject s : students(lng(t, "section_pk", -1))) {
                JsonObject m = mark(marksTable, key, test, lng(s, "pk", -1));
                JsonObject row = new JsonObject();
                row.addProperty("pk", m == null ? 0 : lng(m, "pk", 0));
                row.addProperty("student_pk", lng(s, "pk", 0));
                row.addProperty("name", str(s, "name"));
                row.addProperty("roll_no", str(s, "roll_no"));
                row.add("marks", m == null ? JsonNull.INSTANCE : m.get("marks"));
                row.addProperty("status", m == null ? "Present" : str(m, "status"));
                out.add(row);
            }
        }
        return out;
    }

    /**
     * The "data" {key: test pk, list: [{student_pk, marks, status}]}: refused for a locked result or a
     * present student's marks outside 0..max_marks; else each student's marks are stored.
     */
    private Object saveMarks(Request r, String table, String marksTable, String key, String list) {
        JsonObject data = r.jsonParam("data").getAsJsonObject();
        long test = lng(data, key, -1);
        synchronized (store) {
            JsonObject t = store.find(table, test);
            if (t == null) {
                return error(404, "No such test");
            }
            if (bool(t, "result_lock")) {
                return error(100, "The result is locked");
            }
            for (JsonElement e : data.getAsJsonArray(list)) {
                String marks = str(e.getAsJsonObject(), "marks");
                boolean absent = "Absent".equals(str(e.getAsJsonObject(), "status"));
                try {
                    double value = marks == null || marks.trim().isEmpty() ? -1 : Double.parseDouble(marks);
                    if (!absent && (value < 0 || value > Double.parseDouble(str(t, "max_marks")))) {
                        return error(100, "Marks must be from 0 to " + str(t, "max_marks"));
                    }
                } catch (NumberFormatException ex) {
                    return error(100, "Marks must be numbers");
                }
            }
            for (JsonElement e : data.getAsJsonArray(list)) {
                JsonObject in = e.getAsJsonObject();
                JsonObject m = mark(marksTable, key, test, lng(in, "student_pk", -1));
                if (m == null) {
                    m = new JsonObject();
                    m.addProperty(key, test);
                    m.addProperty("student_pk", lng(in, "student_pk", -1));
                    store.insert(marksTable, m);
                }
                String marks = str(in, "marks");
                m.add("marks", marks == null || marks.trim().isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(Double.parseDouble(marks)));
                m.addProperty("status", "Absent".equals(str(in, "status")) ? "Absent" : "Present");
            }
        }
        return ok("Result Uploaded");
    }

    /** The syllabi (a student's: of the own section) with class_name and the attachment's URL, paged. */
    private JsonArray syllabus(Request r) {
        long section = "student".equals(str(r.user(), "user_type")) ? lng(r.person(), "class_section_pk", -1) : -1;
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> rows = store.where("syllabus", s -> section < 0 || lng(s, "section_pk", -1) == section);
            for (JsonElement e : Store.page(rows, r.intParam("offset", 0), r.intParam("limit", 0))) {
                JsonObject s = Store.pick(e.getAsJsonObject(), "pk", "subject_name", "title", "description", "original_file_name", "ctype");
                s.addProperty("class_name", sectionName(lng(e.getAsJsonObject(), "section_pk", -1)));
                s.addProperty("attachment", r.fileUrl(str(e.getAsJsonObject(), "attachment")));
                out.add(s);
            }
        }
        return out;
    }
}
