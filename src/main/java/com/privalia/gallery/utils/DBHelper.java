/*
 * Keeps a list of favorite media items in a local SQLite database stored under the app's database
 * path. On first open it creates two tables: a hide table and a favorite table. addToFavorite
 * stores one CustomMedia as a row, and removeFromFavorite deletes rows by media id.
 * getFavoriteData checks whether a media id is present. getFavoriteFile reads all favorites
 * newest-first, rebuilds CustomMedia objects for files that still exist on disk, and deletes rows
 * whose file is gone.
 */
package com.privalia.gallery.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privalia.gallery.model.CustomMedia;

import java.io.File;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "gallery";
    /**
     * Public and static, so it outlives any single helper; it stays empty until the first DBHelper
     * is constructed.
     */
    public static final StringBuilder sb = new StringBuilder();
    public static final String MEDIA_BUCKET_ID = "bucket_id";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_PARENT = "bucket_display_name";
    public static final String MEDIA_PATH = "_data";
    public static final String MEDIA_TAKEN = "datetaken";
    public static final String MEDIA_TYPE = "media_type";
    public static final String TABLE_FAVORITE = "favorite";

    public DBHelper(Context context) {
        // Schema version 1; because onUpgrade is empty, raising this number would run no migration
        // and leave existing tables as they are.
        super(context, Constants.DATABASE_PATH + DB_NAME, null, 1);
        // the shared builder holds the database path only once, however many helpers are created
        if (sb.length() == 0) {
            sb.append(Constants.DATABASE_PATH);
            sb.append(DB_NAME);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _data is UNIQUE with NOCASE collation, so two paths that differ only in letter case
        // count as the same row.
        db.execSQL("CREATE TABLE hide(_id INTEGER PRIMARY KEY AUTOINCREMENT,media_id INTEGER,media_type INTEGER,datetaken INTEGER,bucket_id TEXT,bucket_display_name TEXT,_data TEXT UNIQUE COLLATE NOCASE,new_data TEXT)");
        // media_id is UNIQUE, so adding the same id twice makes the second insert fail instead of
        // creating a duplicate.
        db.execSQL("CREATE TABLE favorite(_id INTEGER PRIMARY KEY AUTOINCREMENT,media_id INTEGER UNIQUE,media_type INTEGER,datetaken INTEGER,bucket_id TEXT,bucket_display_name TEXT,_data TEXT)");
    }

    public void addToFavorite(CustomMedia customMedia) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MEDIA_ID, customMedia.getMediaId());
        values.put(MEDIA_TYPE, customMedia.getMediaType());
        values.put(MEDIA_TAKEN, customMedia.getMediaTakenMilli());
        values.put(MEDIA_BUCKET_ID, customMedia.getMediaBucketId());
        values.put(MEDIA_PARENT, customMedia.getMediaParent());
        values.put(MEDIA_PATH, customMedia.getMediaPath());
        // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than throwing,
        // so a repeated media id is silently ignored here.
        writableDatabase.insert(TABLE_FAVORITE, null, values);
        writableDatabase.close();
    }

    public void removeFromFavorite(int mediaId) {
        // The int id is concatenated straight into the WHERE clause; an id with no row simply
        // deletes nothing.
        getWritableDatabase().delete(TABLE_FAVORITE, "media_id=" + mediaId, null);
    }

    /**
     * True when a favorite row exists for the id. Any failure reads as not a favorite. The cursor
     * is closed on every path.
     */
    public boolean getFavoriteData(int mediaId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM favorite WHERE media_id=" + mediaId, null)) {
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns favorites ordered by highest _id first, which is the most recently added. It returns
     * null when the table is empty, and the list built so far if an exception interrupts the loop.
     */
    public ArrayList<CustomMedia> getFavoriteFile() {

        ArrayList<CustomMedia> arrayList = new ArrayList<>();
        // The cursor is closed on every path, a full listing and an exception in the loop too.
        try (Cursor rawQuery = getReadableDatabase().rawQuery("SELECT * FROM favorite ORDER BY _id DESC", null)) {
            if (rawQuery.moveToFirst()) {
                while (!rawQuery.isAfterLast()) {
                    // Only rows whose stored path still exists as a file become results; a null
                    // path would make File throw, ending the loop in the catch below.
                    if (new File(rawQuery.getString(rawQuery.getColumnIndex(MEDIA_PATH))).exists()) {
                        CustomMedia customMedia = new CustomMedia();
                        customMedia.setMediaId(rawQuery.getInt(rawQuery.getColumnIndex(MEDIA_ID)));
                        customMedia.setMediaType(rawQuery.getInt(rawQuery.getColumnIndex(MEDIA_TYPE)));
                        // Only the millisecond timestamp is kept; the display string is left
                        // empty.
                        customMedia.setMediaTakenTime("");
                        customMedia.setMediaTakenMilli(rawQuery.getLong(rawQuery.getColumnIndex(MEDIA_TAKEN)));
                        customMedia.setMediaBucketId(rawQuery.getString(rawQuery.getColumnIndex(MEDIA_BUCKET_ID)));
                        // The stored bucket name is replaced by the fixed label "Favorite".
                        customMedia.setMediaParent("Favorite");
                        customMedia.setMediaPath(rawQuery.getString(rawQuery.getColumnIndex(MEDIA_PATH)));
                        arrayList.add(customMedia);
                    } else {
                        // Deleting rows whose file has vanished means the next listing no longer
                        // has to check them.
                        removeFromFavorite(rawQuery.getInt(rawQuery.getColumnIndex(MEDIA_ID)));
                    }
                    rawQuery.moveToNext();
                }
            } else {
                rawQuery.close();
                // An empty table yields null rather than an empty list, so callers must test for
                // null before using the result.
                arrayList = null;
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }
}
