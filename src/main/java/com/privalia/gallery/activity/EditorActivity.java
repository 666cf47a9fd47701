/*
 * Lets the user edit one image file, whose path arrives as an intent extra, by previewing a preset
 * filter and five slider adjustments on a GPUImageView, then saving the filtered result as a new
 * JPEG. A horizontal control list either opens one bottom panel at a time, tracked in
 * currentLayout with 0 meaning none, or launches a crop screen. Each edit keeps two states: the
 * new values follow the live slider or preset choice, and the old values hold what was committed.
 * saveLayout copies new into old, closeLayout copies old into new, and both finish through
 * hideLayout, which rebuilds the committed filter chain. The done menu item runs savePicture,
 * which renders the filtered bitmap, writes it off the UI thread and closes the editor on success.
 */
package com.privalia.gallery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.privalia.gallery.adapter.ControlAdapter;
import com.privalia.gallery.adapter.FilterAdapter;
import com.privalia.gallery.utils.AppUtils;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.DataBinder;
import com.privalia.gallery.utils.DialogDismiss;
import com.privalia.gallery.utils.RecyclerItemClickListener;
import com.facebook.ads.InterstitialAd;
import com.photovideozone.gallery.photogallery.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The activity is its own listener for all five sliders, and the FilterAdapter callback that
 * previews a tapped preset.
 */
public class EditorActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, FilterAdapter.FilterCallback {

    /**
     * Held so the inner listener and the AsyncTask can reach the activity as a Context.
     */
    public Activity activity = EditorActivity.this;

    public GPUImageView gpuImageView;

    private RecyclerView rvControl, rvFilter;

    public LinearLayout llFilter, llBrightness, llBlur, llContrast, llSaturation, llHue;

    public Animation slideUpAnimation;
    private Animation slideDownAnimation;

    private FilterAdapter filterAdapter;

    /**
     * Records which panel is open: 1 preset filters, 2 brightness, 3 contrast, 4 blur, 5
     * saturation, 6 hue, and 0 for none. hideLayout switches on it and resets it to 0, and
     * onBackPressed reads it to choose between closing a panel and leaving.
     */
    public int currentLayout = 0;

    public File imgFile;

    private TextView txtBrightness, txtContrast, txtBlur, txtSaturation, txtHue;

    public SeekBar brightnessSeekbar, contrastSeekbar, blurSeekbar, saturationSeekbar, hueSeekbar;

    /**
     * newSeekBarValue is the open panel's live progress, starting from its own slider when the
     * panel opens. oldSeekBarValue is the open panel's committed progress.
     */
    private int newSeekBarValue;
    public int oldSeekBarValue;

    /**
     * Scratch bounds of the linear map from slider progress 0 to 100 onto a filter parameter,
     * value = (end - start) * progress / 100 + start. Every branch sets both bounds before it uses
     * them.
     */
    private float start;
    private float end;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Scratch references. onProgressChanged points textView at the moved slider's label, and
     * hideLayout points seekBar at the closed panel's slider.
     */
    TextView textView;
    SeekBar seekBar;

    private float [] filterNewValue = new float [5];//[brightness, contrast, blur, saturation, hue]
    private float [] filterOldValue = new float [5];//[brightness, contrast, blur, saturation, hue]

