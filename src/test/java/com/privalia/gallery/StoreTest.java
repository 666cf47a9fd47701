/*
 * Exercises two of the app's SQLite helpers directly, without any activity, on Robolectric's
 * application context. DBHelper's favourites are written from CustomMedia objects backed by real
 * files, because reading favourites drops entries whose file is gone. sqlite_db is checked through
 * insert, show and delete, reading columns both by name and by index.
 */
package com.privalia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.privalia.gallery.model.CustomMedia;
import com.privalia.gallery.utils.DBHelper;
import com.privalia.gallery.utils.sqlite_db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** J13: the favourites store and the ad-settings store. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Writes a real PNG first, because the favourites read keeps only entries whose file exists.
     * The returned media carries the file's absolute path.
     */
    private static CustomMedia media(int id, File file) throws Exception {
        StartApp.picture(file, "png", 0xFF000000, StartApp.DAY1);
        CustomMedia media = new CustomMedia();
        media.setMediaId(id);
        media.setMediaType(1);
        media.setMediaBucketId("b");
        media.setMediaParent("Camera");
        media.setMediaPath(file.getAbsolutePath());
        return media;
    }

    @Test
    public void favoritesAreListedNewestFirstOnceAndMissingFilesArePruned() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // An empty store gives null, not an empty list; the last assertion relies on the same
        // rule.
        assertNull(db.getFavoriteFile());
        CustomMedia first = media(7, new File(dir, "a.png"));
        CustomMedia second = media(9, new File(dir, "b.png"));
        db.addToFavorite(first);
        db.addToFavorite(second);
        // Adding id 7 a second time leaves one entry for it and does not move it ahead: the list
        // has 2 items with id 9 first.
        db.addToFavorite(first);

        ArrayList<CustomMedia> favorites = db.getFavoriteFile();
        assertEquals(2, favorites.size());
        assertEquals(9, favorites.get(0).getMediaId());
        // Favourites come back with "Favorite" as their parent, not the "Camera" they were saved
        // with.
        assertEquals("Favorite", favorites.get(0).getMediaParent());
        assertTrue(db.getFavoriteData(7));

        // After the file is deleted the next read lists only id 9, and getFavoriteData(7) turns
        // false, so the entry left the store, not just the returned list.
        new File(first.getMediaPath()).delete();
        assertEquals(1, db.getFavoriteFile().size());
        assertFalse(db.getFavoriteData(7));
        db.removeFromFavorite(9);
        assertNull(db.getFavoriteFile());
        db.close();
    }

    @Test
    public void adSettingsAreInsertedShownAndDeleted() {
        sqlite_db db = new sqlite_db(RuntimeEnvironment.getApplication());
        // Eight values in column order. "e" lands in the column named fb_banner and "h" in the
        // eighth column, index 7.
        db.insert("a", "b", "c", "d", "e", "f", "g", "h");
        Cursor cursor = db.show();
        assertTrue(cursor.moveToFirst());
        assertEquals("e", cursor.getString(cursor.getColumnIndex("fb_banner")));
        assertEquals("h", cursor.getString(7));
        cursor.close();
        // delete() empties the table; show() still returns a cursor, with 0 rows.
        db.delete();
        Cursor empty = db.show();
        assertEquals(0, empty.getCount());
        empty.close();
    }
}
