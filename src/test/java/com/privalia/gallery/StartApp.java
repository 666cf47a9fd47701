/*
 * Launches the app under Robolectric through the same steps a user's start takes, and holds
 * helpers that other tests reuse. The steps run in order: seedMedia writes sample files to
 * emulated external storage, prepareDevice resets the app's static state and the emulated device,
 * and launch runs the splash until it starts the next screen, then builds that screen. await is
 * the common way to wait. Each round it lets queued AsyncTask work finish through finishTasks,
 * then idles the main looper. OPEN is shared state across tests, holding every activity created
 * since the last prepareDevice.
 */
package com.privalia.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.privalia.gallery.activity.MainActivity;
import com.privalia.gallery.activity.SplashActivity;
import com.privalia.gallery.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubs.media.MediaProviderStandIn;

/**
 * The start: `mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false` launches the
 * app under Robolectric the way a user does: sample media on the emulated storage, the device's media
 * provider (stand-in) in place, the storage permission granted, the launcher's SplashActivity let run
 * its 3 seconds. It prints the activity reached and the texts on its screen. The tests start the app
 * through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** 2026-03-01 and 2026-03-02, noon UTC: the two days the sample media were taken on. */
    public static final long DAY1 = 1772366400000L;
    /**
     * DAY1 plus one day of 86 400 000 ms. seedMedia stamps the sample files with these values as
     * their last-modified times.
     */
    public static final long DAY2 = DAY1 + 24 * 3600 * 1000L;
    /**
     * Filled by the lifecycle callback that prepareDevice registers. The next prepareDevice stops
     * these activities' windows and then empties the list. It is static, so it carries activities
     * from one test to the next in the same sandbox.
     */
    private static final List<Activity> OPEN = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Both setup steps must come before launch, because the activities it starts see only the
        // storage and provider that these two calls prepared.
        seedMedia();
        prepareDevice(true);
        MainActivity main = launch();
        // Waits until the timeline grid exists and its adapter has at least one row. After 15 s
        // await gives up and returns false, and the test goes on and prints whatever is on screen.
        await(() -> main.findViewById(com.photovideozone.gallery.photogallery.R.id.gvTimeLineAlbum) != null
                && ((AdapterView<?>) main.findViewById(com.photovideozone.gallery.photogallery.R.id.gvTimeLineAlbum)).getCount() > 0);
        // Only prints and asserts nothing, so the test passes unless an exception is thrown on the
        // way.
        System.out.println("Reached: " + main.getClass().getName());
        System.out.println(screenText(main.getWindow().getDecorView()));
    }

    /** Pictures in two folders taken on two days, and a video. */
    public static void seedMedia() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // IMG_0002 is 60 000 ms after IMG_0001 and the video 60 000 ms after the screenshot, so
        // every file has its own time. Newest first, the order is VID_0001, SHOT_0001, IMG_0002,
        // IMG_0001.
        picture(new File(root, "DCIM/Camera/IMG_0001.jpg"), "jpg", 0xFF3366CC, DAY1);
        picture(new File(root, "DCIM/Camera/IMG_0002.jpg"), "jpg", 0xFF33AA55, DAY1 + 60000);
        picture(new File(root, "Pictures/Screenshots/SHOT_0001.png"), "png", 0xFFCC3333, DAY2);
        File video = new File(root, "Movies/VID_0001.mp4");
        // picture() makes only its own file's folders, so the Movies folder is made here.
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 1024 zero bytes: a file with an .mp4 name and a size, not playable content.
            out.write(new byte[1024]);
        }
        video.setLastModified(DAY2 + 60000);
    }

    /**
     * Writes a 64 x 48 image in the given ImageIO format name ("jpg" or "png" here). Columns x <
     * 32 get argb and the rest get 0xFFFFFFFF. TYPE_INT_RGB keeps no alpha, so only the colour
     * part of argb is stored. The file is returned so callers can use its path.
     */
    public static File picture(File file, String format, int argb, long taken) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, x < 32 ? argb : 0xFFFFFFFF);
            }
        }
        ImageIO.write(image, format, file);
        // Set after writing, because the write itself updates the modification time.
        file.setLastModified(taken);
        return file;
    }

    /**
     * The device's parts: media provider, storage permission (or not), OpenGL ES 2. The app's static
     * lists and flags outlive a test in the same sandbox, so they start empty again here.
     */
    public static void prepareDevice(boolean grantStorage) throws InterruptedException {
        // Tasks that an earlier test queued run on the shared executor and fill the same lists.
        finishTasks();
        // Screens of earlier tests stop, so late image loads lay none of them out over this test's lists.
        for (Activity activity : OPEN) {
            // A window that was never attached has no view root, so there is nothing to stop.
            Object root = activity.getWindow().getDecorView().getViewRootImpl();
            if (root != null) {
                // A hidden ViewRootImpl method, called by reflection. The ClassParameter names the
                // primitive boolean type so the method's signature matches.
                ReflectionHelpers.callInstanceMethod(root, "setWindowStopped", ReflectionHelpers.ClassParameter.from(boolean.class, true));
            }
        }
        // Emptied only after every window is stopped, so the list starts fresh for the activities
        // this test creates.
        OPEN.clear();
        // IMAGE_LIST gets a new list object, while the other lists are cleared in place. A screen
        // that still holds the old IMAGE_LIST keeps its items.
        Constants.IMAGE_LIST = new ArrayList<>();
        Constants.CUSTOM_MEDIA_ARRAY_LIST.clear();
        Constants.ALBUM_LIST_NEW.clear();
        Constants.SECTION_LIST.clear();
        Constants.IsChanged = false;
        Constants.flagForFavorite = false;
        Constants.flagFavoriteChange = false;
        Constants.cropBitmap = null;
        // FileProvider keeps the storage roots of the first test; each test has its own storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Application app = RuntimeEnvironment.getApplication();
        // Only onActivityCreated does anything: it records each new activity so the next
        // prepareDevice can stop its window. The other callbacks stay empty.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                OPEN.add(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        // "media" is the MediaStore authority, so the app's MediaStore queries reach
        // MediaProviderStandIn.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        // With false, the storage permission stays ungranted.
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 reads as 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    /** Starts the launcher activity, lets the splash pass and opens the screen it starts. */
    public static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent the manifest's launcher entry gives, so the splash starts as it would from a
        // home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Polls until the splash has called startActivity, idling the main looper between tries.
        // If that does not happen within 15 s, next is null.
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        // Robolectric only records started intents, so the recorded one is turned into an activity
        // by hand.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Waits for the background part of the queued tasks. The app's tasks change the lists that the
     * grids show, so the main looper lays nothing out while they run, as a device shows its progress
     * dialog meanwhile.
     */
    public static void finishTasks() throws InterruptedException {
        // A marker task queued behind everything on SERIAL_EXECUTOR. It runs only after every
        // earlier task's background part, so its countdown shows they are done.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        // Waits at most 30 s; the boolean result is not checked, so the method returns either way.
        queued.await(30, TimeUnit.SECONDS);
    }

    /** Idles the main looper until the value is there (not null, not false), for 15 s at most. */
    public static <T> T await(Callable<T> value) throws Exception {
        // Deadline 15 000 ms from now, by the wall clock rather than the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        // Checked once before any idling, so a value already present returns without running the
        // looper.
        T result = value.call();
        // Only null and Boolean.FALSE count as not there; any other value, even 0 or "", ends the
        // wait. On timeout the last value, possibly null or false, is returned and the caller
        // decides what that means.
        while ((result == null || Boolean.FALSE.equals(result)) && System.currentTimeMillis() < end) {
            // Background work first, then the main looper, so results that tasks post back run in
            // the same round.
            finishTasks();
            shadowOf(Looper.getMainLooper()).idle();
            // A short real sleep between polls gives other threads time.
            Thread.sleep(20);
            result = value.call();
        }
        return result;
    }

    /** The texts of the visible views, with every row of the lists and grids. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        // trim drops the newline after the last text.
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add nothing, so the output has no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof AdapterView) {
            // Rows come from the adapter, not from the laid-out children, so rows off screen are
            // listed too. Each getView gets null as convertView and builds a fresh row.
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) view), text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
