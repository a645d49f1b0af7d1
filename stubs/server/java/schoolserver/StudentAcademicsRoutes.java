// Stand-in (stub) for the school's real REST server: a student's own screens (homework and classwork by day, exam results, leave requests).
package schoolserver;

import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * rest/academics/student_homework, student_classwork: the seed's "student_homework" / "student_classwork"
 * days of the signed-in student's section; rest/academics/exam_result: the student's "exam_results" rows;
 * rest/students/leave_requests, apply_leave: the student's "leave_requests", a new one stored with the
 * school's default_leave_status.
 */
public class StudentAcademicsRoutes implements SchoolServer.Routes {
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.get("rest/academics/student_homework", r -> day(r, "student_homework"));
        s.get("rest/academics/student_classwork", r -> day(r, "student_classwork"));
        s.get("rest/academics/exam_result", r -> rows(r, "exam_results"));
        s.get("rest/students/leave_requests", r -> rows(r, "leave_requests"));
        s.post("rest/students/apply_leave", this::applyLeave);
    }

    /** The signed-in student's row; null for staff. */
    private static JsonObject student(Request r) {
        return "student".equals(str(r.user(), "user_type")) ? r.person() : null;
    }

    /**
     * The day at offset among the section's days, newest first: {date "Mon, 12 Jan 2026", homework_subjects
     * [{subject, homework}], attachments [{title, attachment: JSON text {ctype, pk, original_file_name, url}}]},
     * with count (the number of days) when with_count.
     */
    private Object day(Request r, String array) {
        JsonObject student = student(r);
        if (student == null) {
            return error(100, "Only a student's account has this");
        }
        JsonObject out = new JsonObject();
        synchronized (store) {
            List<JsonObject> days = store.where(array, d -> lng(d, "class_section_pk", -1) == lng(student, "class_section_pk", -2));
            days.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
            JsonArray page = Store.page(days, r.intParam("offset", 0), r.intParam("limit", 1));
            if (page.size() > 0) {
                JsonObject day = page.get(0).getAsJsonObject();
                JsonArray attachments = new JsonArray();
                for (JsonElement e : day.has("attachments") ? day.getAsJsonArray("attachments") : new JsonArray()) {
                    JsonObject attachment = e.getAsJsonObject().deepCopy();
                    JsonObject file = attachment.getAsJsonObject("attachment");
                    file.addProperty("url", r.fileUrl(str(file, "url")));
                    attachment.addProperty("attachment", file.toString());
                    attachments.add(attachment);
                }
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(str(day, "date"));
                    out.addProperty("date", new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(date));
                } catch (ParseException e) {
                    throw new IllegalStateException(e);
                }
                out.add("homework_subjects", day.get("homework_subjects").deepCopy());
                out.add("attachments", attachments);
            }
            if (r.boolParam("with_count", false)) {
                out.addProperty("count", days.size());
            }
        }
        return ok("Day", out);
    }

    /** The student's rows (by student_pk) of an array, newest (highest pk) first. */
    private Object rows(Request r, String array) {
        JsonObject student = student(r);
        if (student == null) {
            return error(100, "Only a student's account has this");
        }
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> rows = store.where(array, x -> lng(x, "student_pk", -1) == lng(student, "pk", -2));
            rows.sort((a, b) -> Long.compare(lng(b, "pk", 0), lng(a, "pk", 0)));
            rows.forEach(x -> out.add(x.deepCopy()));
        }
        return ok("Rows", out);
    }

    /** A leave from from_date to to_date (yyyy-MM-dd) for a reason, stored with the school's default status. */
    private Object applyLeave(Request r) {
        JsonObject student = student(r);
        String from = r.param("from_date");
        String to = r.param("to_date");
        String reason = r.param("reason");
        if (student == null) {
            return error(100, "Only a student's account can apply for leave");
        }
        if (from == null || to == null || !from.matches("\\d{4}-\\d{2}-\\d{2}") || !to.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return error(100, "Select the first and last day of the leave");
        }
        if (from.compareTo(to) > 0) {
            return error(100, "The leave cannot end before it starts");
        }
        if (reason == null || reason.trim().isEmpty()) {
            return error(100, "Write the reason for the leave");
        }
        synchronized (store) {
            JsonObject leave = new JsonObject();
            leave.addProperty("pk", store.nextPk("leave_requests"));
            leave.addProperty("student_pk", lng(student, "pk", 0));
            leave.addProperty("from_date", from);
            leave.addProperty("to_date", to);
            leave.addProperty("reason", reason.trim());
            leave.addProperty("status", str(store.object("school").getAsJsonObject("app_settings"), "default_leave_status"));
            store.insert("leave_requests", leave);
            return ok("Leave applied", leave.deepCopy());
        }
    }
}
