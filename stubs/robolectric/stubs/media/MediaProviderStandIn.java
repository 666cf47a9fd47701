/*
 * Stand-in for the device's media provider (authority "media"), for runs and tests under
 * Robolectric, where no MediaStore answers. Register it with
 * Robolectric.setupContentProvider(MediaProviderStandIn.class, "media").
 *
 * On every query it lists the image and video files on the emulated external storage with the
 * MediaStore.Files columns into an in-memory SQLite table, and answers the caller's projection,
 * selection and sort order from it. A delete removes the matching files, as the device's provider
 * does for its rows.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaProviderStandIn extends ContentProvider {

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mkv", "webm"};

    /** Ids stay the same for a path as long as the provider lives, as row ids do on a device. */
    private final Map<String, Integer> ids = new HashMap<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        int count = 0;
        Cursor cursor = db.query("files", new String[]{"_data"}, where(uri, selection), selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            if (new File(cursor.getString(0)).delete()) {
                count++;
            }
        }
        cursor.close();
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and returns null; the device's provider inserts one and returns the new
        // row's URI.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates nothing and returns 0, unlike the device's provider.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given here; the device's provider returns one for its URIs.
        return null;
    }

    /** The images and video collections answer only their own media type. */
    private static String where(Uri uri, String selection) {
        // A URI ending in an item id is not narrowed to that row, unlike on a device; the whole
        // collection answers.
        String type = uri.getPathSegments().contains("images") ? "1" : uri.getPathSegments().contains("video") ? "3" : null;
        if (type == null) {
            return selection;
        }
        return selection == null ? "media_type=" + type : "media_type=" + type + " AND (" + selection + ")";
    }

    private void scan() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
        }
        db.execSQL("DROP TABLE IF EXISTS files");
        db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER, date_modified INTEGER,"
                + " media_type INTEGER, mime_type TEXT)");
        add(Environment.getExternalStorageDirectory());
    }

    private void add(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                add(file);
                continue;
            }
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            // Other files get no row here; the device's Files collection lists them too, with
            // media_type 0.
            int type = contains(IMAGE_EXTENSIONS, extension) ? 1 : contains(VIDEO_EXTENSIONS, extension) ? 3 : 0;
            if (type == 0) {
                continue;
            }
            String path = file.getAbsolutePath();
            if (!ids.containsKey(path)) {
                ids.put(path, ids.size() + 1);
            }
            ContentValues values = new ContentValues();
            values.put("_id", ids.get(path));
            values.put("_data", path);
            values.put("_display_name", name);
            values.put("_size", file.length());
            // The device's bucket id is the hash of the lower-cased folder path.
            values.put("bucket_id", String.valueOf(file.getParent().toLowerCase(Locale.ROOT).hashCode()));
            values.put("bucket_display_name", file.getParentFile().getName());
            values.put("datetaken", file.lastModified());
            values.put("date_modified", file.lastModified() / 1000);
            values.put("media_type", type);
            values.put("mime_type", (type == 1 ? "image/" : "video/") + (extension.equals("jpg") ? "jpeg" : extension));
            db.insert("files", null, values);
        }
    }

    private static boolean contains(String[] list, String value) {
        for (String item : list) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
