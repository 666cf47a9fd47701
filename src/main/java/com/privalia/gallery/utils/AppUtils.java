/*
 * Static helpers behind the gallery screens. fetchAllData must run first: it refills
 * Constants.CUSTOM_MEDIA_ARRAY_LIST from the media store, and fetchSection, fetchAlbum and
 * getAlbumDetail only read that list. Their results are therefore as fresh as its last fill. The
 * list methods clear and refill the shared static lists in place, so screens holding those lists
 * see the new content. The file helpers keep the media store in step with disk changes by deleting
 * rows for removed or renamed paths and asking the scanner to add new ones.
 */
package com.privalia.gallery.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.privalia.gallery.model.Album;
import com.privalia.gallery.model.CustomMedia;
import com.privalia.gallery.model.Section;
import com.photovideozone.gallery.photogallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Media store loading, the shared album and timeline lists, file operations and small view
 * helpers used by the screens.
 */
public class AppUtils {

    /**
     * Must match the authority of the app's FileProvider, or getUriForFile fails.
     */
    private static final String PROVIDER_AUTHORITY = "com.photovideozone.gallery.photogallery.provider";
    private static final String GALLERY_FOLDER = "Gallery";
    /**
     * Used as both the id and the name of the favourites album, which AlbumFragment recognises by
     * name.
     */
    private static final String FAVORITE_ALBUM = "Favorite";

    /**
     * Fills Constants.CUSTOM_MEDIA_ARRAY_LIST with every image (media type 1) and video (media
     * type 3) of the media store, newest first. mediaTakenTime holds the date text ("dd MMM yyyy")
     * by which timeline sections are grouped.
     */
    public static void fetchAllData(Context context) {
        // The list is cleared first, so a null cursor leaves it empty rather than stale.
        Constants.CUSTOM_MEDIA_ARRAY_LIST.clear();

        String[] projection = {MediaStore.Files.FileColumns._ID, DBHelper.MEDIA_PATH, DBHelper.MEDIA_BUCKET_ID,
                DBHelper.MEDIA_PARENT, DBHelper.MEDIA_TAKEN, DBHelper.MEDIA_TYPE};
        // Two placeholders are bound to the image and video type constants, so rows of any other
        // type are left out.
        String selection = DBHelper.MEDIA_TYPE + "=? OR " + DBHelper.MEDIA_TYPE + "=?";
        String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};

        // The query sorts by taken date, newest first. Rows that later get a fallback date keep
        // their query position.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projection, selection, selectionArgs, DBHelper.MEDIA_TAKEN + " DESC");
        if (cursor == null) {
            return;
        }
        // A single formatter serves the whole loop and stays local to this call, since
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        try {
            int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int pathColumn = cursor.getColumnIndex(DBHelper.MEDIA_PATH);
            int bucketIdColumn = cursor.getColumnIndex(DBHelper.MEDIA_BUCKET_ID);
            int parentColumn = cursor.getColumnIndex(DBHelper.MEDIA_PARENT);
            int takenColumn = cursor.getColumnIndex(DBHelper.MEDIA_TAKEN);
            int typeColumn = cursor.getColumnIndex(DBHelper.MEDIA_TYPE);
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathColumn);
                // Rows without a path are skipped because every later step needs the File.
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                String bucketId = cursor.getString(bucketIdColumn);
                String parent = cursor.getString(parentColumn);
                // Rows without a bucket get the values the media store would give their folder.
                if (bucketId == null) {
                    // All files of one folder get the same id, the string of their lower-cased
                    // parent path's hash, so folders whose paths differ only in case share an id.
                    bucketId = String.valueOf(file.getParent().toLowerCase().hashCode());
                }
                if (parent == null) {
                    parent = file.getParentFile().getName();
                }
                // A row without a taken date falls back to the file's last change.
                long taken = cursor.getLong(takenColumn);
                // File.lastModified returns 0 for a file that cannot be found, so such an item
                // keeps a time of 0.
                if (taken <= 0) {
                    taken = file.lastModified();
                }

