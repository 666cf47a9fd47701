/*
 * Shows a chosen image file for cropping and hands the cropped bitmap back through the shared
 * Constants.cropBitmap field. onCreate reads the file path from the intent and wires the toolbar,
 * the views and the click handlers. It then asks Glide to decode the file asynchronously into a
 * bitmap for the CropImageView, and fills a horizontal list of aspect-ratio presets from
 * DataBinder. The flip, rotate and number-picker controls change the view's image or rotation. The
 * Done menu item starts an asynchronous crop, whose callback stores the result, sets RESULT_OK and
 * finishes. The adapter and activity share the selection index and originalBitmap.
 */
package com.privalia.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.privalia.gallery.model.Crop;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.DataBinder;
import com.photovideozone.gallery.photogallery.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

import me.angrybyte.numberpicker.listener.OnValueChangeListener;
import me.angrybyte.numberpicker.view.ActualNumberPicker;

/**
 * The activity is its own crop-complete, image-load and number-picker listener; bindControls
 * registers it with the views, so those callbacks arrive here.
 */
public class CropActivity extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener, CropImageView.OnSetImageUriCompleteListener, OnValueChangeListener {
    private ActualNumberPicker angleImage;
    /**
     * Held as a Context for Glide, the adapter, the dialog and the window calls.
     */
    private Activity activity = this;
    private CropAdapter cropAdapter;
    /**
     * Replaced wholesale by loadData, so the adapter works on the list returned by DataBinder, not
     * this initial empty one.
     */
    private ArrayList<Crop> cropArrayList = new ArrayList<>();
    public CropImageView cropImageView;
    private LinearLayout flipImage;
    private File imgFile;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Null until Glide delivers the decoded image. After that it is replaced by each flip and
     * finally by the cropped result.
     */
    public Bitmap originalBitmap;
    private RecyclerView recyclerViewCrop;
    private LinearLayout rotateImage;
    /**
     * Position of the highlighted preset, kept as a string. "0" highlights the first preset, which
     * matches the free aspect ratio set in bindControls. An empty string means no row is
     * highlighted.
     */
    public String selection = "0";

    /**
     * Lists the crop presets and applies the tapped preset's aspect ratio to the activity's
     * cropImageView.
     */
    public class CropAdapter extends RecyclerView.Adapter<CropAdapter.ViewHolder> {
        Context context;
        ArrayList<Crop> items;

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout border;
            ImageView cropImage;
            TextView cropText;

            public ViewHolder(View view) {
                super(view);
                this.cropImage = (ImageView) view.findViewById(R.id.cropImage);
                this.cropText = (TextView) view.findViewById(R.id.cropText);
                this.border = (LinearLayout) view.findViewById(R.id.border);
            }
        }