    /**
     * Index of the preset passed to DataBinder.applyFilter. The new index follows the last tapped
     * preset, while the old index is the committed one placed at the head of every rebuilt chain.
     */
    private int newFilterPosition = 0;
    private int oldFilterPosition = 0;
    private InterstitialAd interstitialAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);


        // Lets the window paint its own status bar and clears translucency, so the black color set
        // on API 21 and up shows.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }


        // The image path must arrive under Constants.INT_imgPath. The same path is later handed to
        // CropActivity.
        imgFile = new File(getIntent().getExtras().getString(Constants.INT_imgPath));

        // Views are bound first, because bindClickEvent attaches to rvControl and the Glide
        // callback writes to gpuImageView.
        bindToolbar();
        bindControls();
        bindClickEvent();


        //Default Value for Effects
        filterOldValue[0] = 0.0F;
        filterNewValue[0] = 0.0F;

        // Like brightness 0.0, which is progress 50 on -0.5..0.5, each neutral value is what the
        // slider formula gives: contrast and saturation 1.0 at progress 50 on 0..2, and blur and
        // hue 0.0 at progress 0.
        filterOldValue[1] = 1.0F;
        filterNewValue[1] = 1.0F;

        filterOldValue[2] = 0.0F;
        filterNewValue[2] = 0.0F;

        filterOldValue[3] = 1.0F;
        filterNewValue[3] = 1.0F;

        filterOldValue[4] = 0.0F;
        filterNewValue[4] = 0.0F;


        // Glide decodes the file into a bitmap sized for a 900 by 900 target. The image view only
        // gets a picture once onResourceReady runs.
        Glide.with(activity).load(imgFile).asBitmap().into(new SimpleTarget<Bitmap>(900, 900) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                gpuImageView.setImage(resource);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void bindToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Enable back navigation on the toolbar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Set Title On Toolbar
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText("Editor");
    }

    private void bindControls() {

        gpuImageView = (GPUImageView) findViewById(R.id.gpuImageView);
        // CENTER_INSIDE fits the whole image inside the view without cropping it.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        rvControl = (RecyclerView) findViewById(R.id.rvControl);
        rvControl.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The item order from DataBinder.fetchControl lines up with the positions
        // ControlItemClickListener switches on: 0 opens the preset panel, 1 opens crop, and 2 to 6
        // open the slider panels.
        rvControl.setAdapter(new ControlAdapter(activity, DataBinder.fetchControl()));

        llFilter = (LinearLayout) findViewById(R.id.filterLayout);
        llBrightness = (LinearLayout) findViewById(R.id.brightnessLayout);
        llContrast = (LinearLayout) findViewById(R.id.contrastLayout);
        llBlur = (LinearLayout) findViewById(R.id.blurLayout);
        llSaturation = (LinearLayout) findViewById(R.id.saturationLayout);
        llHue = (LinearLayout) findViewById(R.id.hueLayout);

        slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

        rvFilter = (RecyclerView) findViewById(R.id.recyclerViewFilter);
        rvFilter.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(activity, DataBinder.fetchFilterData());
        rvFilter.setAdapter(filterAdapter);

        txtBrightness = (TextView) findViewById(R.id.txtBrightness);
        txtContrast = (TextView) findViewById(R.id.txtContrast);
        txtBlur = (TextView) findViewById(R.id.txtVignette);
        txtSaturation = (TextView) findViewById(R.id.txtSaturation);
        txtHue = (TextView) findViewById(R.id.txtSharp);

        brightnessSeekbar = (SeekBar) findViewById(R.id.brightnessSeekbar);
        contrastSeekbar = (SeekBar) findViewById(R.id.contrastSeekbar);
        blurSeekbar = (SeekBar) findViewById(R.id.blurSeekbar);
        saturationSeekbar = (SeekBar) findViewById(R.id.saturationSeekbar);
        hueSeekbar = (SeekBar) findViewById(R.id.hueSeekbar);

        // One listener serves all five sliders, and onProgressChanged tells them apart by view id.
        brightnessSeekbar.setOnSeekBarChangeListener(EditorActivity.this);
        contrastSeekbar.setOnSeekBarChangeListener(EditorActivity.this);
        blurSeekbar.setOnSeekBarChangeListener(EditorActivity.this);
        saturationSeekbar.setOnSeekBarChangeListener(EditorActivity.this);
        hueSeekbar.setOnSeekBarChangeListener(EditorActivity.this);

        prefs = activity.getSharedPreferences(Constants.PRFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

    }


    private void bindClickEvent() {
        // Taps on control items reach ControlItemClickListener with the adapter position.
        rvControl.addOnItemTouchListener(new RecyclerItemClickListener(activity,
                new ControlItemClickListener()));
    }

    // Method to Set Visibility To Layout
    public void changeVisibility(int filtrVisibility, int brightnessVisibility, int contrastVisibility,
                                 int blurVisibility, int saturationVisibility, int hueVisibility){
        // Takes one View visibility value per panel, in the order filter, brightness, contrast,
        // blur, saturation, hue. The listener always passes exactly one visibleLayout.
        llFilter.setVisibility(filtrVisibility);
        llBrightness.setVisibility(brightnessVisibility);
        llContrast.setVisibility(contrastVisibility);
        llBlur.setVisibility(blurVisibility);
        llSaturation.setVisibility(saturationVisibility);
        llHue.setVisibility(hueVisibility);
    }

    //Method To Hide Current Layout and reapply the saved filter and values
    private void hideLayout(int layout){
        // Each slider case recomputes its committed parameter from oldSeekBarValue with the same
        // formula as onProgressChanged. This keeps the committed value in step with the committed
        // progress even when back closes the panel without closeLayout.
        switch (layout){
            case 1 :
                // A preset previewed but not saved is dropped, so a later save keeps the old one.
                newFilterPosition = oldFilterPosition;
                filterAdapter.setSelection(oldFilterPosition);//To Set Position of Old Selected item
                llFilter.startAnimation(slideDownAnimation);
                llFilter.setVisibility(Constants.goneLayout);
                break;
            case 2 :
                start = -0.5F;
                end = 0.5F;
                // For example, committed progress 70 gives 1.0 * 70 / 100 - 0.5 = 0.2 brightness.
                filterOldValue[0] = (((end - start) * oldSeekBarValue / 100) + start);
                txtBrightness.setText(String.valueOf(oldSeekBarValue));
                llBrightness.startAnimation(slideDownAnimation);
                llBrightness.setVisibility(Constants.goneLayout);
                seekBar = brightnessSeekbar;
                break;
            case 3 :
                start = 0.0F;
                end = 2.0F;
                // Progress 50 gives 2.0 * 50 / 100 = 1.0, the default contrast. Progress 0 gives
                // 0.0 and progress 100 gives 2.0.
                filterOldValue[1] = (((end - start) * oldSeekBarValue / 100) + start);
                txtContrast.setText(String.valueOf(oldSeekBarValue));
                llContrast.startAnimation(slideDownAnimation);
                llContrast.setVisibility(Constants.goneLayout);
                seekBar = contrastSeekbar;
                break;
            case 4 :
                start = 0.0F;
                end = 1.0F;
                // Committed progress 40 gives a blur parameter of 1.0 * 40 / 100 = 0.4.
                filterOldValue[2] = (((end - start) * oldSeekBarValue / 100) + start);
                txtBlur.setText(String.valueOf(oldSeekBarValue));
                llBlur.startAnimation(slideDownAnimation);
                llBlur.setVisibility(Constants.goneLayout);
                seekBar = blurSeekbar;
                break;
            case 5 :
                start = 0.0F;
                end = 2.0F;
                filterOldValue[3] = (((end - start) * oldSeekBarValue / 100) + start);
                txtSaturation.setText(String.valueOf(oldSeekBarValue));
                llSaturation.startAnimation(slideDownAnimation);
                llSaturation.setVisibility(Constants.goneLayout);
                seekBar = saturationSeekbar;
                break;
            case 6 :
                start = 0.0F;
                end = 360.0F;
                // Committed progress 25 gives 360 * 25 / 100 = 90 degrees of hue.
                filterOldValue[4] = (((end - start) * oldSeekBarValue / 100) + start);
                txtHue.setText(String.valueOf(oldSeekBarValue));
                llHue.startAnimation(slideDownAnimation);
                llHue.setVisibility(Constants.goneLayout);
                seekBar = hueSeekbar;
                break;

        }

        // seekBar stays null until a slider panel has been hidden once, and the preset case does
        // not reassign it. setProgress fires onProgressChanged when the value differs, which
        // writes that slider's live value back to the committed progress.
        if (seekBar != null) {
            seekBar.setProgress(oldSeekBarValue);//Setting Seek Bar Old value
        }

        //Apply the filter chain to the image view
        List<GPUImageFilter> filters = new LinkedList<>();
            // The committed preset goes first and the five adjustments are built from committed
            // values. This replaces whatever preview onProgressChanged or FilterMethod last set.
            filters.add(DataBinder.applyFilter(activity, oldFilterPosition));
            filters.add(new GPUImageBrightnessFilter(filterOldValue[0]));
            filters.add(new GPUImageContrastFilter(filterOldValue[1]));
            filters.add(new GPUImageGaussianBlurFilter(filterOldValue[2]));
            filters.add(new GPUImageSaturationFilter(filterOldValue[3]));
            filters.add(new GPUImageHueFilter(filterOldValue[4]));

        gpuImageView.setFilter(new GPUImageFilterGroup(filters));

        currentLayout = 0;//Close Current Layout
    }

    @Override
    public void FilterMethod(int position) {
        // The preview shows the tapped preset on its own, without the five adjustments, until
        // hideLayout rebuilds the full chain. The choice stays only in newFilterPosition until
        // saveLayout commits it.
        gpuImageView.setFilter(DataBinder.applyFilter(activity, position));
        newFilterPosition = position;
    }

    /**
     * Takes a View, so it is called on a view click. It commits the live progress, preset and all
     * five values before hideLayout rebuilds the chain from the committed copies.
     */
    public void saveLayout(View v){
        oldSeekBarValue = newSeekBarValue;
        oldFilterPosition = newFilterPosition;

        for (int i = 0; i < filterNewValue.length; i++) {
            filterOldValue[i] = filterNewValue[i];
        }

        hideLayout(currentLayout);
    }

    public void closeLayout(View view){
        // Discards live slider values by copying the committed ones back. hideLayout then resets
        // the open slider to oldSeekBarValue and drops any unsaved preset.
        for (int i = 0; i < filterNewValue.length; i++) {
            filterNewValue[i] = filterOldValue[i];
        }
        hideLayout(currentLayout);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and also for setProgress calls from hideLayout. For example,
        // contrast progress 75 gives 2.0 * 75 / 100 = 1.5.
        switch (seekBar.getId()){
            case R.id.brightnessSeekbar:
                start= -0.5F;
                end= 0.5F;
                filterNewValue[0] = (((end - start) * progress / 100) + start);
                textView = txtBrightness;
                break;
            case R.id.contrastSeekbar :
                start= 0.0F;
                end= 2.0F;
                filterNewValue[1] = (((end - start) * progress / 100) + start);
                textView = txtContrast;
                break;
            case R.id.blurSeekbar :
                start= 0.0F;
                end= 1.0F;
                filterNewValue[2] = (((end - start) * progress / 100) + start);
                textView = txtBlur;
                break;
            case R.id.saturationSeekbar :
                start= 0.0F;
                end= 2.0F;
                filterNewValue[3] = (((end - start) * progress / 100) + start);
                textView = txtSaturation;
                break;
            case R.id.hueSeekbar :
                start= 0.0F;
                end= 360.0F;
                filterNewValue[4] = (((end - start) * progress / 100) + start);
                textView = txtHue;
                break;
        }
        textView.setText(String.valueOf(progress));

        //Apply the filter chain to the image view
        List<GPUImageFilter> filters = new LinkedList<>();
        // The live adjustments are stacked on the committed preset, oldFilterPosition, not on
        // newFilterPosition.
        filters.add(DataBinder.applyFilter(activity, oldFilterPosition));
        filters.add(new GPUImageBrightnessFilter(filterNewValue[0]));
        filters.add(new GPUImageContrastFilter(filterNewValue[1]));
        filters.add(new GPUImageGaussianBlurFilter(filterNewValue[2]));
        filters.add(new GPUImageSaturationFilter(filterNewValue[3]));
        filters.add(new GPUImageHueFilter(filterNewValue[4]));

        gpuImageView.setFilter(new GPUImageFilterGroup(filters));
        // Stored so that saveLayout can commit this progress for the open panel.
        newSeekBarValue = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Each slider case snapshots the slider's current progress into both the old and the new
     * value, so a close without any move restores it. Opening a panel replaces any visible one
     * through changeVisibility and overwrites currentLayout.
     */
    class ControlItemClickListener  implements RecyclerItemClickListener.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            switch (position){
                case 0 :
                    currentLayout = 1;
                    llFilter.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.visibleLayout, Constants.goneLayout,
                            Constants.goneLayout, Constants.goneLayout, Constants.goneLayout, Constants.goneLayout);
                    break;
                case 2 :
                    currentLayout = 2;
                    oldSeekBarValue = newSeekBarValue = brightnessSeekbar.getProgress();
                    llBrightness.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.goneLayout, Constants.visibleLayout,
                            Constants.goneLayout, Constants.goneLayout, Constants.goneLayout, Constants.goneLayout);
                    break;
                case 3 :
                    currentLayout = 3;
                    oldSeekBarValue = newSeekBarValue = contrastSeekbar.getProgress();
                    llContrast.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.goneLayout,Constants.goneLayout,
                            Constants.visibleLayout, Constants.goneLayout, Constants.goneLayout, Constants.goneLayout);
                    break;
                case 4 :
                    currentLayout = 4;
                    oldSeekBarValue = newSeekBarValue = blurSeekbar.getProgress();
                    llBlur.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.goneLayout, Constants.goneLayout,
                            Constants.goneLayout, Constants.visibleLayout, Constants.goneLayout, Constants.goneLayout);
                    break;
                case 5 :
                    currentLayout = 5;
                    oldSeekBarValue = newSeekBarValue = saturationSeekbar.getProgress();
                    llSaturation.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.goneLayout, Constants.goneLayout,
                            Constants.goneLayout, Constants.goneLayout, Constants.visibleLayout, Constants.goneLayout);
                    break;
                case 6 :
                    currentLayout = 6;
                    oldSeekBarValue = newSeekBarValue = hueSeekbar.getProgress();
                    llHue.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.goneLayout, Constants.goneLayout,
                            Constants.goneLayout, Constants.goneLayout, Constants.goneLayout, Constants.visibleLayout);
                    break;
                case 1 :
                    // Opens CropActivity on the original file path with request code 258. The
                    // cropped bitmap comes back through Constants.cropBitmap in onActivityResult,
                    // and currentLayout is left unchanged.
                    Intent intentCrop = new Intent(activity, CropActivity.class);
                    intentCrop.putExtra(Constants.INT_imgPath, imgFile.getAbsolutePath());
                    startActivityForResult(intentCrop, 258);
                    break;

            }
        }
    }



    @SuppressLint("StaticFieldLeak")
    public class savePicture extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog;//Custom Progress Dialog
        Bitmap bitmap;
        File outputFile;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
             // The filtered bitmap is read here on the UI thread, before doInBackground needs it.
             bitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
        }

        @Override
        public Void doInBackground(Void... params) {


            try {

                File sdDir = AppUtils.createGalleryDirectory();
                String time = AppUtils.getTimeNow();
                // The name is IMG_ plus AppUtils.getTimeNow() with a .jpg suffix, inside the
                // directory from AppUtils.createGalleryDirectory.
                outputFile = new File(sdDir, "IMG_" + time + ".jpg");

                FileOutputStream fos = new FileOutputStream(outputFile);
                // JPEG quality is 100. If opening, writing or closing throws, the error is logged
                // and outputFile is cleared, so onPostExecute reports the failure.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                // Reached only after the stream closed without error, so only a written file is
                // handed to the media store.
                AppUtils.refreshMediaStore(activity, outputFile);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                outputFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                outputFile = null;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Drops the reference to the rendered bitmap once the write has finished.
            bitmap = null;

            DialogDismiss.dismissWithCheck(progressDialog);
            // A failed save keeps the editor open with the edits.
            if (outputFile == null) {
                Toast.makeText(activity, "Image save failed.", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, "Image saved to " +
                    outputFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();

            // The editor closes after each successful save.
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A crop result replaces the source image with Constants.cropBitmap, then reapplies
            // the committed preset and adjustments so the earlier edits carry over to the cropped
            // image.
            if (requestCode == 258 && Constants.cropBitmap != null){
                gpuImageView.getGPUImage().deleteImage();
                gpuImageView.setImage(Constants.cropBitmap);
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(DataBinder.applyFilter(activity, oldFilterPosition));
                filters.add(new GPUImageBrightnessFilter(filterOldValue[0]));
                filters.add(new GPUImageContrastFilter(filterOldValue[1]));
                filters.add(new GPUImageGaussianBlurFilter(filterOldValue[2]));
                filters.add(new GPUImageSaturationFilter(filterOldValue[3]));
                filters.add(new GPUImageHueFilter(filterOldValue[4]));
                gpuImageView.setFilter(new GPUImageFilterGroup(filters));

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // With a panel open, back closes it through hideLayout. The open slider is still reset to
        // its committed progress there.
        if (currentLayout != 0) {
            hideLayout(currentLayout);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                new savePicture().execute();
                // Set as soon as the save starts, before its outcome is known.
                Constants.IsChanged = true;
                break;
            case android.R.id.home:
                // The toolbar up arrow acts like back, so it closes an open panel before it leaves
                // the screen.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