                CustomMedia customMedia = new CustomMedia();
                customMedia.setMediaId(cursor.getInt(idColumn));
                customMedia.setMediaType(cursor.getInt(typeColumn));
                customMedia.setMediaPath(path);
                customMedia.setMediaBucketId(bucketId);
                customMedia.setMediaParent(parent);
                customMedia.setMediaTakenMilli(taken);
                // The text holds only the day and follows the device locale, so two items from the
                // same day share a section key.
                customMedia.setMediaTakenTime(dateFormat.format(new Date(taken)));
                Constants.CUSTOM_MEDIA_ARRAY_LIST.add(customMedia);
            }
        } finally {
            // The cursor is closed even when a row throws.
            cursor.close();
        }
    }

    /**
     * Fills Constants.SECTION_LIST with one section per date text of
     * Constants.CUSTOM_MEDIA_ARRAY_LIST, in list order: the first item of the date is the cover.
     */
    public static void fetchSection(Context context) {
        Constants.SECTION_LIST.clear();

        // Sections are keyed by date text in insertion order. With the list newest first, sections
        // come out newest first and each cover is the newest item of its day. Equal date texts
        // merge even when they are not adjacent: three items of one day followed by two of the
        // next give two sections with counts 3 and 2.
        LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
        for (CustomMedia customMedia : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
            Section section = sections.get(customMedia.getMediaTakenTime());
            if (section == null) {
                sections.put(customMedia.getMediaTakenTime(),
                        new Section(customMedia.getMediaPath(), customMedia.getMediaTakenTime(), 1));
            } else {
                section.setItemCount(section.getItemCount() + 1);
            }
        }
        Constants.SECTION_LIST.addAll(sections.values());
    }

    /**
     * Fills Constants.ALBUM_LIST_NEW with one album per bucket of Constants.CUSTOM_MEDIA_ARRAY_LIST,
     * in list order: the first item of the bucket is the cover. While favourites exist, a
     * "Favorite" album comes first.
     */
    public static void fetchAlbum(Context context) {
        Constants.ALBUM_LIST_NEW.clear();

        // Albums are keyed by bucket id in first-seen order. With the list newest first, albums
        // are ordered by their newest item, and that item is the cover.
        LinkedHashMap<String, Album> albums = new LinkedHashMap<>();
        for (CustomMedia customMedia : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
            Album album = albums.get(customMedia.getMediaBucketId());
            if (album == null) {
                albums.put(customMedia.getMediaBucketId(), new Album(customMedia.getMediaBucketId(),
                        customMedia.getMediaParent(), customMedia.getMediaPath(), customMedia.getMediaType(), 1));
            } else {
                album.setCount(album.getCount() + 1);
            }
        }
        Constants.ALBUM_LIST_NEW.addAll(albums.values());

        // Favourites come from the app's own database rather than the media store; the helper is
        // closed even when the query throws.
        DBHelper dbHelper = new DBHelper(context);
        try {
            ArrayList<CustomMedia> favorites = dbHelper.getFavoriteFile();
            // The favourites album goes in at index 0 only when at least one favourite exists,
            // which shifts every other album's position by one. Its count is the number of
            // favourites and its cover is the first one returned.
            if (favorites != null && favorites.size() > 0) {
                CustomMedia cover = favorites.get(0);
                Constants.ALBUM_LIST_NEW.add(0, new Album(FAVORITE_ALBUM, FAVORITE_ALBUM, cover.getMediaPath(),
                        cover.getMediaType(), favorites.size()));
            }
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Sorts Constants.IMAGE_LIST by taken time ("sortType" Time, the only type the settings hold),
     * newest first unless "sortOrder" is Ascending.
     */
    public static void sortImageList(Context context) {
        // Any stored value other than exactly "Ascending", including none, sorts newest first.
        final boolean ascending = "Ascending".equals(SharedPref.getSharedPrefData(context, SharedPref.sortOrder));
        Collections.sort(Constants.IMAGE_LIST, new Comparator<CustomMedia>() {
            @Override
            public int compare(CustomMedia first, CustomMedia second) {
                // Long.compare returns only -1, 0 or 1, so negating it reverses the order without
                // overflow.
                int result = Long.compare(first.getMediaTakenMilli(), second.getMediaTakenMilli());
                return ascending ? result : -result;
            }
        });
    }

    /**
     * The app's own folder, Pictures/Gallery on the external storage, created when missing.
     */
    public static File createGalleryDirectory() {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), GALLERY_FOLDER);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * The current time as yyyyMMdd_HHmmss, for file names.
     */
    public static String getTimeNow() {
        // Locale.US keeps the digits ASCII whatever the device language, so generated names look
        // the same on every device.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * A byte count as text, e.g. "100 B", "512 KB", "1.2 MB".
     */
    public static String getFileSize(long size) {
        // Zero and negative sizes both print as 0 B.
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The group is the largest power of 1024 not above the size. For 1536 bytes,
        // log10(1536)/log10(1024) is about 1.06, so the group is 1 and 1536/1024 = 1.5 prints "1.5
        // KB"; 1023 bytes gives group 0.
        int group = (int) (Math.log10(size) / Math.log10(1024));
        // Sizes of 1024 TB or more stay in TB instead of indexing past the array.
        if (group >= units.length) {
            group = units.length - 1;
        }
        // The pattern keeps at most one decimal and groups thousands with the default locale's
        // separators, so 1023 bytes reads "1,023 B" in an English locale.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * Density-independent pixels to pixels of this device.
     */
    public static float DPtoPX(Context context, float dp) {
        // On a screen with density 2.0, for example, 8dp becomes 16.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Screen position (x, y) for a popup of popupView at the anchor: aligned with the anchor's left
     * edge and kept inside the screen width, below the anchor when it fits there, otherwise above.
     */
    public static int[] getViewCoordinates(View anchor, View popupView) {
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // The popup view has not been laid out yet, so it is measured with unspecified specs to
        // get its natural size.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight = popupView.getMeasuredHeight();
        DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();

        // x is clamped into the screen. With a 1080-pixel width and a 400-pixel popup, an anchor
        // at x 900 gives min(900, 680) = 680.
        int x = Math.max(0, Math.min(anchorLocation[0], metrics.widthPixels - popupWidth));
        // The popup first goes just below the anchor. With the anchor top at 1800, height 100 and
        // a 300-pixel popup on a 1920-pixel screen, y is 1900; since 1900 + 300 > 1920, it moves
        // above to 1800 - 300 = 1500, and never above 0.
        int y = anchorLocation[1] + anchor.getHeight();
        if (y + popupHeight > metrics.heightPixels) {
            y = Math.max(0, anchorLocation[1] - popupHeight);
        }
        return new int[]{x, y};
    }

    /**
     * Deletes the file and its media store row. True only when the file is gone afterwards.
     */
    public static boolean deleteFile(Context context, CustomMedia customMedia) {
        File file = new File(customMedia.getMediaPath());
        // A missing file is not an error; its media store row is still removed.
        if (file.exists()) {
            file.delete();
        }
        try {
            // Rows are matched by absolute path. A provider failure is only logged and does not
            // change the result, which depends on the file alone.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    DBHelper.MEDIA_PATH + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !file.exists();
    }

    /**
     * Copies the bytes of one file to another path. False when it fails or when both paths name
     * the same file (copying a file onto itself would empty it).
     */
    public static boolean copyFileToOther(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        InputStream in = null;
        OutputStream out = null;
        try {
            // Canonical paths resolve dots and symbolic links, so two spellings of one file are
            // caught; a missing source or a directory fails as well.
            if (!source.isFile() || source.getCanonicalPath().equals(target.getCanonicalPath())) {
                return false;
            }
            in = new FileInputStream(source);
            // An existing target is overwritten from the start, not appended to.
            out = new FileOutputStream(target);
            // The copy runs in 8 KB chunks; read returns -1 at end of file.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on every path, including the early false return, where both
            // are still null.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renames the item's file to newName (a file name with its extension) in the same folder and
     * moves its media store row to the new path. Returns the new path, or null when a file of that
     * name exists or the rename fails. The caller stores the new path in the item.
     */
    public static String renameFile(Context context, CustomMedia customMedia, String newName) {
        File oldFile = new File(customMedia.getMediaPath());
        File newFile = new File(oldFile.getParentFile(), newName);
        // An existing target is refused before renaming. renameTo returning false, for example
        // across storage volumes, also gives null with nothing changed.
        if (newFile.exists() || !oldFile.renameTo(newFile)) {
            return null;
        }
        try {
            // The old row is removed by path and the scanner then adds a row for the new path. The
            // scan runs asynchronously, so the media store can lag briefly behind the return.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    DBHelper.MEDIA_PATH + "=?", new String[]{oldFile.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshMediaStore(context, newFile);
        return newFile.getAbsolutePath();
    }

    /**
     * Asks the media scanner to (re)read the file.
     */
    public static void refreshMediaStore(Context context, File file) {
        // No MIME types and no callback are given, so the scanner infers the type and the call
        // returns before the scan is done.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Offers the files to other apps through the "Share via" chooser.
     */
    public static void shareMultipleFile(Context context, ArrayList<Uri> uriList) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        // The wildcard type lets images and videos go out together in one share.
        intent.setType("*/*");
        // This flag gives receivers read access to the content URIs in the list.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "Share via");
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Opens the video in a player app; a toast says so when no app plays it.
     */
    public static void videoIntent(Activity activity, String path) {
        try {
            // getUriForFile throws for a path outside the provider's configured folders, and that
            // case lands in the general catch, which only logs.
            Uri uri = FileProvider.getUriForFile(activity, PROVIDER_AUTHORITY, new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app found to play this video", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the album's details in the image detail dialog: the name, the date of its newest item,
     * the total size with the item count, and the folder. The width and height rows are hidden.
     */
    public static void getAlbumDetail(Activity activity, Album album) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_image_detail);

        try {
            long totalSize = 0;
            long newest = 0;
            // Size and newest date come from the shared media list, so they reflect the last
            // fetchAllData. File.length is 0 for a file that no longer exists.
            for (CustomMedia customMedia : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                if (album.getMediaBucketId().equals(customMedia.getMediaBucketId())) {
                    totalSize += new File(customMedia.getMediaPath()).length();
                    newest = Math.max(newest, customMedia.getMediaTakenMilli());
                }
            }
            // English month names and a 12-hour clock are used whatever the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);

            ((TextView) dialog.findViewById(R.id.txtTitle)).setText(new File(album.getMediaBucketName()).getName());
            ((TextView) dialog.findViewById(R.id.txtTime)).setText(newest > 0 ? dateFormat.format(new Date(newest)) : "");
            ((TextView) dialog.findViewById(R.id.txtSize)).setText(getFileSize(totalSize) + " (" + album.getCount()
                    + (album.getCount() == 1 ? " item)" : " items)"));
            ((TextView) dialog.findViewById(R.id.txtPath)).setText(new File(album.getMediaPath()).getParent());
            // Album details have no width or height, so those rows of the shared layout are
            // hidden.
            dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
            dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
        } catch (Exception e) {
            // A failure while filling the rows is only logged, and the dialog still opens with
            // whatever was set.
            e.printStackTrace();
        }
        // The close button is wired outside the try, so the dialog can be closed even when filling
        // it failed.
        dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });
        dialog.show();
    }
}
