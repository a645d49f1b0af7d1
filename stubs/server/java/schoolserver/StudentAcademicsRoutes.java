// Stand-in (stub) for the school's real REST server: a student's own screens (homework and classwork by day, exam results, leave requests).
package schoolserver;

import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * rest/academics/student_homework, student_classwork: the teachers' "homework" / "classwork" rows
 * (AcademicsRoutes) of the signed-in student's section, by day; rest/academics/exam_result: the
 * student's "exam_marks" with their "exams"; rest/students/leave_requests, apply_leave: the student's
 * "leave_requests", a new one stored with the school's default_leave_status.
 */
public class StudentAcademicsRoutes implements SchoolServer.Routes {
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.get("rest/academics/student_homework", r -> day(r, "homework"));
        s.get("rest/academics/student_classwork", r -> day(r, "classwork"));
        s.get("rest/academics/exam_result", this::examResult);
        s.get("rest/students/leave_requests", this::leaveRequests);
        s.post("rest/students/apply_leave", this::applyLeave);
    }

    /** The signed-in student's row; null for staff. */
    private static JsonObject student(Request r) {
        return "student".equals(str(r.user(), "user_type")) ? r.person() : null;
    }

    /**
     * The day at offset among the days with work for the student's section, newest first: {date
     * "Tue, 15 Dec 2026", homework_subjects [{subject, homework}], attachments (AcademicsRoutes.attachmentRows)},
     * with count (the number of days) when with_count.
     */
    private Object day(Request r, String table) {
        JsonObject student = student(r);
        if (student == null) {
            return error(100, "Only a student's account has this");
        }
        JsonObject out = new JsonObject();
        synchronized (store) {
            TreeMap<String, List<JsonObject>> days = new TreeMap<>(Comparator.reverseOrder());
            for (JsonObject row : store.where(table, h -> lng(h, "section_pk", -1) == lng(student, "class_section_pk", -2)
                    && (AcademicsRoutes.hasText(h) || h.has("attachments") && h.getAsJsonArray("attachments").size() > 0))) {
                days.computeIfAbsent(str(row, "date"), d -> new ArrayList<>()).add(row);
            }
            List<String> dates = new ArrayList<>(days.keySet());
            int offset = r.intParam("offset", 0);
            if (offset >= 0 && offset < dates.size()) {
                JsonArray subjects = new JsonArray();
                JsonArray files = new JsonArray();
                for (JsonObject row : days.get(dates.get(offset))) {
                    if (AcademicsRoutes.hasText(row)) {
                        JsonObject subject = new JsonObject();
                        subject.add("subject", row.get("subject"));
                        subject.add("homework", row.get("text"));
                        subjects.add(subject);
                    }
                    if (row.has("attachments")) { // the same list on each row of the day
                        files = row.getAsJsonArray("attachments");
                    }
                }
                LocalDate date = LocalDate.parse(dates.get(offset));
                out.addProperty("date", date.format(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.US)));
                out.add("homework_subjects", subjects);
                out.add("attachments", AcademicsRoutes.attachmentRows(r, files));
            }
            if (r.boolParam("with_count", false)) {
                out.addProperty("count", dates.size());
            }
        }
        return ok("Day", out);
    }

    /** The student's marks: [{exam_pk, exam_name, marks (null: none), max_marks, status}]. */
    private Object examResult(Request r) {
        JsonObject student = student(r);
        if (student == null) {
            return error(100, "Only a student's account has this");
        }
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonObject marks : store.where("exam_marks", m -> lng(m, "student_pk", -1) == lng(student, "pk", -2))) {
                JsonObject exam = store.find("exams", lng(marks, "exam_pk", -1));
                JsonObject result = Store.pick(marks, "exam_pk", "marks", "status");
                result.add("exam_name", exam.get("name"));
                result.add("max_marks", exam.get("max_marks"));
                out.add(result);
            }
        }
        return ok("Exam results", out);
    }

    /** The student's leave requests, newest first. */
    private Object leaveRequests(Request r) {
        JsonObject student = student(r);
        if (student == null) {
            return error(100, "Only a student's account has this");
        }
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> rows = store.where("leave_requests", x -> lng(x, "student_pk", -1) == lng(student, "pk", -2));
            rows.sort((a, b) -> Long.compare(lng(b, "pk", 0), lng(a, "pk", 0)));
            rows.forEach(x -> out.add(x.deepCopy()));
        }
        return ok("Leave requests", out);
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