        public CropAdapter(Context context, ArrayList<Crop> arrayList) {
            this.items = arrayList;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            // The empty check runs first, so Integer.parseInt never sees "". For example, with
            // selection "2" only the row at position 2 gets Constants.selectedColor.
            if (CropActivity.this.selection.equals("") || position != Integer.parseInt(CropActivity.this.selection)) {
                viewHolder.cropImage.setColorFilter(ContextCompat.getColor(CropActivity.this.getApplicationContext(), Constants.normalColor));
                viewHolder.cropText.setTextColor(ContextCompat.getColor(CropActivity.this.getApplicationContext(), Constants.normalColor));
            } else {
                viewHolder.cropImage.setColorFilter(ContextCompat.getColor(CropActivity.this.getApplicationContext(), Constants.selectedColor));
                viewHolder.cropText.setTextColor(ContextCompat.getColor(CropActivity.this.getApplicationContext(), Constants.selectedColor));
            }
            viewHolder.cropImage.setImageResource(this.items.get(position).getImage());
            viewHolder.cropText.setText(this.items.get(position).getText());
            // The listener keeps the position from bind time. notifyDataSetChanged rebinds every
            // row, so the highlight moves from the old row to the tapped one.
            viewHolder.border.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CropActivity.this.selection = String.valueOf(position);
                    CropAdapter.this.notifyDataSetChanged();
                    // Position 0 is free-form. Any other preset locks the ratio to its
                    // getLeft:getRight values, so a preset with 16 and 9 would give a 16:9 frame.
                    if (position == 0) {
                        CropActivity.this.cropImageView.setFixedAspectRatio(false);
                    } else {
                        CropActivity.this.cropImageView.setFixedAspectRatio(true);
                        CropActivity.this.cropImageView.setAspectRatio(CropAdapter.this.items.get(position).getLeft(), CropAdapter.this.items.get(position).getRight());
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_crop, viewGroup, false));
        }
    }

    /**
     * Must run after setContentView, since every lookup here needs the inflated layout.
     * clickEvents also relies on the fields set here.
     */
    private void bindControls() {
        this.recyclerViewCrop = (RecyclerView) findViewById(R.id.recyclerViewCrop);
        this.linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.recyclerViewCrop.setLayoutManager(this.linearLayoutManager);
        this.cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        this.cropImageView.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);
        this.cropImageView.setFixedAspectRatio(false);
        // With auto zoom off, the crop window does not change the zoom while it is dragged.
        this.cropImageView.setAutoZoomEnabled(false);
        this.cropImageView.setShowCropOverlay(true);
        this.cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        this.cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        // The activity receives the load-failure and crop-result callbacks.
        this.cropImageView.setOnSetImageUriCompleteListener(this);
        this.cropImageView.setOnCropImageCompleteListener(this);
        this.flipImage = (LinearLayout) findViewById(R.id.flipImage);
        this.rotateImage = (LinearLayout) findViewById(R.id.rotateImage);
        this.angleImage = (ActualNumberPicker) findViewById(R.id.angleImage);
        this.angleImage.setListener(this);
    }

    /**
     * Puts the toolbar in place of the action bar and makes the home button work as back;
     * onOptionsItemSelected handles it.
     */
    private void bindToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText("Crop Image");
    }

    private void clickEvents() {
        this.flipImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flipping replaces originalBitmap with a mirrored copy and reloads it into the
                // view. Rotation done by the view does not change originalBitmap; reloading resets
                // it, so the opposite angle is set again, which mirrors the picture as shown.
                // Before the image has loaded there is nothing to flip.
                if (CropActivity.this.originalBitmap == null) {
                    return;
                }
                // Example: if the view shows 90 degrees, the reloaded bitmap is set to 270. At 0
                // it stays 0, because (360 - 0) % 360 is 0.
                int degrees = CropActivity.this.cropImageView.getRotatedDegrees();
                CropActivity.this.originalBitmap = CropActivity.this.flipImg(CropActivity.this.originalBitmap);
                CropActivity.this.cropImageView.setImageBitmap(CropActivity.this.originalBitmap);
                CropActivity.this.cropImageView.setRotatedDegrees((360 - degrees) % 360);
            }
        });
        this.rotateImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Adds 90 degrees to the current rotation each tap. The number picker instead sets
                // an absolute angle.
                CropActivity.this.cropImageView.rotateImage(90);
            }
        });
    }

    /**
     * preScale(-1, 1) mirrors the bitmap left to right at full size without filtering. The result
     * is stored in originalBitmap as well as returned.
     */
    public Bitmap flipImg(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        this.originalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return this.originalBitmap;
    }

    /**
     * Runs after bindControls, because it needs recyclerViewCrop.
     */
    private void loadData() {
        this.cropArrayList.clear();
        this.cropArrayList = DataBinder.fetchCrop();
        this.cropAdapter = new CropAdapter(this.activity, this.cropArrayList);
        this.recyclerViewCrop.setAdapter(this.cropAdapter);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The Glide load only starts decoding here. originalBitmap stays null until its callback runs,
     * which the flip handler checks for.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_crop);
        Window window = this.activity.getWindow();
        // Let the window draw the status bar background and drop translucency
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(this.activity, R.color.black));
        }
        // The path comes from the Constants.INT_imgPath extra, which the launching screen must
        // supply.
        this.imgFile = new File(getIntent().getExtras().getString(Constants.INT_imgPath));
        // Cleared so that a bitmap from an earlier crop cannot be read as this session's result if
        // the user backs out.
        Constants.cropBitmap = null;
        bindToolbar();
        bindControls();
        clickEvents();
        // The target asks Glide for a bitmap sized for 900 by 900, so large files are decoded
        // smaller than their full resolution.
        Glide.with(this.activity).load(this.imgFile).asBitmap().into(new SimpleTarget<Bitmap>(900, 900) {
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                CropActivity.this.originalBitmap = bitmap;
                CropActivity.this.cropImageView.setImageBitmap(bitmap);
            }
        });
        loadData();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the Done item that onOptionsItemSelected turns into a crop.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when getCroppedImageAsync finishes. On success an oval crop shape is turned into an
     * oval bitmap and the result is published through Constants.cropBitmap before finishing with
     * RESULT_OK. On error only a toast is shown and the activity stays open.
     */
    public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult cropResult) {
        if (cropResult.getError() == null) {
            Bitmap croppedBitmap;
            if (this.cropImageView.getCropShape() == CropImageView.CropShape.OVAL) {
                croppedBitmap = CropImage.toOvalBitmap(cropResult.getBitmap());
            } else {
                croppedBitmap = cropResult.getBitmap();
            }
            this.originalBitmap = croppedBitmap;
            Constants.cropBitmap = croppedBitmap;
            setResult(RESULT_OK);
            finish();
            System.gc();
            return;
        }
        Toast.makeText(this, "Image crop failed.", Toast.LENGTH_LONG).show();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Constants.IsChanged is set as soon as the crop starts, before onCropImageComplete
        // reports success or failure.
        if (itemId == R.id.menu_done) {
            this.cropImageView.getCroppedImageAsync();
            Constants.IsChanged = true;
            return true;
        }
        return false;
    }

    /**
     * On a load error the dialog cannot be dismissed except through its button, which closes the
     * activity.
     */
    public void onSetImageUriComplete(CropImageView cropImageView, Uri uri, Exception exception) {
        if (exception != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(getResources().getString(R.string.sdcard_error));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    CropActivity.this.finish();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * newValue is applied as the absolute rotation in degrees, not added to the current one.
     */
    public void onValueChanged(int oldValue, int newValue) {
        // Example: moving the picker from 45 to 90 leaves the image at 90 degrees, not 135.
        this.cropImageView.setRotatedDegrees(newValue);
    }
}
