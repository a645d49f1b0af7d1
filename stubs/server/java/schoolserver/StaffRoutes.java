// Stand-in (stub) for the school's real REST server: module staff (the staff directory).
package schoolserver;

import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * rest/staff/*: the seed's "departments", "staff_categories" and "staff" rows (a staff row names its
 * department and keeps its pk as department_pk), "staff_attendance" (a staff member's day: status,
 * times, leave type) and "staff_periods" (a teacher's periods by week day, with the class section).
 */
public class StaffRoutes implements SchoolServer.Routes {
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final Comparator<JsonObject> BY_DEPARTMENT = Comparator
            .comparing((JsonObject s) -> String.valueOf(str(s, "department"))).thenComparing(s -> String.valueOf(str(s, "name")));
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.get("rest/staff/departments", r -> rows("departments"));
        s.get("rest/staff/staff_categories", r -> rows("staff_categories"));
        s.get("rest/staff/all_staffs", this::allStaffs);
        s.get("rest/staff/staff_profile", this::staffProfile);
        s.get("rest/staff/all_staff_attendance", this::staffAttendance);
        s.get("rest/staff/staff_on_leave", this::staffOnLeave);
        s.get("rest/staff/teaching_staffs", r -> teachingStaffs());
        s.get("rest/staff/staff_timetable", this::staffTimetable);
        s.get("rest/staff/staff_birthdays", this::staffBirthdays);
    }

    /** A table as a plain array of {pk, name}. */
    private JsonArray rows(String table) {
        JsonArray out = new JsonArray();
        for (JsonObject row : store.where(table, x -> true)) {
            out.add(Store.pick(row, "pk", "name"));
        }
        return out;
    }

    /** These fields of a staff row, its image as a URL. */
    private static JsonObject staffRow(Request r, JsonObject staff, String... fields) {
        JsonObject row = Store.pick(staff, fields);
        row.addProperty("image", r.fileUrl(str(staff, "image")));
        return row;
    }

    /** The staff of department_pk (-1 or none: all) whose name contains search, by department and name, paged by offset and limit. */
    private Object allStaffs(Request r) {
        long department = r.longParam("department_pk", -1);
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> staff = Store.search(store.where("staff", s -> department < 0 || lng(s, "department_pk", -2) == department),
                    r.param("search"), "name");
            staff.sort(BY_DEPARTMENT);
            for (JsonElement e : Store.page(staff, r.intParam("offset", 0), r.intParam("limit", 0))) {
                out.add(staffRow(r, e.getAsJsonObject(), "pk", "name", "dob", "designation", "code", "department", "mobile", "email"));
            }
        }
        return out;
    }

    /** One staff member with the days of leave, latest first; an admin also gets the account's user name and password. */
    private Object staffProfile(Request r) {
        long pk = r.longParam("staff_pk", -1);
        synchronized (store) {
            JsonObject staff = store.find("staff", pk);
            if (staff == null) {
                return SchoolServer.error(1, "No such staff member");
            }
            JsonObject out = staffRow(r, staff, "pk", "name", "dob", "designation", "code", "department", "mobile", "email");
            if ("admin".equals(str(r.user(), "role"))) {
                for (JsonObject account : store.where("users", u -> "staff".equals(str(u, "user_type")) && lng(u, "pk", -1) == pk)) {
                    out.addProperty("user_name", str(account, "username"));
                    out.addProperty("password", str(account, "password"));
                }
            }
            List<JsonObject> leaves = store.where("staff_attendance", a -> lng(a, "staff_pk", -2) == pk && isLeave(a));
            leaves.sort(Comparator.comparing((JsonObject a) -> str(a, "date")).reversed());
            JsonArray days = new JsonArray();
            for (JsonObject a : leaves) {
                days.add(Store.pick(a, "date", "status", "leave_type_name"));
            }
            out.add("leaves", days);
            return out;
        }
    }

    private static boolean isLeave(JsonObject attendance) {
        return String.valueOf(str(attendance, "status")).contains("Leave");
    }

    /** staff_pk's days from start_date to end_date (yyyy-MM-dd, both included). */
    private Object staffAttendance(Request r) {
        long pk = r.longParam("staff_pk", -1);
        String from = r.param("start_date");
        String to = r.param("end_date");
        JsonArray out = new JsonArray();
        for (JsonObject a : store.where("staff_attendance", a -> lng(a, "staff_pk", -2) == pk
                && (from == null || str(a, "date").compareTo(from) >= 0) && (to == null || str(a, "date").compareTo(to) <= 0))) {
            out.add(Store.pick(a, "date", "status", "in_time", "out_time", "leave_type_name", "holiday_status"));
        }
        return out;
    }

    /** The staff on leave (a whole or half day) on date, by department and name, paged by offset and limit. */
    private Object staffOnLeave(Request r) {
        String date = r.param("date");
        synchronized (store) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : store.where("staff_attendance", a -> isLeave(a) && str(a, "date").equals(date))) {
                JsonObject row = staffRow(r, store.find("staff", lng(a, "staff_pk", -1)), "name", "designation", "department");
                for (String field : new String[]{"date", "status", "leave_type_name"}) {
                    row.add(field, a.get(field));
                }
                rows.add(row);
            }
            rows.sort(BY_DEPARTMENT);
            return Store.page(rows, r.intParam("offset", 0), r.intParam("limit", 0));
        }
    }

    /** The staff of the "Teaching" category as {pk, name}. */
    private JsonArray teachingStaffs() {
        JsonObject teaching = store.findBy("staff_categories", "name", "Teaching");
        JsonArray out = new JsonArray();
        for (JsonObject s : store.where("staff", s -> teaching != null && lng(s, "staff_category_pk", -1) == lng(teaching, "pk", -2))) {
            out.add(Store.pick(s, "pk", "name"));
        }
        return out;
    }

    /** Each school day with staff_pk's periods, the class as "VIII-A"; empty when the teacher has no periods at all. */
    private Object staffTimetable(Request r) {
        long pk = r.longParam("staff_pk", -1);
        List<JsonObject> periods = store.where("staff_periods", p -> lng(p, "staff_pk", -2) == pk);
        JsonArray out = new JsonArray();
        for (String day : periods.isEmpty() ? new String[0] : DAYS) {
            JsonArray list = new JsonArray();
            for (JsonObject p : periods) {
                if (day.equals(str(p, "day"))) {
                    JsonObject period = Store.pick(p, "period", "start_time", "end_time", "subject");
                    period.addProperty("class_name", sectionName(lng(p, "class_section_pk", -1)));
                    list.add(period);
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("day", day);
            row.add("periods", list);
            out.add(row);
        }
        return out;
    }

    private String sectionName(long sectionPk) {
        for (JsonObject c : store.where("classes", c -> true)) {
            for (JsonElement section : c.getAsJsonArray("sections")) {
                if (lng(section.getAsJsonObject(), "pk", -1) == sectionPk) {
                    return str(c, "name") + "-" + str(section.getAsJsonObject(), "name");
                }
            }
        }
        return null;
    }

    /** The staff whose birthday falls in this month, by day: {pk, name, image, des: "03 Dec · designation"}. */
    private Object staffBirthdays(Request r) {
        int month = LocalDate.now().getMonthValue();
        List<JsonObject> staff = store.where("staff", s -> str(s, "dob") != null && LocalDate.parse(str(s, "dob")).getMonthValue() == month);
        staff.sort(Comparator.comparing((JsonObject s) -> LocalDate.parse(str(s, "dob")).getDayOfMonth()));
        JsonArray out = new JsonArray();
        for (JsonObject s : staff) {
            JsonObject row = staffRow(r, s, "pk", "name");
            String day = LocalDate.parse(str(s, "dob")).format(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH));
            row.addProperty("des", day + " · " + str(s, "designation"));
            out.add(row);
        }
        return SchoolServer.ok("Staff birthdays", out);
    }
}
