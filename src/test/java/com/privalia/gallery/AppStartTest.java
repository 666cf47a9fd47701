/*
 * Robolectric tests of start-up through StartApp helpers: seedMedia fills the device with sample
 * media, prepareDevice's flag decides whether the storage permission is already granted, and
 * launch or splash() starts a screen. Tests then check stored preferences, the fragment in
 * frameContainer, screen text or the next activity the splash starts. Preferences written by one
 * launch stay visible to a second launch in the same test.
 */
package com.privalia.gallery;

import static com.privalia.gallery.StartApp.await;
import static com.privalia.gallery.StartApp.launch;
import static com.privalia.gallery.StartApp.prepareDevice;
import static com.privalia.gallery.StartApp.seedMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.photovideozone.gallery.photogallery.R;
import com.privalia.gallery.activity.MainActivity;
import com.privalia.gallery.activity.SplashActivity;
import com.privalia.gallery.fragment.TimeLineFragmentNew;
import com.privalia.gallery.fragment.VideoFragment;
import com.privalia.gallery.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J1, J2: the start from the launcher, the remembered tab and the refused permission. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartSeedsDefaultsAndOpensTimelineSections() throws Exception {
        seedMedia();
        prepareDevice(true);
        MainActivity main = launch();
        // A first start stores its defaults as strings: slide delay "2" and sort type "Time".
        assertEquals("2", SharedPref.getSharedPrefData(main, SharedPref.slideTimeDelay));
        assertEquals("Time", SharedPref.getSharedPrefData(main, SharedPref.sortType));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof TimeLineFragmentNew);
        GridView sections = main.findViewById(R.id.gvTimeLineAlbum);
        // The click listener appearing is taken as the sign that the sections have loaded; reading
        // the text earlier could miss them.
        await(() -> sections.getOnItemClickListener() != null);
        String screen = StartApp.screenText(main.getWindow().getDecorView());
        // Sections come newest first, each title followed on the next line by its item count in
        // brackets.
        assertTrue(screen, screen.contains("02 Mar 2026\n(2)\n01 Mar 2026\n(2)"));
    }

    @Test
    public void chosenTabIsOpenedOnTheNextStart() throws Exception {
        prepareDevice(true);
        MainActivity main = launch();
        main.findViewById(R.id.txtTabVideo).performClick();
        // The tab click alone stores its index and tag; the second launch below reads them to
        // reopen that tab.
        assertEquals("3", SharedPref.getSharedPrefData(main, SharedPref.lastFragment));
        assertEquals("Video", SharedPref.getSharedPrefData(main, SharedPref.lastTag));

        MainActivity again = launch();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof VideoFragment);
        assertEquals("Videos", ((TextView) again.findViewById(R.id.txtToolbarTitle)).getText().toString());
    }

    /** The launcher's activity, as the device starts it. */
    private static SplashActivity splash() {
        // The package's launch intent, so the splash starts exactly as the launcher would start
        // it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void backDuringTheSplashOpensNothingAfterwards() throws Exception {
        prepareDevice(true);
        SplashActivity splash = splash();
        splash.onBackPressed();
        // The real sleep covers any wall-clock timer, and idleFor runs what the paused main looper
        // has queued for the next four seconds, so a delayed navigation would have happened before
        // the check.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionStaysOnSplashUntilGranted() throws Exception {
        prepareDevice(false);
        SplashActivity splash = splash();
        // await polls until the splash has asked for a permission and returns that request; its
        // code is reused for the results below.
        assertEquals(0x101, (int) await(() -> shadowOf(splash).getLastRequestedPermission()).requestCode);
        // Drains anything already started, so the later null check sees only what the denied
        // result starts.
        shadowOf(splash).getNextStartedActivity();

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        splash.onRequestPermissionsResult(0x101, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant permission", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A denial only toasts: the splash neither moves on nor closes, so the user can still
        // grant.
        assertFalse(splash.isFinishing());

        // Grants on the application too, so a check of the real permission state agrees with the
        // granted result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        splash.onRequestPermissionsResult(0x101, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
