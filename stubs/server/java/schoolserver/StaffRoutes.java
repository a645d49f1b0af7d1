// Stand-in (stub) for the school's real REST server: module staff (the staff directory).
package schoolserver;

import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * rest/staff/*: the seed's "departments", "staff_categories" and "staff" rows (a staff row names its
 * department and keeps its pk as department_pk).
 */
public class StaffRoutes implements SchoolServer.Routes {
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.get("rest/staff/departments", r -> rows("departments"));
        s.get("rest/staff/staff_categories", r -> rows("staff_categories"));
        s.get("rest/staff/all_staffs", this::allStaffs);
    }

    /** A table as a plain array of {pk, name}. */
    private JsonArray rows(String table) {
        JsonArray out = new JsonArray();
        for (JsonObject row : store.where(table, x -> true)) {
            out.add(Store.pick(row, "pk", "name"));
        }
        return out;
    }

    /** The staff of department_pk (-1 or none: all) whose name contains search, paged by offset and limit. */
    private Object allStaffs(Request r) {
        long department = r.longParam("department_pk", -1);
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> staff = Store.search(store.where("staff", s -> department < 0 || lng(s, "department_pk", -2) == department),
                    r.param("search"), "name");
            for (JsonElement e : Store.page(staff, r.intParam("offset", 0), r.intParam("limit", 0))) {
                JsonObject row = Store.pick(e.getAsJsonObject(), "pk", "name", "dob", "designation", "code", "department", "mobile", "email");
                row.addProperty("image", r.fileUrl(str(e.getAsJsonObject(), "image")));
                out.add(row);
            }
        }
        return out;
    }
}
