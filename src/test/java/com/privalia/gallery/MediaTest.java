/*
 * Checks what the app reads from the seeded media and how it shows it: the timeline and its day
 * sections, the Albums, Images and Videos tabs, and a single album's screen. Each test seeds the
 * media, prepares the device and launches MainActivity before it runs. Tests then read the
 * Constants lists the screens fill, to check order and content next to the visible cells. Where
 * work runs in the background, await polls until the expected state appears.
 */
package com.privalia.gallery;

import static com.privalia.gallery.StartApp.await;
import static com.privalia.gallery.StartApp.launch;
import static com.privalia.gallery.StartApp.prepareDevice;
import static com.privalia.gallery.StartApp.seedMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.facebook.ads.AdView;
import com.photovideozone.gallery.photogallery.R;
import com.privalia.gallery.activity.AlbumItemActivity;
import com.privalia.gallery.activity.MainActivity;
import com.privalia.gallery.activity.ShowImageActivity;
import com.privalia.gallery.fragment.TimeLineFragmentNew;
import com.privalia.gallery.model.CustomMedia;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.DBHelper;
import com.privalia.gallery.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** J3 to J7: the media read from the device, shown by the timeline, the tabs and an album. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * A fresh activity is launched per test by start().
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        seedMedia();
        prepareDevice(true);
        main = launch();
    }

    private static String name(CustomMedia media) {
        // Only the file name, so assertions do not depend on where external storage lives.
        return new File(media.getMediaPath()).getName();
    }

    private GridView openSection(int position) throws Exception {
        GridView sections = main.findViewById(R.id.gvTimeLineAlbum);
        // Sections become clickable only once their listener is set after loading.
        await(() -> sections.getOnItemClickListener() != null);
        sections.performItemClick(null, position, position);
        GridView items = main.findViewById(R.id.gvTimeLineItem);
        String date = Constants.SECTION_LIST.get(position).getTimestamp();
        // Waits until the grid has 2 cells and IMAGE_LIST holds the opened day's items. It only
        // suits sections with exactly 2 items.
        await(() -> items.getCount() == 2 && date.equals(Constants.IMAGE_LIST.get(1).getMediaTakenTime()));
        return items;
    }

    @Test
    public void timelineSectionOpensWithItsDateAndBackClosesIt() throws Exception {
        GridView items = openSection(1);
        TextView title = main.findViewById(R.id.txtToolbarTitle);
        assertEquals("01 Mar 2026", title.getText().toString());
        assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("IMG_0002.jpg", name(Constants.IMAGE_LIST.get(0)));

        items.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is told the tapped position within the section's list.
        assertEquals(1, viewer.getIntExtra(Constants.INT_position, -1));

        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.llAlbum).getVisibility());
        assertEquals("Timeline", title.getText().toString());
        // Closing the section leaves its item count unchanged.
        assertEquals(2, Constants.SECTION_LIST.get(1).getItemCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // With no section open, back finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void timelineSectionShowsEveryThumbnailAndTheBadgeOnVideosOnly() throws Exception {
        GridView items = openSection(1);
        // Both items of section 1 are pictures, so each shows a thumbnail and no video badge.
        assertThumbnails(items, 0, 1);
        items.setItemChecked(0, true);
        TimeLineFragmentNew timeline = (TimeLineFragmentNew) main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        assertNotNull(await(() -> timeline.mActionMode));
        assertTrue(await(() -> timeline.llOperation.getVisibility() == View.VISIBLE));
        // Entering selection mode must not drop the thumbnails or add badges.
        assertThumbnails(items, 0, 1);

        main.onBackPressed();
        main.onBackPressed();
        GridView day2 = openSection(0);
        // Cells are built fresh from the adapter, so the check does not depend on what has been
        // laid out.
        View video = day2.getAdapter().getView(0, null, day2);
        View picture = day2.getAdapter().getView(1, null, day2);
        assertEquals("SHOT_0001.png", name(Constants.IMAGE_LIST.get(1)));
        assertEquals(View.GONE, picture.findViewById(R.id.imgVideo).getVisibility());
        // The badge appears only on the video cell.
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgVideo).getVisibility());
    }

    private static void assertThumbnails(GridView grid, int... positions) throws Exception {
        for (int position : positions) {
            View cell = grid.getAdapter().getView(position, null, grid);
            ImageView image = cell.findViewById(R.id.imgView);
            // await returns the drawable once loading sets it, and null if it never does.
            assertNotNull("thumbnail " + position, await(image::getDrawable));
            assertEquals(View.GONE, cell.findViewById(R.id.imgVideo).getVisibility());
        }
    }

    private GridView albums() throws Exception {
        GridView albums = main.findViewById(R.id.gvAlbum);
        await(() -> albums.getAdapter() != null);
        return albums;
    }

    private String row(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        // Joins the name and count labels, and appends " video" when the cell shows the video
        // badge.
        return ((TextView) row.findViewById(R.id.txtAlbum)).getText() + " "
                + ((TextView) row.findViewById(R.id.txtCount)).getText()
                + (row.findViewById(R.id.imgVideo).getVisibility() == View.VISIBLE ? " video" : "");
    }

    @Test
    public void albumsTabListsFoldersAndTheFavoriteAlbumWhileFavoritesExist() throws Exception {
        main.findViewById(R.id.txtTabAlbum).performClick();
        GridView albums = albums();
        assertEquals(3, albums.getCount());
        // Folders are listed Movies, Screenshots, then Camera, and only the video folder shows the
        // badge.
        assertEquals("Movies (1) video", row(albums, 0));
        assertEquals("Screenshots (1)", row(albums, 1));
        assertEquals("Camera (2)", row(albums, 2));

        albums.performItemClick(null, 2, 2);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("Camera", open.getStringExtra(Constants.INT_albumName));
        // The bucket id sent is that of the fourth loaded media item, which belongs to Camera.
        assertEquals(Constants.CUSTOM_MEDIA_ARRAY_LIST.get(3).getMediaBucketId(), open.getStringExtra(Constants.INT_bucketId));
        // Opening an ordinary folder leaves the favorite flag unset.
        assertFalse(Constants.flagForFavorite);

        DBHelper db = new DBHelper(main);
        db.addToFavorite(Constants.CUSTOM_MEDIA_ARRAY_LIST.get(3));
        db.close();
        Constants.flagFavoriteChange = true;
        // flagFavoriteChange is set before onResume is called by hand, which rebuilds the list
        // with the Favorite album first.
        main.getSupportFragmentManager().findFragmentById(R.id.frameContainer).onResume();
        await(() -> albums.getCount() == 4);
        assertEquals("Favorite (1)", row(albums, 0));
        albums.performItemClick(null, 0, 0);
        // Opening the Favorite album sets the flag the album screen reads.
        assertTrue(Constants.flagForFavorite);
    }

    @Test
    public void imagesTabShowsOnlyPicturesAndVideosTabOnlyVideosNewestFirst() throws Exception {
        main.findViewById(R.id.txtTabImage).performClick();
        GridView images = main.findViewById(R.id.gvImage);
        await(() -> images.getAdapter() != null);
        // The Images tab holds the 3 pictures and leaves out the video.
        assertEquals(3, images.getCount());
        assertEquals("SHOT_0001.png", name(Constants.IMAGE_LIST.get(0)));
        assertEquals("IMG_0001.jpg", name(Constants.IMAGE_LIST.get(2)));
        images.performItemClick(null, 2, 2);
        // The viewer receives the tapped grid position.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra(Constants.INT_position, -1));

        main.findViewById(R.id.txtTabVideo).performClick();
        GridView videos = main.findViewById(R.id.gvVideo);
        await(() -> videos.getAdapter() != null);
        assertEquals(1, videos.getCount());
        // The Videos tab refills IMAGE_LIST with its one video.
        assertEquals("VID_0001.mp4", name(Constants.IMAGE_LIST.get(0)));
    }

    @Test
    public void albumItemsFollowTheSortOrderSetting() throws Exception {
        main.findViewById(R.id.txtTabAlbum).performClick();
        GridView albums = albums();
        albums.performItemClick(null, 2, 2);
        Intent open = shadowOf(main).getNextStartedActivity();

        AlbumItemActivity album = Robolectric.buildActivity(AlbumItemActivity.class, open).setup().get();
        GridView items = album.findViewById(R.id.gvAlbumItem);
        await(() -> items.getAdapter() != null);
        assertEquals("Camera", ((TextView) album.findViewById(R.id.txtToolbarTitle)).getText().toString());
        // The album screen puts an AdView into its ad container.
        assertTrue(((ViewGroup) album.findViewById(R.id.native_banner_ad_container)).getChildAt(0) instanceof AdView);
        assertEquals(2, items.getCount());
        // With the default sort, the album is newest first.
        assertEquals("IMG_0002.jpg", name(Constants.IMAGE_LIST.get(0)));

        SharedPref.setSharedPrefData(main, SharedPref.sortOrder, "Ascending");
        // Clearing the shared list means the next assertion only sees what the new activity loads.
        Constants.IMAGE_LIST = new ArrayList<>();
        AlbumItemActivity ascending = Robolectric.buildActivity(AlbumItemActivity.class, open).setup().get();
        GridView sorted = ascending.findViewById(R.id.gvAlbumItem);
        await(() -> sorted.getAdapter() != null);
        assertEquals("IMG_0001.jpg", name(Constants.IMAGE_LIST.get(0)));
    }
}
