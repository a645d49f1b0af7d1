// Stand-in (stub) for the school's real REST server: module students (class sections, student lists, a student's own profile).
package schoolserver;

import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * rest/students/class_sections, class_sections_only, classes: every section of the seed's "classes"
 * (each class holds its "sections"), as a plain array of {pk, name "VIII-A"}. rest/students/students:
 * the students rows (each keeps its section's pk as class_section_pk). rest/students/update_student_image:
 * a new photo of a student, or of the student's father or mother.
 */
public class StudentRoutes implements SchoolServer.Routes {
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.get("rest/students/class_sections", r -> sections());
        s.get("rest/students/class_sections_only", r -> sections());
        s.get("rest/students/classes", r -> sections());
        s.get("rest/students/students", this::students);
        s.post("rest/students/update_student_image", this::updateStudentImage);
        s.get("rest/students/attendance", this::classAttendance);
        s.get("rest/students/section_attendance", this::sectionAttendance);
        s.post("rest/students/submit_attendance", this::submitAttendance);
        s.get("rest/students/all_student_attendance", this::studentAttendance);
        s.get("rest/students/student_session_attendance", this::sessionAttendance);
        s.get("rest/students/attendance_subject_month_wise", r -> ok("Lectures", rowsOf("lecture_attendance", "student_pk",
                isStudent(r) ? lng(r.user(), "pk", -1) : -1, "subject_name", "lecture_delivered", "lecture_attended")));
        s.get("rest/students/my_classmates", this::classmates);
        s.get("rest/students/student_birthdays", this::birthdays);
        s.get("rest/students/timetable", r -> rowsOf("timetables", "class_section_pk", r.longParam("class_section_pk", -1), "day", "periods"));
        s.get("rest/students/student_profile", this::studentProfile);
    }

    private static final List<String> STATUSES = Arrays.asList("Present", "Absent", "Leave");

    private static boolean isStudent(Request r) {
        return "student".equals(str(r.user(), "user_type"));
    }

    /** A student's account (or a parent's, for that child) sees only its own student. */
    private static boolean mayNotSee(Request r, long studentPk) {
        return isStudent(r) && lng(r.user(), "pk", -1) != studentPk;
    }

    /** These fields of a table's rows whose key field is owner. */
    private JsonArray rowsOf(String table, String key, long owner, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonObject row : store.where(table, x -> lng(x, key, -2) == owner)) {
            out.add(Store.pick(row, fields));
        }
        return out;
    }

    private List<JsonObject> sectionStudents(long section) {
        return store.where("students", s -> lng(s, "class_section_pk", -2) == section);
    }

    private JsonObject mark(long studentPk, String date) {
        List<JsonObject> marks = store.where("student_attendance", m -> lng(m, "student_pk", -1) == studentPk && date.equals(str(m, "date")));
        return marks.isEmpty() ? null : marks.get(0);
    }

    /** {"attendance": [...]}: each section's counts on date; not taken while none of its students is marked. */
    private Object classAttendance(Request r) {
        if (isStudent(r)) {
            return error(403, "Class attendance is for staff only");
        }
        String date = r.param("date");
        JsonArray rows = new JsonArray();
        synchronized (store) {
            for (JsonElement e : sections()) {
                JsonObject section = e.getAsJsonObject();
                List<JsonObject> students = sectionStudents(lng(section, "pk", 0));
                int[] counts = new int[STATUSES.size()];
                boolean taken = false;
                for (JsonObject student : students) {
                    JsonObject mark = date == null ? null : mark(lng(student, "pk", 0), date);
                    if (mark != null) {
                        taken = true;
                        int i = STATUSES.indexOf(str(mark, "status"));
                        if (i >= 0) {
                            counts[i]++;
                        }
                    }
                }
                JsonObject row = new JsonObject();
                row.add("class_section_pk", section.get("pk"));
                row.add("class_name", section.get("name"));
                row.addProperty("attendance_taken", taken);
                row.addProperty("present_count", String.valueOf(counts[0]));
                row.addProperty("absent_count", String.valueOf(counts[1]));
                row.addProperty("leave_count", String.valueOf(counts[2]));
                row.addProperty("student_count", String.valueOf(students.size()));
                rows.add(row);
            }
        }
        JsonObject out = new JsonObject();
        out.add("attendance", rows);
        return out;
    }

    /** The students of class_section_pk with their status on date (null: not marked). */
    private Object sectionAttendance(Request r) {
        if (isStudent(r)) {
            return error(403, "Class attendance is for staff only");
        }
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonObject student : sectionStudents(r.longParam("class_section_pk", -1))) {
                JsonObject row = Store.pick(student, "pk", "name", "registeration_no");
                JsonObject mark = mark(lng(student, "pk", 0), String.valueOf(r.param("date")));
                row.addProperty("status", str(mark, "status"));
                out.add(row);
            }
        }
        return ok("Students", out);
    }

    /**
     * Stores attendance [{student_pk, status}] of the section's students for date, replacing earlier
     * marks. Absent or on leave: with send_notification the student's accounts get an "Attendance"
     * notification; with send_sms the text is printed, as no SMS goes out.
     */
    private Object submitAttendance(Request r) {
        if (isStudent(r)) {
            return error(403, "Class attendance is for staff only");
        }
        String date = r.param("date");
        JsonElement attendance = r.jsonParam("attendance");
        if (date == null || attendance == null || !attendance.isJsonArray()) {
            return error(100, "Date and attendance are required");
        }
        long section = r.longParam("class_section_pk", -1);
        synchronized (store) {
            for (JsonElement e : attendance.getAsJsonArray()) {
                long studentPk = lng(e.getAsJsonObject(), "student_pk", -1);
                String status = str(e.getAsJsonObject(), "status");
                JsonObject student = store.find("students", studentPk);
                if (student == null || lng(student, "class_section_pk", -2) != section || !STATUSES.contains(status)) {
                    continue;
                }
                JsonObject old = mark(studentPk, date);
                if (old != null) {
                    store.remove("student_attendance", lng(old, "pk", -1));
                }
                JsonObject row = new JsonObject();
                row.addProperty("student_pk", studentPk);
                row.addProperty("date", date);
                row.addProperty("status", status);
                store.insert("student_attendance", row);
                String text = str(student, "name") + " is marked " + status + " on " + date;
                if (!"Present".equals(status) && r.boolParam("send_notification", false)) {
                    for (JsonObject user : store.where("users", u -> "student".equals(str(u, "user_type")) && lng(u, "pk", -1) == studentPk)) {
                        JsonObject n = new JsonObject();
                        n.add("user_pk", user.get("user_pk"));
                        n.addProperty("type", "Attendance");
                        n.addProperty("title", "Attendance");
                        n.addProperty("body", text);
                        n.addProperty("timestamp", System.currentTimeMillis());
                        n.addProperty("read", false);
                        store.insert("notifications", n);
                    }
                }
                if (!"Present".equals(status) && r.boolParam("send_sms", false)) {
                    System.out.println("SMS to " + str(student, "mobile") + ": " + text);
                }
            }
        }
        return ok("Attendance saved");
    }

    /** A student's marks and the school's holidays from start_date to end_date (yyyy-MM-dd). */
    private Object studentAttendance(Request r) {
        long studentPk = r.longParam("student_pk", -1);
        if (mayNotSee(r, studentPk)) {
            return error(403, "Not your student");
        }
        String start = String.valueOf(r.param("start_date"));
        String end = String.valueOf(r.param("end_date"));
        List<JsonObject> days = new ArrayList<>();
        synchronized (store) {
            for (JsonObject row : store.where("holidays", h -> true)) {
                JsonObject holiday = Store.pick(row, "date", "holiday_status");
                holiday.addProperty("status", "Holiday");
                holiday.add("remarks", row.get("name"));
                days.add(holiday);
            }
            for (JsonObject mark : store.where("student_attendance", m -> lng(m, "student_pk", -1) == studentPk)) {
                days.add(Store.pick(mark, "date", "status", "remarks"));
            }
        }
        JsonArray month = new JsonArray();
        for (JsonObject day : days) {
            String date = String.valueOf(str(day, "date"));
            if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                month.add(day);
            }
        }
        return ok("Attendance", month);
    }

    /** A student's totals over all marks; a half day counts half present, half absent. */
    private Object sessionAttendance(Request r) {
        long studentPk = r.longParam("student_pk", -1);
        if (mayNotSee(r, studentPk)) {
            return error(403, "Not your student");
        }
        double[] counts = new double[STATUSES.size()];
        for (JsonObject mark : store.where("student_attendance", m -> lng(m, "student_pk", -1) == studentPk)) {
            String status = String.valueOf(str(mark, "status"));
            if (status.endsWith("Half Present")) {
                counts[0] += 0.5;
                counts[1] += 0.5;
            } else if (STATUSES.contains(status)) {
                counts[STATUSES.indexOf(status)]++;
            }
        }
        JsonObject out = new JsonObject();
        String[] names = {"present_count", "absent_count", "leave_count"};
        for (int i = 0; i < names.length; i++) {
            out.addProperty(names[i], BigDecimal.valueOf(counts[i]).stripTrailingZeros().toPlainString());
        }
        return ok("Session attendance", out);
    }

    /** The other students of the signed-in student's section, paged by offset and limit. */
    private Object classmates(Request r) {
        JsonObject me = r.person();
        if (!isStudent(r) || me == null) {
            return error(403, "Classmates are for students only");
        }
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> others = store.where("students", s -> lng(s, "class_section_pk", -2) == lng(me, "class_section_pk", -1) && s != me);
            for (JsonElement e : Store.page(others, r.intParam("offset", 0), r.intParam("limit", 0))) {
                JsonObject row = Store.pick(e.getAsJsonObject(), "pk", "name", "roll_no");
                row.addProperty("image", r.fileUrl(str(e.getAsJsonObject(), "image")));
                out.add(row);
            }
        }
        return ok("Classmates", out);
    }

    /** Students whose birthday is today or in the next 6 days, soonest first; des: class and day. */
    private Object birthdays(Request r) {
        LocalDate today = LocalDate.now();
        List<JsonObject> rows = new ArrayList<>();
        synchronized (store) {
            for (JsonObject student : store.where("students", s -> str(s, "dob") != null)) {
                MonthDay day = MonthDay.from(LocalDate.parse(str(student, "dob")));
                LocalDate next = day.atYear(today.getYear()).isBefore(today) ? day.atYear(today.getYear() + 1) : day.atYear(today.getYear());
                long days = ChronoUnit.DAYS.between(today, next);
                if (days < 7) {
                    JsonObject row = new JsonObject();
                    row.add("name", student.get("name"));
                    row.addProperty("des", str(student, "class_name") + "-" + str(student, "section_name") + ", "
                            + (days == 0 ? "Today" : next.format(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH))));
                    row.addProperty("image", r.fileUrl(str(student, "image")));
                    row.addProperty("days", days);
                    rows.add(row);
                }
            }
        }
        rows.sort(Comparator.comparingLong(x -> lng(x, "days", 0)));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return ok("Birthdays", out);
    }

    /** A student's profile for staff: details, parents, contacts, the account's credentials, transport. */
    private Object studentProfile(Request r) {
        if (isStudent(r)) {
            return error(403, "Student profiles are for staff only");
        }
        synchronized (store) {
            JsonObject student = store.find("students", r.longParam("student_pk", -1));
            if (student == null) {
                return error(404, "Student not found");
            }
            JsonObject out = Store.pick(student, "pk", "name", "student_profile_pk", "father_name", "father_salutation",
                    "father_phone", "mother_name", "mother_salutation", "mother_phone", "board_reg_no", "sr_no",
                    "classIncharge", "roll_no", "address", "email", "mobile", "category", "cast", "marital_status", "transport");
            for (String field : new String[]{"image", "father_image", "mother_image"}) {
                out.addProperty(field, r.fileUrl(str(student, field)));
            }
            out.addProperty("className", str(student, "class_name") + "-" + str(student, "section_name"));
            String dob = str(student, "dob");
            out.addProperty("formatted_dob", dob == null ? null : LocalDate.parse(dob).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)));
            List<JsonObject> accounts = store.where("users", u -> "student".equals(str(u, "user_type")) && lng(u, "pk", -1) == lng(student, "pk", -2));
            JsonObject account = accounts.isEmpty() ? null : accounts.get(0);
            out.addProperty("user_name", str(account, "username"));
            out.addProperty("password", str(account, "password"));
            return ok("Student profile", out);
        }
    }

    private JsonArray sections() {
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonObject c : store.where("classes", x -> true)) {
                for (JsonElement e : c.getAsJsonArray("sections")) {
                    JsonObject section = new JsonObject();
                    section.addProperty("pk", lng(e.getAsJsonObject(), "pk", 0));
                    section.addProperty("name", str(c, "name") + "-" + str(e.getAsJsonObject(), "name"));
                    out.add(section);
                }
            }
        }
        return out;
    }

    /**
     * The students of class_section_pk (-1 or none: all) whose name contains search, paged by offset and
     * limit, as {pk, name, image, className "VIII-A", mobile, father_name}.
     */
    private Object students(Request r) {
        long section = r.longParam("class_section_pk", -1);
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> students = Store.search(store.where("students", s -> section < 0 || lng(s, "class_section_pk", -2) == section),
                    r.param("search"), "name");
            for (JsonElement e : Store.page(students, r.intParam("offset", 0), r.intParam("limit", 0))) {
                JsonObject s = e.getAsJsonObject();
                JsonObject row = Store.pick(s, "pk", "name", "mobile", "father_name");
                row.addProperty("image", r.fileUrl(str(s, "image")));
                row.addProperty("className", str(s, "class_name") + "-" + str(s, "section_name"));
                out.add(row);
            }
        }
        return out;
    }

    /**
     * Keeps the uploaded "image" and stores its URL on the students row of student_profile_pk, under
     * image, father_image or mother_image as image_type (student, father, mother) says; answers
     * the URL as data.file. A student's account may change only its own row.
     */
    private Object updateStudentImage(Request r) {
        Upload image = r.files().get("image");
        if (image == null) {
            return error(100, "No image sent");
        }
        String type = r.param("image_type");
        String field = "father".equals(type) ? "father_image" : "mother".equals(type) ? "mother_image" : "image";
        synchronized (store) {
            JsonObject student = store.findBy("students", "student_profile_pk", r.param("student_profile_pk"));
            if (student == null || mayNotSee(r, lng(student, "pk", -1))) {
                return error(404, "Student not found");
            }
            String url = r.fileUrl(image);
            student.addProperty(field, url);
            JsonObject data = new JsonObject();
            data.addProperty("file", url);
            return ok("Image updated", data);
        }
    }
}
