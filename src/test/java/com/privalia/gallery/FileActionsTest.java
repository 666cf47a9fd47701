/*
 * Drives the gallery's file actions through its real screens under Robolectric, then checks the
 * results on emulated external storage, in the favorites database and in the shared Constants
 * lists. The actions are delete, favorite, copy, move, share, rename and detail. Each test starts
 * from the media seeded in setUp, then opens a tab, an album or the viewer through the helpers at
 * the bottom. It checks grid items and clicks a button, then works the latest popup or dialog.
 * Background work is waited out with await, StartApp.finishTasks or by idling the main looper
 * before asserting. The helpers read Constants.ALBUM_LIST_NEW and IMAGE_LIST, so they only give
 * sensible positions after the screen that fills those lists has loaded.
 */
package com.privalia.gallery;

import static com.privalia.gallery.StartApp.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.photovideozone.gallery.photogallery.R;
import com.privalia.gallery.activity.AlbumItemActivity;
import com.privalia.gallery.activity.MainActivity;
import com.privalia.gallery.activity.ShowImageActivity;
import com.privalia.gallery.fragment.AlbumFragment;
import com.privalia.gallery.fragment.ImageFragment;
import com.privalia.gallery.fragment.VideoFragment;
import com.privalia.gallery.model.CustomMedia;
import com.privalia.gallery.utils.AppUtils;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    /**
     * A helper of the test's own on the application context, used to seed favorites and read them
     * back without going through any screen.
     */
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        // Media is seeded before anything is launched, so every test sees the same files and the
        // same list order.
        StartApp.seedMedia();
        StartApp.prepareDevice(true);
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gridDeleteAsksThenRemovesFilesAndFavorites() throws Exception {
        ImageFragment images = images();
        // On the images tab the list is newest first, so index 2 is IMG_0001.jpg and index 1 is
        // IMG_0002.jpg, both in DCIM/Camera.
        CustomMedia oldest = Constants.IMAGE_LIST.get(2);
        db.addToFavorite(oldest);
        images.gvImage.setItemChecked(1, true);
        images.gvImage.setItemChecked(2, true);
        // The tab's action mode titles itself "checked / total": 2 checked out of the 3 pictures.
        assertEquals("2 / 3", images.mActionMode.getTitle().toString());

        click(images.getView(), R.id.llDelete);
        assertEquals("Are you sure to delete 2 files?", text(R.id.txtWarning));
        click(dialog(), R.id.txtDialogConfirm);
        assertListKeptWhileTheTaskWorks(images.gvImage);
        toast("Delete successful");

        // Deleting positions 1 and 2 removes both Camera files, so the folder is empty while the
        // screenshot at position 0 stays.
        assertEquals(0, ext("DCIM/Camera").list().length);
        assertTrue(ext("Pictures/Screenshots/SHOT_0001.png").exists());
        // The favorite row goes with the file, not just the file itself.
        assertFalse(db.getFavoriteData(oldest.getMediaId()));
        // 3 pictures minus the 2 deleted leaves 1 cell.
        assertEquals(1, images.gvImage.getCount());
    }

    @Test
    public void gridFavoriteThenUnfavoriteInFavoriteAlbum() throws Exception {
        ImageFragment images = images();
        images.gvImage.setItemChecked(0, true);
        // The select item checks every cell, taking the title from 1 / 3 to 3 / 3.
        images.mActionMode.getMenu().performIdentifierAction(R.id.menu_select, 0);
        assertEquals("3 / 3", images.mActionMode.getTitle().toString());
        click(images.getView(), R.id.llFavorite);
        toast("Added to favorite");
        assertEquals(3, db.getFavoriteFile().size());

        AlbumItemActivity favorites = album((MainActivity) images.getActivity(), "Favorite");
        // Read after the Favorite album has loaded, because opening it refills
        // Constants.IMAGE_LIST with that album's items, so index 0 is the cell checked next.
        String first = Constants.IMAGE_LIST.get(0).getMediaPath();
        favorites.gvAlbumItem.setItemChecked(0, true);
        // The album screen titles its action mode "n Selected", not the tab's "n / total" form.
        assertEquals("1 Selected", favorites.mActionMode.getTitle().toString());
        click(favorites, R.id.llUnFavorite);
        assertListKeptWhileTheTaskWorks(favorites.gvAlbumItem);
        toast("Remove from favorite");
        ArrayList<CustomMedia> left = db.getFavoriteFile();
        assertEquals(2, left.size());
        // Of the 3 favorites, only the unchecked 2 remain, and the removed path is not among them.
        assertTrue(left.stream().noneMatch(media -> media.getMediaPath().equals(first)));
    }

    @Test
    public void gridCopyToAlbum() throws Exception {
        AlbumItemActivity camera = album(main(), "Camera");
        // Camera items are newest first, so position 0 is IMG_0002.jpg.
        camera.gvAlbumItem.setItemChecked(0, true);
        click(camera, R.id.llMore);
        click(popup(), R.id.popupCopyTo);
        assertEquals("Copy To", text(R.id.txtTitleBottomSheet));
        // The album position doubles as the item id passed to performItemClick.
        int screenshots = albumIndex("Screenshots");
        ((ListView) dialog().findViewById(R.id.listViewFolder)).performItemClick(null, screenshots, screenshots);
        toast("Copy successful");

        // A copy leaves the source in place and writes identical bytes under the target album's
        // folder.
        assertArrayEquals(bytes("DCIM/Camera/IMG_0002.jpg"), bytes("Pictures/Screenshots/IMG_0002.jpg"));
        // Only the checked item is copied, not the whole album.
        assertFalse(ext("Pictures/Screenshots/IMG_0001.jpg").exists());

        // Moving into the album the item is in keeps the file and says the move failed.
        byte[] before = bytes("DCIM/Camera/IMG_0002.jpg");
        camera.gvAlbumItem.setItemChecked(0, true);
        click(camera, R.id.llMore);
        click(popup(), R.id.popupMoveTo);
        int same = albumIndex("Camera");
        ((ListView) dialog().findViewById(R.id.listViewFolder)).performItemClick(null, same, same);
        toast("Move failed");
        assertArrayEquals(before, bytes("DCIM/Camera/IMG_0002.jpg"));
        // The failed move leaves both Camera items in the grid.
        assertEquals(2, camera.gvAlbumItem.getCount());
    }

    @Test
    public void gridMoveToNewAlbumNeedsAName() throws Exception {
        ImageFragment images = images();
        // Position 0 on the images tab is SHOT_0001.png.
        images.gvImage.setItemChecked(0, true);
        click(images.getView(), R.id.llMore);
        click(popup(), R.id.popupMoveTo);
        assertEquals("Move To", text(R.id.txtTitleBottomSheet));
        click(dialog(), R.id.txtDialogCreateNew);
        Dialog create = dialog();
        EditText name = create.findViewById(R.id.txtNewAlbum);
        click(create, R.id.txtDialogConfirm);
        // An empty name is refused on the field itself, and the create dialog stays open.
        assertEquals("Album name can not be empty!", name.getError().toString());
        assertTrue(create.isShowing());

        name.setText("Trip");
        click(create, R.id.txtDialogConfirm);
        toast("Move successful");
        // New albums are created under AppUtils.createGalleryDirectory(), and the moved file keeps
        // its name.
        assertTrue(new File(AppUtils.createGalleryDirectory(), "Trip/SHOT_0001.png").exists());
        assertFalse(ext("Pictures/Screenshots/SHOT_0001.png").exists());
        // The moved file leaves the source folder, so the grid drops from 3 to 2.
        assertEquals(2, images.gvImage.getCount());
        assertTrue(Constants.IsChanged);
    }

    @Test
    public void videoGridDeleteAndMoveLeaveTheGrid() throws Exception {
        // A second video of 512 zero bytes is written before launch, so the Videos tab starts with
        // 2 cells.
        Files.write(ext("Movies/VID_0002.mp4").toPath(), new byte[512]);
        VideoFragment videos = tab(main(), R.id.txtTabVideo);
        await(() -> videos.gvVideo.getAdapter() != null);
        assertEquals(2, videos.gvVideo.getCount());
        videos.gvVideo.setItemChecked(0, true);
        click(videos.getView(), R.id.llDelete);
        click(dialog(), R.id.txtDialogConfirm);
        assertListKeptWhileTheTaskWorks(videos.gvVideo);
        toast("Delete successful");
        // 2 videos minus the deleted one leaves 1.
        assertEquals(1, videos.gvVideo.getCount());

        videos.gvVideo.setItemChecked(0, true);
        click(videos.getView(), R.id.llMore);
        click(popup(), R.id.popupMoveTo);
        int screenshots = albumIndex("Screenshots");
        ((ListView) dialog().findViewById(R.id.listViewFolder)).performItemClick(null, screenshots, screenshots);
        toast("Move successful");
        // Moving the last video to a picture album takes it off the Videos grid, leaving 0.
        assertEquals(0, videos.gvVideo.getCount());
    }

    @Test
    public void timelineMoveLeavesTheSectionForGood() throws Exception {
        MainActivity main = main();
        GridView sections = main.findViewById(R.id.gvTimeLineAlbum);
        await(() -> sections.getOnItemClickListener() != null);
        String day = Constants.SECTION_LIST.get(1).getTimestamp();
        sections.performItemClick(null, 1, 1);
        GridView items = main.findViewById(R.id.gvTimeLineItem);
        // Waits until the items grid has 2 cells and IMAGE_LIST holds the opened day's items, not
        // those of a section shown earlier.
        await(() -> items.getCount() == 2 && day.equals(Constants.IMAGE_LIST.get(1).getMediaTakenTime()));
        String moved = Constants.IMAGE_LIST.get(0).getMediaPath();
        items.setItemChecked(0, true);
        click(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView(), R.id.llMore);
        click(popup(), R.id.popupMoveTo);
        int screenshots = albumIndex("Screenshots");
        ((ListView) dialog().findViewById(R.id.listViewFolder)).performItemClick(null, screenshots, screenshots);
        toast("Move successful");

        // Back closes the section, and the second click reopens it, so the grid is rebuilt from
        // reloaded data.
        main.onBackPressed();
        sections.performItemClick(null, 1, 1);
        StartApp.finishTasks();
        shadowOf(Looper.getMainLooper()).idle();
        // After the reload has finished, the section shows 1 item and the moved path is no longer
        // first, so stale data did not bring it back.
        assertEquals(1, items.getCount());
        assertNotEquals(moved, Constants.IMAGE_LIST.get(0).getMediaPath());
    }

    @Test
    public void gridShareHandsOneChooserProviderUris() throws Exception {
        ImageFragment images = images();
        images.gvImage.setItemChecked(0, true);
        images.gvImage.setItemChecked(1, true);
        click(images.getView(), R.id.llMore);
        click(popup(), R.id.popupShare);
        // await polls until the shadow reports a started activity and returns that intent.
        Intent chooser = await(() -> shadowOf(images.getActivity()).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Shared files are passed as content URIs of the app's file provider, with the path below
        // external storage appended.
        String provider = "content://com.photovideozone.gallery.photogallery.provider/external_files/";
        // The URIs follow grid positions 0 and 1: the screenshot, then IMG_0002.jpg.
        assertEquals(Arrays.asList(Uri.parse(provider + "Pictures/Screenshots/SHOT_0001.png"),
                Uri.parse(provider + "DCIM/Camera/IMG_0002.jpg")), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void albumPopupDetailAndDelete() throws Exception {
        AlbumFragment albums = albums(main());
        int camera = albumIndex("Camera");
        // Relies on albums() having waited for child views, since getChildAt returns null for
        // positions not yet laid out.
        click(albums.gvAlbum.getChildAt(camera), R.id.imgMore);
        popupItem("Detail").performClick();
        // The size shown is the sum of both Camera files, formatted by the same
        // AppUtils.getFileSize the screen is expected to use.
        long size = ext("DCIM/Camera/IMG_0001.jpg").length() + ext("DCIM/Camera/IMG_0002.jpg").length();
        // The album's date is the same one the viewer shows for IMG_0002.jpg: one minute past
        // StartApp.DAY1.
        assertEquals("Details\nName\nCamera\nDate\n" + date(StartApp.DAY1 + 60000) + "\nSize\n" + AppUtils.getFileSize(size)
                + " (2 items)\nPath\n" + ext("DCIM/Camera") + "\nClose", shown());

        click(albums.gvAlbum.getChildAt(camera), R.id.imgMore);
        popupItem("Delete").performClick();
        assertEquals("Are you sure to delete 2 files?", text(R.id.txtWarning));
        click(dialog(), R.id.txtDialogConfirm);
        toast("Delete successful");
        assertEquals(0, ext("DCIM/Camera").list().length);
        // Deleting every Camera file drops that album, leaving 2 of the 3.
        assertEquals(2, albums.gvAlbum.getCount());
    }

    @Test
    public void viewerFavoriteSetAsDetail() throws Exception {
        // Position 1 on the images tab opens IMG_0002.jpg.
        ShowImageActivity viewer = viewer(1);
        CustomMedia item = Constants.IMAGE_LIST.get(1);
        File file = new File(item.getMediaPath());
        click(viewer, R.id.llMore);
        click(popup(), R.id.popupFavorite);
        assertTrue(db.getFavoriteData(item.getMediaId()));

        click(viewer, R.id.llMore);
        click(popup(), R.id.popupSetAs);
        // The Set As intent is wrapped in a chooser, so the real request is read from its
        // EXTRA_INTENT.
        Intent setAs = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.parse("content://com.photovideozone.gallery.photogallery.provider/external_files/DCIM/Camera/IMG_0002.jpg"),
                setAs.getData());
        // The receiving app must be granted read access to the content URI.
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        click(viewer, R.id.llMore);
        click(popup(), R.id.popupDetail);
        assertEquals("Details\nName\nIMG_0002.jpg\nDate\n" + date(StartApp.DAY1 + 60000) + "\nSize\n"
                + AppUtils.getFileSize(file.length()) + "\nPath\n" + file + "\nWidth\n64\nHeight\n48\nClose", shown());
    }

    @Test
    public void viewerRenameRejectsEmptyAndTakenNames() throws Exception {
        ShowImageActivity viewer = viewer(1);
        click(viewer, R.id.llMore);
        click(popup(), R.id.popupRename);
        Dialog rename = dialog();
        EditText name = rename.findViewById(R.id.txtRename);
        // The field is prefilled with the name without its extension.
        assertEquals("IMG_0002", name.getText().toString());

        name.setText("");
        click(rename, R.id.txtDialogConfirm);
        assertEquals("Image name can not be empty!", name.getError().toString());
        name.setText("IMG_0001");
        click(rename, R.id.txtDialogConfirm);
        // A name already taken in the folder is refused with a toast, and the file is left as it
        // was.
        assertEquals("Try different name", ShadowToast.getTextOfLatestToast());
        assertTrue(ext("DCIM/Camera/IMG_0002.jpg").exists());

        name.setText("Beach");
        click(rename, R.id.txtDialogConfirm);
        assertFalse(ext("DCIM/Camera/IMG_0002.jpg").exists());
        // The rename keeps the .jpg extension and updates the shared list entry in place.
        assertEquals(ext("DCIM/Camera/Beach.jpg").getPath(), Constants.IMAGE_LIST.get(1).getMediaPath());
        assertTrue(ext("DCIM/Camera/Beach.jpg").exists());
        assertEquals("Beach.jpg", viewer.txtImageName.getText().toString());
        // The viewer's title and its current file both follow the rename.
        assertEquals(ext("DCIM/Camera/Beach.jpg"), viewer.file);
    }

    @Test
    public void viewerDeleteClosesAfterTheLast() throws Exception {
        ShowImageActivity viewer = viewer(0);
        // Three pictures are deleted one by one, so left is the list size after each delete: 2, 1,
        // then 0.
        for (int left = 2; left >= 0; left--) {
            String path = Constants.IMAGE_LIST.get(viewer.viewPager.getCurrentItem()).getMediaPath();
            click(viewer, R.id.llDelete);
            click(dialog(), R.id.txtDialogConfirm);
            assertFalse(new File(path).exists());
            assertEquals(left, Constants.IMAGE_LIST.size());
            // The viewer only finishes once the last picture is gone.
            assertEquals(left == 0, viewer.isFinishing());
            if (left > 0) {
                // The page now shown is what share, rename and the title name.
                String shown = Constants.IMAGE_LIST.get(viewer.viewPager.getCurrentItem()).getMediaPath();
                assertEquals(shown, viewer.file.getPath());
                assertEquals(new File(shown).getName(), viewer.txtImageName.getText().toString());
            }
        }
    }

    @Test
    public void deleteAndCopyReportOnlyWhatHappened() throws Exception {
        // A directory named like a picture, with content inside, stands in for a file that cannot
        // be removed.
        File folder = ext("DCIM/Camera/KEEP.jpg");
        assertTrue(new File(folder, "inner.jpg").mkdirs());
        CustomMedia stuck = new CustomMedia();
        stuck.setMediaPath(folder.getAbsolutePath());
        // deleteFile reports false for it instead of claiming success.
        assertFalse(AppUtils.deleteFile(RuntimeEnvironment.getApplication(), stuck));
        assertTrue(folder.exists());

        byte[] before = bytes("DCIM/Camera/IMG_0001.jpg");
        // Copying a file onto itself through a path with "./" in it reports false and leaves the
        // bytes unchanged.
        assertFalse(AppUtils.copyFileToOther(ext("DCIM/Camera/IMG_0001.jpg").getPath(), ext("DCIM/Camera/./IMG_0001.jpg").getPath()));
        assertArrayEquals(before, bytes("DCIM/Camera/IMG_0001.jpg"));
    }

    /** The grid's list changes only when the task is back on the main thread, not while it works. */
    private static void assertListKeptWhileTheTaskWorks(GridView grid) throws Exception {
        StartApp.finishTasks();
        // GridView.getCount returns the count the grid last cached, while the adapter's count
        // reflects its current list. The two only disagree if the list changed without the grid
        // being told.
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
    }

    private static MainActivity main() throws Exception {
        MainActivity main = StartApp.launch();
        // Waits for the timeline sections, the first screen MainActivity fills.
        await(() -> ((AdapterView<?>) main.findViewById(R.id.gvTimeLineAlbum)).getCount() > 0);
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T> T tab(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Assumes the tab click swaps fragments synchronously.
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    private static ImageFragment images() throws Exception {
        ImageFragment images = tab(main(), R.id.txtTabImage);
        // The grid's adapter is only set once the tab's media has loaded.
        await(() -> images.gvImage.getAdapter() != null);
        return images;
    }

    private static AlbumFragment albums(MainActivity main) throws Exception {
        AlbumFragment albums = tab(main, R.id.txtTabAlbum);
        // Waits for laid-out children rather than an adapter, because callers use getChildAt.
        await(() -> albums.gvAlbum.getChildCount() > 0);
        return albums;
    }

    private static AlbumItemActivity album(MainActivity main, String name) throws Exception {
        AlbumFragment albums = albums(main);
        int position = albumIndex(name);
        albums.gvAlbum.performItemClick(albums.gvAlbum.getChildAt(position), position, position);
        // Robolectric only records the started intent, so the album activity is built from it by
        // hand.
        AlbumItemActivity album = Robolectric.buildActivity(AlbumItemActivity.class,
                shadowOf(albums.getActivity()).getNextStartedActivity()).setup().get();
        await(() -> album.gvAlbumItem.getAdapter() != null);
        return album;
    }

    private static ShowImageActivity viewer(int position) throws Exception {
        ImageFragment images = images();
        images.gvImage.performItemClick(null, position, position);
        // Built from the recorded intent in the same way as album().
        return Robolectric.buildActivity(ShowImageActivity.class,
                shadowOf(images.getActivity()).getNextStartedActivity()).setup().get();
    }

    /**
     * Looks a bucket name up in the list the Albums tab last loaded.
     */
    private static int albumIndex(String name) {
        for (int i = 0; i < Constants.ALBUM_LIST_NEW.size(); i++) {
            if (Constants.ALBUM_LIST_NEW.get(i).getMediaBucketName().equals(name)) {
                return i;
            }
        }
        // An unknown name yields -1, which callers pass on as a position.
        return -1;
    }

    private static View popup() {
        // Takes the content of the most recently shown popup window, so it must be called right
        // after the click that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View popupItem(String title) {
        ArrayList<View> found = new ArrayList<>();
        popup().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException if no view in the popup has that text.
        return found.get(0);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Accepts a Dialog, an Activity or a View as the root to search.
     */
    private static void click(Object root, int id) {
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(id)
                : root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        // Throws NullPointerException if the id is not under the given root.
        view.performClick();
    }

    private static String shown() {
        // StartApp.screenText turns the latest dialog's views into one string, with lines
        // separated by newlines as the expected strings show.
        return StartApp.screenText(dialog().getWindow().getDecorView());
    }

    private static String date(long millis) {
        // An English locale keeps month names and AM/PM matching the expected text.
        return new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date(millis));
    }

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static void toast(String text) throws Exception {
        // Polls until the latest toast has this exact text; older toasts are not searched.
        assertTrue(await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(ext(path).toPath());
    }

    private static File ext(String path) {
        // Paths are relative to emulated external storage, where seedMedia writes.
        return new File(Environment.getExternalStorageDirectory(), path);
    }
}
