// Stand-in (stub) for the school's real REST server: module media (photo albums, video galleries, downloads).
package schoolserver;

import static schoolserver.SchoolServer.error;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * rest/media/*: the seed's "albums" and their "album_images" (each keeps its album's pk as album_pk,
 * its file as a path under files/); "video_galleries" and their "videos" (video_gallery_pk);
 * "download_categories" (a tree by parent_pk, -1 at the top) and their "downloads" (category_pk, the
 * file as a path under files/).
 */
public class MediaRoutes implements SchoolServer.Routes {
    private Store store;

    @Override
    public void register(SchoolServer s) {
        store = s.store();
        s.get("rest/media/albums", r -> ok("Albums", rows("albums", x -> true, "pk", "title", "date")));
        s.get("rest/media/album_images", this::albumImages);
        s.post("rest/media/save_album", this::saveAlbum);
        s.get("rest/media/video_galleries", r -> videoGalleries());
        s.get("rest/media/videos", r -> rows("videos", v -> lng(v, "video_gallery_pk", -2) == r.longParam("video_gallery_pk", -1), "pk", "title", "link"));
        s.get("rest/media/all_downloads", this::allDownloads);
        s.get("rest/media/downloads_by_category", this::downloadsByCategory);
    }

    private JsonArray rows(String table, Predicate<JsonObject> test, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonObject row : store.where(table, test)) {
            out.add(Store.pick(row, fields));
        }
        return out;
    }

    /** The images of album_pk in their order (index), each {pk, image: its URL, title, index}. */
    private Object albumImages(Request r) {
        long album = r.longParam("album_pk", -1);
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> images = store.where("album_images", i -> lng(i, "album_pk", -2) == album);
            images.sort(Comparator.comparingLong(i -> lng(i, "index", 0)));
            for (JsonObject i : images) {
                JsonObject row = Store.pick(i, "pk", "title", "index");
                row.addProperty("image", r.fileUrl(str(i, "image")));
                out.add(row);
            }
        }
        return ok("Album images", out);
    }

    /**
     * Staff only. The multipart "data" is {pk} of an album, or {title, date} of a new one, with
     * album_image_details {"image_<i>": {index, title?}}: each names a file part, kept and added to
     * the album after its images. Answers {album_pk, image_count}.
     */
    private Object saveAlbum(Request r) {
        if (!"staff".equals(str(r.user(), "user_type"))) {
            return error(403, "Only staff may change albums");
        }
        JsonElement json = r.jsonParam("data");
        if (json == null || !json.isJsonObject()) {
            return error(100, "No album data sent");
        }
        JsonObject data = json.getAsJsonObject();
        synchronized (store) {
            JsonObject album;
            if (data.has("pk")) {
                album = store.find("albums", data.get("pk").getAsLong());
                if (album == null) {
                    return error(404, "Album not found");
                }
            } else {
                album = new JsonObject();
                album.addProperty("title", str(data, "title"));
                album.addProperty("date", str(data, "date"));
                store.insert("albums", album);
            }
            long albumPk = lng(album, "pk", 0);
            int base = store.where("album_images", i -> lng(i, "album_pk", -2) == albumPk).size();
            JsonObject details = data.has("album_image_details") ? data.getAsJsonObject("album_image_details") : new JsonObject();
            int added = 0;
            for (Map.Entry<String, JsonElement> e : details.entrySet()) {
                Upload file = r.files().get(e.getKey());
                if (file == null) {
                    continue;
                }
                JsonObject detail = e.getValue().getAsJsonObject();
                JsonObject image = new JsonObject();
                image.addProperty("album_pk", albumPk);
                image.addProperty("image", file.path());
                image.addProperty("title", str(detail, "title"));
                image.addProperty("index", base + lng(detail, "index", added));
                store.insert("album_images", image);
                added++;
            }
            JsonObject out = ok("Album saved");
            out.addProperty("album_pk", albumPk);
            out.addProperty("image_count", added);
            return out;
        }
    }

    /** Each gallery {pk, id, title, date} with the count of its videos. */
    private Object videoGalleries() {
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonObject g : store.where("video_galleries", x -> true)) {
                JsonObject row = Store.pick(g, "pk", "id", "title", "date");
                row.addProperty("count", store.where("videos", v -> lng(v, "video_gallery_pk", -2) == lng(g, "pk", -1)).size());
                out.add(row);
            }
        }
        return ok("Video galleries", out);
    }

    /** The categories under category_pk (-1: the top), each {pk, name, has_child}. */
    private Object allDownloads(Request r) {
        long parent = r.longParam("category_pk", -1);
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonObject c : store.where("download_categories", x -> lng(x, "parent_pk", -1) == parent)) {
                JsonObject row = Store.pick(c, "pk", "name");
                row.addProperty("has_child", !store.where("download_categories", x -> lng(x, "parent_pk", -1) == lng(c, "pk", 0)).isEmpty());
                out.add(row);
            }
        }
        return ok("Categories", out);
    }

    /**
     * The files of category_pk, paged by offset and limit, each {pk, file_pk, title, created_on,
     * attachment}: the attachment a JSON string {original_file_name, ctype, url}.
     */
    private Object downloadsByCategory(Request r) {
        long category = r.longParam("category_pk", -1);
        JsonArray out = new JsonArray();
        synchronized (store) {
            List<JsonObject> rows = store.where("downloads", d -> lng(d, "category_pk", -2) == category);
            for (JsonElement e : Store.page(rows, r.intParam("offset", 0), r.intParam("limit", 0))) {
                JsonObject d = e.getAsJsonObject();
                JsonObject row = Store.pick(d, "pk", "file_pk", "title", "created_on");
                JsonObject attachment = new JsonObject();
                attachment.addProperty("original_file_name", str(d, "file").substring(str(d, "file").lastIndexOf('/') + 1));
                attachment.addProperty("ctype", str(d, "ctype"));
                attachment.addProperty("url", r.fileUrl(str(d, "file")));
                row.addProperty("attachment", attachment.toString());
                out.add(row);
            }
        }
        return ok("Downloads", out);
    }
}
