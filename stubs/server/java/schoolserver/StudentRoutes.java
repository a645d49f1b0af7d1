// Stand-in (stub) for the school's real REST server: module students (a student's own profile).
package schoolserver;

import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonObject;

/** rest/students/update_student_image: a new photo of a student, or of the student's father or mother. */
public class StudentRoutes implements SchoolServer.Routes {
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.post("rest/students/update_student_image", this::updateStudentImage);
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
