/*
 * Robolectric tests of the photo editor and crop screens with real bitmap pixels and a stubbed
 * GPUImage. Each test starts from seeded media and granted storage, opens the editor or crop
 * screen on one picture, and drives it through list touches, panel buttons, menu items and back
 * presses. It then checks panel visibility, slider values, the filter chain read by reflection,
 * saved files and toasts. Crop results travel through Constants.cropBitmap, so the crop tests read
 * that static after Done.
 */
package com.privalia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.photovideozone.gallery.photogallery.R;
import com.privalia.gallery.activity.CropActivity;
import com.privalia.gallery.activity.EditorActivity;
import com.privalia.gallery.utils.AppUtils;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.DataBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import stubs.gpu.ShadowGPUImage;

/**
 * Native graphics give real pixel values for the colour checks, ShadowGPUImage replaces the
 * GPU-backed image, and the wide screen leaves room to lay out the list rows the tests reach.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGPUImage.class, qualifiers = "w1200dp-h800dp")
public class EditorTest {

    private File picture;

    @Before
    public void setUp() throws Exception {
        StartApp.seedMedia();
        StartApp.prepareDevice(true);
        // A picture under the device's camera folder; the crop tests show it loads as 64 by 48.
        picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
    }

    private Intent withPicture(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Constants.INT_imgPath, picture.getAbsolutePath());
    }

    private EditorActivity openEditor() throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, withPicture(EditorActivity.class)).setup().get();
        // Loading is asynchronous, so await polls until the preview can return a filtered bitmap
        // before any control is used.
        assertNotNull(StartApp.await(() -> editor.gpuImageView.getGPUImage().getBitmapWithFilterApplied()));
        return editor;
    }

    private static void settle() {
        // Runs what the paused main looper has queued for the next 100 ms, such as layout passes
        // and posted clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger tap on a row, through the list's touch dispatch (RecyclerItemClickListener). */
    private static void tapRow(RecyclerView list, int position) {
        settle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // Touches the row's centre in list coordinates; the row must already be laid out or
        // findViewByPosition returns null.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down and up 40 ms apart go through the list's touch dispatch, so a gesture-based
        // item listener fires, where performClick on the row would bypass it.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static View row(EditorActivity editor, int listId, int position) {
        settle();
        // findViewHolderForAdapterPosition gives null for rows not laid out, hence the settle
        // first.
        return ((RecyclerView) editor.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickPanelButton(ViewGroup panel, String label) {
        // Expects the panel's first child to be a bar of TextView buttons matched by label;
        // contentEquals also accepts styled text.
        ViewGroup bar = (ViewGroup) panel.getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (label.contentEquals(((TextView) bar.getChildAt(i)).getText())) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        // A missing label fails the test with the label named instead of silently doing nothing.
        throw new AssertionError("no " + label + " button");
    }

    /** The filters the preview applies: the preset, then brightness, contrast, blur, saturation, hue. */
    private static List<GPUImageFilter> chain(EditorActivity editor) {
        // Reads the private mFilter of the preview's GPUImage, which must be a filter group; index
        // 0 is the preset and index 2 contrast.
        return ReflectionHelpers.<GPUImageFilterGroup>getField(editor.gpuImageView.getGPUImage(), "mFilter").getFilters();
    }

    @Test
    public void eachControlOpensItsPanelAndCropOpensCropScreen() throws Exception {
        EditorActivity editor = openEditor();
        RecyclerView controls = editor.findViewById(R.id.rvControl);
        // Indexed by control row: 0 marks the crop row, which opens a screen instead of a panel
        // and is tested after the loop.
        int[] panels = {R.id.filterLayout, 0, R.id.brightnessLayout, R.id.contrastLayout,
                R.id.blurLayout, R.id.saturationLayout, R.id.hueLayout};
        for (int position = 0; position < panels.length; position++) {
            if (panels[position] == 0) {
                continue;
            }
            tapRow(controls, position);
            for (int panel : panels) {
                if (panel != 0) {
                    // Exactly the tapped row's panel is visible and every other panel is gone.
                    assertEquals(panel == panels[position] ? View.VISIBLE : View.GONE,
                            editor.findViewById(panel).getVisibility());
                }
            }
            // Back first closes the open panel, leaving the editor running for the next row.
            editor.onBackPressed();
            assertEquals(View.GONE, editor.findViewById(panels[position]).getVisibility());
        }
        tapRow(controls, 1);
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The request code and picture path the crop screen gets; the editor stays open, waiting
        // for the result.
        assertEquals(258, crop.requestCode);
        assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra(Constants.INT_imgPath));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void sliderShowsValueSaveKeepsItCloseAndBackPutItBack() throws Exception {
        EditorActivity editor = openEditor();
        RecyclerView controls = editor.findViewById(R.id.rvControl);
        ViewGroup panel = editor.findViewById(R.id.brightnessLayout);
        SeekBar slider = editor.findViewById(R.id.brightnessSeekbar);
        TextView value = editor.findViewById(R.id.txtBrightness);
        SeekBar contrast = editor.findViewById(R.id.contrastSeekbar);

        // Closed untouched, the contrast panel leaves the image's contrast at its default 1.0.
        tapRow(controls, 3);
        clickPanelButton(editor.findViewById(R.id.contrastLayout), "Close");
        assertEquals(1.0f, (float) ReflectionHelpers.getField(chain(editor).get(2), "mContrast"), 0f);

        // Saved untouched, a slider keeps its own value, not the last one another bar reported.
        tapRow(controls, 2);
        // Brightness starts at 50; saving it untouched must keep 50.
        clickPanelButton(panel, "Save");
        assertEquals(50, slider.getProgress());
        tapRow(controls, 3);
        contrast.setProgress(70);
        clickPanelButton(editor.findViewById(R.id.contrastLayout), "Save");
        tapRow(controls, 2);
        // Contrast last reported 70, yet brightness saved untouched still holds 50, and contrast
        // keeps its own 70.
        clickPanelButton(panel, "Save");
        assertEquals(50, slider.getProgress());
        assertEquals(70, contrast.getProgress());

        tapRow(controls, 2);
        slider.setProgress(80);
        // The label follows the slider while it moves, before any save.
        assertEquals("80", value.getText().toString());
        clickPanelButton(panel, "Save");
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(80, slider.getProgress());

        tapRow(controls, 2);
        slider.setProgress(20);
        assertEquals("20", value.getText().toString());
        // Close puts both the slider and its label back to the last saved 80.
        clickPanelButton(panel, "Close");
        assertEquals(80, slider.getProgress());
        assertEquals("80", value.getText().toString());

        tapRow(controls, 2);
        slider.setProgress(30);
        // Back with a panel open behaves like Close: panel hidden, 80 restored, editor still
        // running.
        editor.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(80, slider.getProgress());
        assertEquals("80", value.getText().toString());
        assertFalse(editor.isFinishing());

        // With no panel open, back closes the editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void chosenPresetShowsItsBorderUntilClosedUnsaved() throws Exception {
        EditorActivity editor = openEditor();
        RecyclerView controls = editor.findViewById(R.id.rvControl);
        tapRow(controls, 0);
        // Preset row 0 carries the border when the panel first opens, marking the current preset.
        assertEquals(View.VISIBLE, row(editor, R.id.recyclerViewFilter, 0).findViewById(R.id.border).getVisibility());

        // Tapping the preset image moves the single border from row 0 to row 3 at once, before any
        // save.
        row(editor, R.id.recyclerViewFilter, 3).findViewById(R.id.imgFilter).performClick();
        assertEquals(View.VISIBLE, row(editor, R.id.recyclerViewFilter, 3).findViewById(R.id.border).getVisibility());
        assertEquals(View.INVISIBLE, row(editor, R.id.recyclerViewFilter, 0).findViewById(R.id.border).getVisibility());

        clickPanelButton(editor.findViewById(R.id.filterLayout), "Close");
        // Saving another panel does not commit the preset that was closed unsaved.
        tapRow(controls, 2);
        clickPanelButton(editor.findViewById(R.id.brightnessLayout), "Save");
        // The exact base GPUImageFilter class in the preset slot shows that no preset was
        // committed.
        assertEquals(GPUImageFilter.class, chain(editor).get(0).getClass());
        tapRow(controls, 0);
        // Reopening shows the border back on the committed preset, row 0.
        assertEquals(View.VISIBLE, row(editor, R.id.recyclerViewFilter, 0).findViewById(R.id.border).getVisibility());
        assertEquals(View.INVISIBLE, row(editor, R.id.recyclerViewFilter, 3).findViewById(R.id.border).getVisibility());

        row(editor, R.id.recyclerViewFilter, 3).findViewById(R.id.imgFilter).performClick();
        clickPanelButton(editor.findViewById(R.id.filterLayout), "Save");
        tapRow(controls, 0);
        // After Save, the border stays on row 3 when the panel reopens.
        assertEquals(View.VISIBLE, row(editor, R.id.recyclerViewFilter, 3).findViewById(R.id.border).getVisibility());
    }

    @Test
    public void doneSavesIntoGalleryFolderToastsAndCloses() throws Exception {
        // A gallery folder that cannot be written to: the failure is told and the editor stays.
        File gallery = AppUtils.createGalleryDirectory();
        // delete() only removes an empty folder; createNewFile then puts an ordinary file under
        // its name, so writing into it fails.
        assertTrue(gallery.delete() && gallery.createNewFile());
        EditorActivity editor = openEditor();
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        // The toast appears later, so it is polled for.
        assertTrue(StartApp.await(() -> "Image save failed.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(editor.isFinishing());

        // Removing the file lets the second save create the real folder.
        assertTrue(gallery.delete());
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        assertTrue(StartApp.await(editor::isFinishing));
        // createGalleryDirectory is called again to find the folder; saved names are IMG_, eight
        // digits, an underscore, six digits and .jpg.
        File[] saved = AppUtils.createGalleryDirectory().listFiles((dir, name) -> name.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals("Image saved to " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // A successful save leaves the shared IsChanged flag set.
        assertTrue(Constants.IsChanged);
    }

    @Test
    public void cropWithFlipRotateAndRatioHandsTheCutBackToTheEditor() throws Exception {
        EditorActivity editor = openEditor();
        tapRow(editor.findViewById(R.id.rvControl), 1);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The crop screen is built from the very intent the editor sent, so it gets the same
        // picture path.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        assertNotNull(StartApp.await(() -> crop.originalBitmap));
        // The picture's left edge is dark and, as the flip check shows, its right edge is light.
        assertTrue(Color.red(crop.originalBitmap.getPixel(4, 24)) < 128);

        crop.findViewById(R.id.flipImage).performClick();
        // A horizontal flip mirrors x: on a 64-wide bitmap, pixel 4 takes the colour from pixel
        // 59, so the light edge moves left and the dark one right.
        assertTrue(Color.red(crop.originalBitmap.getPixel(4, 24)) > 200);
        assertTrue(Color.red(crop.originalBitmap.getPixel(60, 24)) < 128);
        crop.findViewById(R.id.rotateImage).performClick();
        RecyclerView ratios = crop.findViewById(R.id.recyclerViewCrop);
        settle();
        // Adapter position 8 of the ratio list is the 16:9 entry, checked by its label before the
        // click.
        View ratio169 = ratios.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("16:9", ((TextView) ratio169.findViewById(R.id.cropText)).getText().toString());
        ratio169.performClick();

        shadowOf(crop).clickMenuItem(R.id.menu_done);
        settle();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cut = Constants.cropBitmap;
        // After the rotation the 64x48 picture is 48 wide; a 16:9 box at full width is 48*9/16 =
        // 27 high.
        assertEquals(48, cut.getWidth());
        assertEquals(27, cut.getHeight());
        // The cut's top is light and its lower part dark, so both the flip and the rotation
        // reached it.
        assertTrue(Color.red(cut.getPixel(24, 2)) > 200);
        assertTrue(Color.red(cut.getPixel(24, 24)) < 128);

        // The result carries no data; the editor must take the bitmap from Constants.cropBitmap.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The very same bitmap object becomes the preview image.
        assertSame(cut, editor.gpuImageView.getGPUImage().getBitmapWithFilterApplied());
    }

    @Test
    public void originalRatioFreesTheLockedBox() throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, withPicture(CropActivity.class)).setup().get();
        assertNotNull(StartApp.await(() -> crop.originalBitmap));
        settle();
        RecyclerView ratios = crop.findViewById(R.id.recyclerViewCrop);
        // Choosing row 1 locks the box to its ratio; row 0 then frees it.
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        ratios.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(crop).clickMenuItem(R.id.menu_done);
        settle();
        // The whole 64x48 picture comes back, so the box lost the earlier ratio lock.
        assertEquals(64, Constants.cropBitmap.getWidth());
        assertEquals(48, Constants.cropBitmap.getHeight());
    }

    @Test
    public void loadFailureShowsSdcardErrorAndOkCloses() throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, withPicture(CropActivity.class)).setup().get();
        // Calls the image-loaded callback directly with an error, as if reading the file had
        // failed.
        crop.onSetImageUriComplete(crop.cropImageView, Uri.fromFile(picture), new Exception("unreadable"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(crop.getString(R.string.sdcard_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Not cancelable: only the OK button dismisses it, and that closes the crop screen.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(crop.isFinishing());

        // Flip with no picture loaded (yet) does nothing.
        picture = new File(picture.getParentFile(), "MISSING.jpg");
        // No file exists at this path, so the load leaves originalBitmap null.
        CropActivity empty = Robolectric.buildActivity(CropActivity.class, withPicture(CropActivity.class)).setup().get();
        empty.findViewById(R.id.flipImage).performClick();
        assertNull(empty.originalBitmap);
        assertFalse(empty.isFinishing());
    }

    @Test
    public void presetsZeroToTwentyHaveFiltersOthersNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 21 presets, ids 0 to 20.
        assertEquals(21, DataBinder.fetchFilterData().size());
        for (int id = 0; id <= 20; id++) {
            GPUImageFilter filter = DataBinder.applyFilter(activity, id);
            assertNotNull("preset " + id, filter);
            // Ids 0 to 7 give other filters; 8 and up give lookup-table filters.
            assertEquals("preset " + id, id >= 8, filter instanceof GPUImageLookupFilter);
        }
        // Ids outside 0 to 20, on either side, give null rather than throwing.
        assertNull(DataBinder.applyFilter(activity, 21));
        assertNull(DataBinder.applyFilter(activity, -1));
    }
}
