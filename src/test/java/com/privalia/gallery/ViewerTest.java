/*
 * Tests the full-screen viewer, the slideshow and the album screen's slideshow entry with
 * StartApp's sample media. setUp seeds the media, resets the device and runs the splash until it
 * starts its next screen, so the first-run settings exist. Each test then fills the app's static
 * lists itself and builds the activity with a position extra. Tapping views and popups checks what
 * is shown and which intents are started. Slide timing is checked by advancing the main looper's
 * clock with idleFor and reading the pager's current item.
 */
package com.privalia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.photovideozone.gallery.photogallery.R;
import com.privalia.gallery.activity.AlbumItemActivity;
import com.privalia.gallery.activity.EditorActivity;
import com.privalia.gallery.activity.ShowImageActivity;
import com.privalia.gallery.activity.SlideShowActivity;
import com.privalia.gallery.activity.SplashActivity;
import com.privalia.gallery.model.Album;
import com.privalia.gallery.utils.AppUtils;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sample media on the device and the first-run settings that the splash seeds. */
    @Before
    public void setUp() throws Exception {
        StartApp.seedMedia();
        StartApp.prepareDevice(true);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The next screen is only awaited, never built; the tests build their own activities.
        StartApp.await(() -> shadowOf(splash).getNextStartedActivity());
    }

    /** The timeline's list of all media, newest first: VID_0001.mp4, SHOT_0001.png, IMG_0002.jpg, IMG_0001.jpg. */
    private ShowImageActivity openViewer(int position) {
        // fetchAllData fills CUSTOM_MEDIA_ARRAY_LIST, but the viewer reads IMAGE_LIST, so the
        // items are copied over. prepareDevice emptied both, so positions 0 to 3 are exactly the
        // four sample files.
        AppUtils.fetchAllData(app);
        Constants.IMAGE_LIST.addAll(Constants.CUSTOM_MEDIA_ARRAY_LIST);
        Intent intent = new Intent(app, ShowImageActivity.class).putExtra(Constants.INT_position, position);
        return Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
    }

    private static String title(ShowImageActivity viewer) {
        return viewer.txtImageName.getText().toString();
    }

    /** The page on screen: the pager's child at its scroll offset. */
    private static View page(ShowImageActivity viewer) {
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager keeps neighbouring pages as children too. The one whose left edge equals the
        // scroll offset is the one showing. For example, at item 2 with pages W wide, the scroll
        // is 2W and the page laid at 2W is returned.
        for (int i = 0; i < viewer.viewPager.getChildCount(); i++) {
            View child = viewer.viewPager.getChildAt(i);
            if (child.getLeft() == viewer.viewPager.getScrollX()) {
                return child;
            }
        }
        // No child matches when the pager has not laid out its pages yet.
        throw new AssertionError("no page on screen");
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs every task that comes due on the way,
        // such as the slideshow's delayed moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void viewerShowsTheOpenedItemSwipesAndTogglesTheBars() {
        // Position 1 is SHOT_0001.png in the newest-first order.
        ShowImageActivity viewer = openViewer(1);
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertEquals("SHOT_0001.png", title(viewer));

        // false jumps without animation. The assertion right after shows that the title follows at
        // once.
        viewer.viewPager.setCurrentItem(2, false);
        assertEquals("IMG_0002.jpg", title(viewer));

        View photo = page(viewer).findViewById(R.id.photoView);
        // The bars start hidden, and each tap on the photo flips the toolbar and llOperation
        // together.
        assertEquals(View.GONE, viewer.toolbar.getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, viewer.toolbar.getVisibility());
        assertEquals(View.VISIBLE, viewer.llOperation.getVisibility());
        photo.performClick();
        assertEquals(View.GONE, viewer.toolbar.getVisibility());
        assertEquals(View.GONE, viewer.llOperation.getVisibility());
    }

    @Test
    public void videoPageRefusesEditAndAsksForAPlayer_picturePageOpensTheEditor() {
        // Position 0 is the video, the newest file.
        ShowImageActivity viewer = openViewer(0);
        assertEquals("VID_0001.mp4", title(viewer));
        viewer.findViewById(R.id.llEdit).performClick();
        assertEquals("video can not edit", ShadowToast.getTextOfLatestToast());
        // Editing a video only shows the toast; no activity is started.
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // The play button shows only on video pages, as the GONE check on the picture page below
        // confirms.
        View play = page(viewer).findViewById(R.id.imgVideo);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent player = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        // A generic view intent with a video/ type, left for any player to handle; only the type
        // prefix is checked.
        assertTrue(player.getType().startsWith("video/"));

        viewer.viewPager.setCurrentItem(1, false);
        assertEquals(View.GONE, page(viewer).findViewById(R.id.imgVideo).getVisibility());
        viewer.findViewById(R.id.llEdit).performClick();
        Intent editor = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the path of the item on screen, index 1 after the move.
        assertEquals(Constants.IMAGE_LIST.get(1).getMediaPath(), editor.getStringExtra(Constants.INT_imgPath));
    }

    @Test
    public void slideShowFromTheViewerMovesOnEveryTwoSecondsAndClosesAfterTheLast() {
        ShowImageActivity viewer = openViewer(1);
        viewer.findViewById(R.id.llMore).performClick();
        // More opens a popup window. The application shadow's getLatestPopupWindow finds it
        // without holding a reference to it.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.popupSlide).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), intent.getComponent().getClassName());
        // The show starts at the viewer's current item, 1.
        assertEquals(1, intent.getIntExtra(Constants.INT_position, -1));

        SlideShowActivity show = Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();
        // The first move comes 1 s after the start, the next ones every slideTimeDelay (2 s).
        idleFor(500);
        // Trace from item 1 with moves at 1, 3 and 5 s. At 0.5 s it is still 1, at 1.5 s it is 2,
        // at 2.5 s still 2, and at 3.5 s it is 3, the last of four. At 4.5 s it is not finished;
        // the move at 5 s, past the last item, finishes it by 5.5 s.
        assertEquals(1, show.viewPager.getCurrentItem());
        idleFor(1000);
        assertEquals(2, show.viewPager.getCurrentItem());
        idleFor(1000);
        assertEquals(2, show.viewPager.getCurrentItem());
        idleFor(1000);
        assertEquals(3, show.viewPager.getCurrentItem());
        idleFor(1000);
        assertFalse(show.isFinishing());
        idleFor(1000);
        assertTrue(show.isFinishing());
    }

    @Test
    public void slideShowFromAnAlbumWaitsTheDelaySetInTheSettings() throws Exception {
        // The delay is stored as the string "5" and read as seconds, as the timing below shows.
        SharedPref.setSharedPrefData(app, SharedPref.slideTimeDelay, "5");
        AppUtils.fetchAllData(app);
        AppUtils.fetchAlbum(app);
        int position = 0;
        // Finds the album whose media path ends with IMG_0002.jpg, the Camera folder. Runs past
        // the end of the list with an exception if none matches.
        while (!Constants.ALBUM_LIST_NEW.get(position).getMediaPath().endsWith("IMG_0002.jpg")) {
            position++;
        }
        Album camera = Constants.ALBUM_LIST_NEW.get(position);
        // Position, bucket name and bucket id together tell the album screen which folder to list.
        Intent open = new Intent(app, AlbumItemActivity.class)
                .putExtra(Constants.INT_albumPosition, position)
                .putExtra(Constants.INT_albumName, camera.getMediaBucketName())
                .putExtra(Constants.INT_bucketId, camera.getMediaBucketId());
        AlbumItemActivity album = Robolectric.buildActivity(AlbumItemActivity.class, open).setup().get();
        // The grid gets its adapter once the album's items are loaded. await runs tasks and the
        // looper until then.
        StartApp.await(() -> ((GridView) album.findViewById(R.id.gvAlbumItem)).getAdapter() != null);
        // Clicks the options menu item as the user would, through the activity's menu handling.
        shadowOf(album).clickMenuItem(R.id.menu_slide_show);
        Intent intent = shadowOf(album).getNextStartedActivity();
        // From the album the show starts at the first item, 0.
        assertEquals(0, intent.getIntExtra(Constants.INT_position, -1));

        SlideShowActivity show = Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();
        // Trace with the 5 s delay and two items. The move at 1 s gives item 1, visible at 1.5 s.
        // The next move is due at 6 s, so at 5.5 s the show still runs, and by 6.5 s it has
        // finished. With the 2 s default it would already finish at 3 s.
        idleFor(1500);
        assertEquals(1, show.viewPager.getCurrentItem());
        idleFor(4000);
        assertFalse(show.isFinishing());
        idleFor(1000);
        assertTrue(show.isFinishing());
    }

    /** A touch ends the show at once, also before the first slide has moved. */
    @Test
    public void aTouchClosesTheSlideShow() {
        AppUtils.fetchAllData(app);
        Constants.IMAGE_LIST.addAll(Constants.CUSTOM_MEDIA_ARRAY_LIST);
        Intent intent = new Intent(app, SlideShowActivity.class).putExtra(Constants.INT_position, 0);
        SlideShowActivity show = Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (100, 100) with no UP, sent straight to the pager.
        show.viewPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(show.isFinishing());
        // 5 s is well past the first move's 1 s, yet the item is still 0: no move ran after the
        // touch.
        idleFor(5000);
        assertEquals(0, show.viewPager.getCurrentItem());
    }
}

