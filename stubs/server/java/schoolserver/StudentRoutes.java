// Stand-in (stub) for the school's real REST server: module students (class sections, student lists, a student's own profile).
package schoolserver;

import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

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
            boolean isStudent = "student".equals(str(r.user(), "user_type"));
            if (student == null || isStudent && lng(student, "pk", -1) != lng(r.user(), "pk", -2)) {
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
