// Stand-in (stub) for the school's real REST server: a file that a request uploaded, kept for download.
package schoolserver;

import java.io.File;

/** An uploaded file: its form field, original name, content type and the server's own copy. */
public class Upload {
    public final String id;
    public final String field;
    public final String name;
    public final String contentType;
    public final File file;

    Upload(String id, String field, String name, String contentType, File file) {
        this.id = id;
        this.field = field;
        this.name = name;
        this.contentType = contentType;
        this.file = file;
    }

    /** Where it is served, under files/ (Request.fileUrl makes the absolute URL). */
    public String path() {
        return id + "/" + name;
    }
}
