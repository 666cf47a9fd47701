/*
 * Shows the media of one album in a grid and runs bulk actions on a multi-selection of it.
 * onCreate reads the album name and bucket id from the intent, builds the toolbar and controls,
 * then FetchAlbumItem fills the shared static Constants.IMAGE_LIST (from the favorites database or
 * by filtering Constants.CUSTOM_MEDIA_ARRAY_LIST on the bucket id) and attaches AdapterAlbumItem,
 * which draws straight from that list. A long press opens an action mode whose selection is
 * mirrored in the adapter's itemChecked array by position. The bottom bar and a popup menu then
 * start AsyncTasks that favorite, unfavorite, delete, copy, move or share the checked items, each
 * indexing IMAGE_LIST with itemChecked. Tasks that drop items remove them from IMAGE_LIST in
 * onPostExecute, finish the action mode and leave the screen once the list is empty.
 */
package com.privalia.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.privalia.gallery.adapter.FolderAdapter;
import com.privalia.gallery.model.CustomMedia;
import com.privalia.gallery.utils.AppUtils;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.DBHelper;
import com.privalia.gallery.utils.DialogDismiss;
import com.privalia.gallery.utils.SharedPref;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.photovideozone.gallery.photogallery.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so one onClick serves both the bottom operation bar and the
 * items of the More popup.
 */
public class AlbumItemActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as a field so the anonymous listeners and inner AsyncTasks can reach the activity as a
     * Context without writing AlbumItemActivity.this.
     */
    public Activity activity = this;
    public GridView gvAlbumItem;
    public LinearLayout llOperation;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; getView draws selection
     * overlays only while it is set, and onResume skips its refresh while it is set.
     */
    public ActionMode mActionMode;
    /**
     * Stays null until FetchAlbumItem finds at least one item, which is why onResume checks it
     * before touching the grid.
     */
    public AdapterAlbumItem mAdapterAlbumItem;
    /**
     * Select-all toggle for the action mode: true means the next menu_select press checks every
     * item, false means it clears them; onCreateActionMode resets it to true.
     */
    public boolean canAddItem;
    /**
     * Chooses which task the copy/move dialog starts: true runs CopyMultiple, false runs
     * MoveMultiple. Set by popupCopyTo or popupMoveTo just before openCopyMoveDialog.
     */
    public boolean flagCopy = true;
    /**
     * Absolute path of the destination directory, written by openCopyMoveDialog before it starts
     * CopyMultiple or MoveMultiple, which join it with each source file name.
     */
    public String parentName;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private Toolbar toolbar;
    private PopupWindow popupWindow;
    private String albumName;
    private int albumPosition;
    /**
     * Bucket id from the intent; FetchAlbumItem keeps only entries of CUSTOM_MEDIA_ARRAY_LIST
     * whose bucket id equals it, unless the favorites album is open.
     */
    public String bucketId;


    /*interstitial ad*/
    private InterstitialAd interstitialAd;
    /**
     * Log tag, the simple class name, used by the interstitial listener.
     */
    private final String TAG = AlbumItemActivity.class.getSimpleName();


    /**
     * Creates the interstitial with the placement id from resources and starts loading it; the
     * listener only logs. Loading is asynchronous, so the ad is usually not ready the instant
     * onCreate returns; showAdWithDelay checks readiness before showing it.
     */
    public void LOADINT() {

        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(AlbumItemActivity.this, getResources().getString(R.string.interstitial_fb1));

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        // loadAd returns at once; the outcome arrives later through onAdLoaded or onError on the
        // listener built above.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Shows the interstitial right away if it is ready and returns silently otherwise. There is no
     * delay here despite the name, and no reload after showing; only AddFavoriteMultiple calls it.
     */
    private void showAdWithDelay() {
        // Covers both a call before LOADINT ran and a load that has not finished or ended in
        // onError.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }
        // Do not show the ad if it is already expired or invalidated.
        if (interstitialAd.isAdInvalidated()) {
            return;
        }
        // Show the ad
        interstitialAd.show();
    }
    /*third party ad close*/

    /*-----Control Initialise-----*/
    private void bindControl() {
        // Called from onCreate after bindToolbar; sets up the grid without an adapter, which
        // FetchAlbumItem attaches later.
        gvAlbumItem = findViewById(R.id.gvAlbumItem);
        // The column count is stored as a string preference, so it is parsed here;
        // Integer.parseInt throws NumberFormatException if the stored text is not a number.
        gvAlbumItem.setNumColumns(Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn")));
        // Multiple-modal choice mode turns a long press into an action mode that reports each
        // check change to the MultiChoiceModeListener.
        gvAlbumItem.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        // No listener yet; the real one is installed in FetchAlbumItem.onPostExecute once the
        // adapter and its itemChecked array exist.
        gvAlbumItem.setMultiChoiceModeListener(null);
        gvAlbumItem.setTextFilterEnabled(true);

        sharedPreferences = getSharedPreferences(Constants.PRFS_NAME, MODE_PRIVATE);
        editor = sharedPreferences.edit();

        llOperation = (LinearLayout) findViewById(R.id.llOperation);
        llOperation.setVisibility(View.GONE);
        // View.setElevation exists from API 21; below that ViewCompat is used. 400 dp is converted
        // to pixels first, so the bar sits above the grid.
        if (Build.VERSION.SDK_INT >= 21) {
            llOperation.setElevation(AppUtils.DPtoPX(activity, 400));
        } else {
            ViewCompat.setElevation(llOperation, AppUtils.DPtoPX(activity, 400));
        }

        findViewById(R.id.llUnFavorite).setOnClickListener(this);
        findViewById(R.id.llFavorite).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
        findViewById(R.id.llMore).setOnClickListener(this);

        // In the favorites album only the Unfavorite button is shown, elsewhere only Favorite, so
        // the two never appear together.
        if (Constants.flagForFavorite) {
            findViewById(R.id.llFavorite).setVisibility(View.GONE);
            findViewById(R.id.llUnFavorite).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
            findViewById(R.id.llUnFavorite).setVisibility(View.GONE);
        }

    }

    /*-----Toolbar Initialise-----*/
    private void bindToolbar() {
        // Needs albumName, so onCreate must read the intent extras before calling this.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(albumName);
    }

    /**
     * Called after tasks that take items out of IMAGE_LIST; an empty list leaves the screen
     * instead of showing an empty grid.
     */
    public void checkDataEmpty() {
        if (Constants.IMAGE_LIST.size() <= 0) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Switches on the clicked view's id; the popup item ids arrive here too because their views
     * register this activity as their listener when the popup is built.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llDelete: {
                // Deletion waits for confirmation: DeleteMultiple starts only from the Confirm
                // button, and Cancel just dismisses the dialog.
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_delete);
                TextView btnCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                TextView btnConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                TextView txtWarning = dialog.findViewById(R.id.txtWarning);
                // The count comes from the grid's own checked state. For example, with 3 items
                // checked it reads "Are you sure to delete 3 files?".
                txtWarning.setText("Are you sure to delete " + gvAlbumItem.getCheckedItemCount() + " files?");
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialog);
                        // The dialog is dismissed before the task starts, and the task's own
                        // progress dialog then takes its place.
                        new DeleteMultiple().execute();
                    }
                });
                dialog.show();
                // Constants.IsChanged is set when the dialog opens, before the user confirms or
                // cancels.
                Constants.IsChanged = true;
                break;
            }
            case R.id.llFavorite: {
                // The shared flag is raised before the task starts, on the main thread.
                Constants.flagFavoriteChange = true;
                new AddFavoriteMultiple().execute();
                break;
            }
            case R.id.llMore: {
                // Inflated fresh on every More press; each popup row sends its click back to this
                // same onClick.
                View view = LayoutInflater.from(activity).inflate(R.layout.popup_menu_album_item, null, false);
                view.findViewById(R.id.popupCopyTo).setOnClickListener(this);
                view.findViewById(R.id.popupMoveTo).setOnClickListener(this);
                view.findViewById(R.id.popupShare).setOnClickListener(this);

                /*dim background window */
                final Window window = activity.getWindow();
                // Focusable plus outside-touchable with a background drawable lets a tap outside
                // the popup dismiss it; the transparent ColorDrawable gives it a background
                // without drawing one.
                popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Undoes the dimming done below, whichever way the popup closes: outside tap, back
                // key, or dismissPopupWindow from a popup item.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.alpha = 1f;
                        window.setAttributes(layoutParams);
                    }
                });

                // AppUtils.getViewCoordinates gets the More button and the inflated content; index
                // 0 is used as x and index 1 as y.
                int[] popupCoordinates = AppUtils.getViewCoordinates(findViewById(R.id.llMore), view);

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Dims the whole activity window to 70% opacity while the popup is up; the dismiss
                // listener restores it to 1.
                layoutParams.alpha = 0.7f;
                window.setAttributes(layoutParams);

                // TOP|START gravity makes the two coordinates an offset from the window's top-left
                // corner.
                popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, popupCoordinates[0], popupCoordinates[1]);
                break;
            }
            case R.id.llUnFavorite: {
                Constants.flagFavoriteChange = true;
                new RemoveFavoriteMultiple().execute();
                break;
            }
            case R.id.popupCopyTo: {
                // The popup is closed first so its dismiss listener restores the window alpha
                // before the next dialog appears.
                DialogDismiss.dismissPopupWindow(popupWindow);
                flagCopy = true;
                openCopyMoveDialog();
                break;
            }
            case R.id.popupMoveTo: {
                DialogDismiss.dismissPopupWindow(popupWindow);
                flagCopy = false;
                openCopyMoveDialog();
                break;
            }
            case R.id.popupShare: {
                DialogDismiss.dismissPopupWindow(popupWindow);
                new ShareMultiple().execute();
                break;
            }
        }
    }

    /*banner ads*/
    public void loadFbBanner(Activity activity, LinearLayout llNative_banner_ad_container) {
        // Create a banner's ad view with the placement ID from resources.
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner1), AdSize.BANNER_HEIGHT_50);

        // Every callback is empty, so a failed banner load leaves the container holding an empty
        // AdView.
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // The AdView is added to the container right after the load request; the ad fills it
        // asynchronously when it arrives.
        adView.loadAd(adView.buildLoadAdConfig()
                .withAdListener(adListener).build());
        // Add the ad view to your activity layout
        llNative_banner_ad_container.addView(adView);
    }
/*close banner ads*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the layout and loads both ads, then reads the extras; getExtras() must be non-null,
        // so the activity has to be started with the album extras in its intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_item);
        /*initialise ads third party*/
        LOADINT();

        loadFbBanner(AlbumItemActivity.this, (LinearLayout) findViewById(R.id.native_banner_ad_container));

        /*close ads*/
        albumPosition = getIntent().getExtras().getInt(Constants.INT_albumPosition);
        albumName = getIntent().getExtras().getString(Constants.INT_albumName);
        bucketId = getIntent().getExtras().getString(Constants.INT_bucketId);
        // Order matters: albumName is read just above, then bindToolbar, then bindControl creates
        // the grid that FetchAlbumItem fills.
        bindToolbar();
        bindControl();
        // Runs off the main thread; until it finishes the grid has no adapter and no click or
        // selection listener.
        new FetchAlbumItem().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only home and menu_slide_show are handled in onOptionsItemSelected; any other item of
        // this menu falls through to the superclass.
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Releases the interstitial created in LOADINT before the activity is torn down.
        interstitialAd.destroy();
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case breaks and then also passes the item to the superclass, which returns its
        // result.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.menu_slide_show: {
                Intent mIntent = new Intent(activity, SlideShowActivity.class);
                // Starts the slide show at index 0 and passes no list; the slide show gets no
                // album data from this intent.
                mIntent.putExtra(Constants.INT_position, 0);
                startActivity(mIntent);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs on return from ShowImageActivity or SlideShowActivity, which share the static
        // IMAGE_LIST.
        super.onResume();
        // Skipped while a selection is in progress, and before FetchAlbumItem has produced an
        // adapter. The column preference is re-read so a change made elsewhere takes effect, and
        // an emptied list closes the screen.
        if (mActionMode == null && mAdapterAlbumItem != null) {
            int gridColumnInt = Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn"));
            if (gvAlbumItem.getNumColumns() != gridColumnInt) {
                gvAlbumItem.setNumColumns(gridColumnInt);
            }
            if (Constants.IMAGE_LIST.size() > 0) {
                mAdapterAlbumItem.notifyDataSetChanged();
            } else
                onBackPressed();
        }
    }

    /**
     * Offers two ways to pick the destination, an existing album or a new folder. Both end by
     * setting parentName and starting CopyMultiple or MoveMultiple as flagCopy says, so parentName
     * is written before the task reads it.
     */
    public void openCopyMoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_move_copy);
        // Not cancelable by back or outside touch, so the Cancel button and a choice are the only
        // ways out.
        dialog.setCancelable(false);
        if (flagCopy) {
            TextView txtTitle = dialog.findViewById(R.id.txtTitleBottomSheet);
            txtTitle.setText("Copy To");
        } else {
            TextView txtTitle = dialog.findViewById(R.id.txtTitleBottomSheet);
            txtTitle.setText("Move To");
        }
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });
        ListView listView = dialog.findViewById(R.id.listViewFolder);
        // Rows are the albums of Constants.ALBUM_LIST_NEW; the clicked position below indexes that
        // same list.
        listView.setAdapter(new FolderAdapter(activity, Constants.ALBUM_LIST_NEW));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismiss.dismissWithCheck(dialog);
                // The destination is the folder holding the album's media path; for example
                // "/sdcard/Pictures/Trip/a.jpg" gives "/sdcard/Pictures/Trip".
                parentName = new File(Constants.ALBUM_LIST_NEW.get(position).getMediaPath()).getParent();
                if (flagCopy) {
                    new CopyMultiple().execute();
                } else {
                    new MoveMultiple().execute();
                }
            }
        });

        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
                final Dialog dialogNew = new Dialog(activity, R.style.CustomDialog);
                dialogNew.setContentView(R.layout.dialog_create_new);
                final EditText txtNewAlbum = dialogNew.findViewById(R.id.txtNewAlbum);
                dialogNew.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialogNew);
                    }
                });
                dialogNew.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newAlbumName = txtNewAlbum.getText().toString();
                        // An empty name keeps the dialog open and marks the field with an error;
                        // no task starts.
                        if (newAlbumName.isEmpty()) {
                            txtNewAlbum.requestFocus();
                            txtNewAlbum.setError("Album name can not be empty!");
                        } else {
                            // The new album is a subfolder of AppUtils.createGalleryDirectory();
                            // an existing folder of the same name is reused, so items go into it
                            // alongside what is already there.
                            File file = new File(AppUtils.createGalleryDirectory(), newAlbumName);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            // parentName is set before the dialog closes and the task starts, so
                            // the task reads the new path.
                            parentName = file.getAbsolutePath();
                            DialogDismiss.dismissWithCheck(dialogNew);
                            if (flagCopy) {
                                new CopyMultiple().execute();
                            } else {
                                new MoveMultiple().execute();
                            }
                        }
                    }
                });
                dialogNew.show();
            }
        });
        dialog.show();

    }

    /*-----AdapterAlbumItem Adapter Class-----*/
    private class AdapterAlbumItem extends BaseAdapter {
        Context context;
        /**
         * The adapter reads Constants.IMAGE_LIST directly, so a change to that list shows only
         * after notifyDataSetChanged. itemChecked holds the checked state by grid position, stays
         * null until resetData, and keeps the length of the list at the moment the action mode
         * started.
         */
        public boolean[] itemChecked;
        /**
         * Holds only the checked positions, kept in step with itemChecked by toggleSelection.
         */
        private SparseBooleanArray mSelectedItemsIds;

        /**
         * Stores the context used for Glide loads; inflation uses the activity field instead.
         */
        public AdapterAlbumItem(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Sized live from the shared list, so removals show after the next
            // notifyDataSetChanged.
            return Constants.IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the media item; callers read IMAGE_LIST by position
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // ViewHolder pattern: a recycled view keeps its looked-up children in its tag, so
            // findViewById runs only for newly inflated rows.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_album_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgView);
                viewHolder.videoView = (ImageView) convertView.findViewById(R.id.imgVideo);
                viewHolder.selectedLayout = (RelativeLayout) convertView.findViewById(R.id.llSelected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (Constants.IMAGE_LIST.size() > 0) {
                // Copied into a final local because the anonymous Glide targets can capture only
                // effectively final variables, and viewHolder is reassigned above.
                final ViewHolder targetHolder = viewHolder;
                // The mActionMode check comes first, so itemChecked, which is null before the
                // first action mode, is read only while a selection is active.
                if (mActionMode != null && itemChecked[position]) {
                    viewHolder.selectedLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectedLayout.setVisibility(View.GONE);
                }
                // Items with media type 3 show the videoView overlay; both branches load the media
                // path as a 250x250 bitmap into the same ImageView.
                if (Constants.IMAGE_LIST.get(position).getMediaType() == 3) {
                    viewHolder.videoView.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(Constants.IMAGE_LIST.get(position).getMediaPath())
                            .asBitmap()
                            .override(250, 250)
                            .into(new BitmapImageViewTarget(viewHolder.imageView) {
                                // The super call hands the bitmap to the target's view; the
                                // holder's ImageView is that same view.
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    super.onResourceReady(resource, glideAnimation);
                                    targetHolder.imageView.setImageBitmap(resource);
                                }
                            });
                } else {
                    viewHolder.videoView.setVisibility(View.GONE);
                    Glide.with(context)
                            .load(Constants.IMAGE_LIST.get(position).getMediaPath())
                            .asBitmap()
                            .override(250, 250)
                            .into(new BitmapImageViewTarget(viewHolder.imageView) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                    super.onResourceReady(resource, glideAnimation);
                                    targetHolder.imageView.setImageBitmap(resource);
                                }
                            });
                }
                return convertView;
            }
            // With an empty list the view is returned without binding any media.
            return convertView;
        }

        /**
         * Clears only the sparse set; onDestroyActionMode clears itemChecked itself just before
         * calling this.
         */
        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Called from onCreateActionMode, so each selection session starts with a fresh all-false
         * array sized to the current list. For example, 8 items give itemChecked of length 8.
         */
        public void resetData() {
            itemChecked = new boolean[Constants.IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();

        }

        /**
         * Keeps itemChecked and mSelectedItemsIds in step and redraws so the overlay follows the
         * check state; an unchecked position is removed from the sparse set rather than stored as
         * false.
         */
        public void toggleSelection(int position, boolean value) {
            itemChecked[position] = value;
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Cached child views of one grid cell: thumbnail, video overlay and selection overlay.
         */
        public class ViewHolder {
            ImageView imageView, videoView;
            RelativeLayout selectedLayout;
        }
    }
    /*-----FetchAlbumItem AsyncTask Class-----*/

    private class FetchAlbumItem extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute and closed in onPostExecute, so it spans the background query.
         */
        DBHelper dbHelper;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The shared list is emptied and the adapter dropped on the main thread before the
            // background fill starts.
            Constants.IMAGE_LIST.clear();
            mAdapterAlbumItem = null;
            dbHelper = new DBHelper(activity);
        }

        @Override
        public Void doInBackground(Void... params) {
            // The favorites album replaces the list with the database result, which onPostExecute
            // checks for null; other albums append matching entries to the list cleared in
            // onPreExecute.
            if (Constants.flagForFavorite) {
                Constants.IMAGE_LIST = dbHelper.getFavoriteFile();
            } else {
                for (CustomMedia customMedia : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                    if (customMedia.getMediaBucketId().equals(bucketId)) {
                        Constants.IMAGE_LIST.add(customMedia);
                    }
                }
                // Sorting is applied only to bucket albums; the favorites list is not sorted here.
                AppUtils.sortImageList(activity);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The database is closed before the result is handled, including when the activity
            // then finishes.
            dbHelper.close();
            if (Constants.IMAGE_LIST == null) {
                finish();
            } else if (Constants.IMAGE_LIST.size() > 0) {
                mAdapterAlbumItem = null;
                // A new adapter is built on each fetch; items are shown only when the list is
                // non-empty.
                mAdapterAlbumItem = new AdapterAlbumItem(activity);
                gvAlbumItem.setAdapter(mAdapterAlbumItem);
                gvAlbumItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent mIntent = new Intent(activity, ShowImageActivity.class);
                        // The grid position is passed as the index into IMAGE_LIST, which the
                        // adapter keeps in the same order.
                        mIntent.putExtra(Constants.INT_position, position);
                        startActivity(mIntent);
                    }
                });
                gvAlbumItem.setMultiChoiceModeListener(new GridView.MultiChoiceModeListener() {
                    // menu_select toggles select-all. With 12 items and canAddItem true, all 12
                    // are checked, the title becomes "12 Selected", the icon switches to
                    // select-none and canAddItem becomes false; the next press unchecks all and
                    // shows "0 Selected".
                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_select: {
                                String s;
                                if (!canAddItem) {
                                    item.setIcon(R.mipmap.icon_select_all);
                                    canAddItem = true;
                                    for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                                        mAdapterAlbumItem.itemChecked[i] = false;
                                        gvAlbumItem.setItemChecked(i, false);
                                    }
                                    s = "0";
                                } else {
                                    item.setIcon(R.mipmap.icon_select_none);
                                    canAddItem = false;
                                    for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                                        mAdapterAlbumItem.itemChecked[i] = true;
                                        gvAlbumItem.setItemChecked(i, true);
                                    }
                                    s = String.valueOf(gvAlbumItem.getCheckedItemCount());
                                }
                                mode.setTitle(s + " Selected");
                                break;
                            }
                            default:
                                return false;
                        }
                        // Returns false for menu_select too, after handling it.
                        return false;
                    }

                    // Runs once per long press that starts a selection: stores the mode so getView
                    // shows overlays, sets canAddItem to true, and resets the adapter's arrays
                    // before any check event arrives.
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        mActionMode = mode;
                        canAddItem = true;
                        mAdapterAlbumItem.resetData();
                        MenuInflater menuInflater = mode.getMenuInflater();
                        menuInflater.inflate(R.menu.menu_select, menu);
                        return true;
                    }

                    // Runs when the mode ends, by back, the close button or a task calling finish:
                    // hides the bar, clears both selection structures and nulls mActionMode so
                    // overlays disappear and onResume may refresh again.
                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        llOperation.setVisibility(View.GONE);
                        for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                            mAdapterAlbumItem.itemChecked[i] = false;
                        }
                        mAdapterAlbumItem.removeSelection();
                        mActionMode = null;
                    }

                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        // The title uses the grid's count, and the adapter mirror is updated so
                        // the tasks, which read itemChecked, see the same selection.
                        mode.setTitle(gvAlbumItem.getCheckedItemCount() + " Selected");
                        mAdapterAlbumItem.toggleSelection(position, checked);
                    }

                    // Returning false tells the framework the menu was not changed; the call is
                    // used to show the operation bar.
                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        llOperation.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
            } else {
                // With no items the adapter stays null and no listeners are set, so there is
                // nothing to select and onResume does nothing.
                Toast.makeText(activity, "No Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds every checked item to the favorites database from the last index down; a constraint
     * failure on one item is logged and the loop goes on, while any other exception ends the loop.
     */
    private class AddFavoriteMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        DBHelper dbHelper;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Constants.IsChanged = true;
            dbHelper = new DBHelper(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Indices run against the current IMAGE_LIST, which this task does not change, so
                // each checked index still names its item.
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        try {
                            dbHelper.addToFavorite(Constants.IMAGE_LIST.get(i));
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(progressDialog);
            dbHelper.close();
            // Finishing the action mode clears the selection, so a later task starts from a new
            // one.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
            // The interstitial, if loaded, appears after the toast; this is the only place it is
            // shown.
            showAdWithDelay();
        }
    }

    /**
     * Removes checked items from the favorites database and from IMAGE_LIST. removedList holds the
     * items whose database call did not throw.
     */
    private class RemoveFavoriteMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        DBHelper dbHelper;
        ArrayList<CustomMedia> removedList = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Constants.IsChanged = true;
            dbHelper = new DBHelper(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // The grid reads IMAGE_LIST on the main thread, so the entries are only collected
                // here and leave the list in onPostExecute.
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        try {
                            dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                            removedList.add(Constants.IMAGE_LIST.get(i));
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(progressDialog);
            dbHelper.close();
            // removeAll runs before the action mode ends; itemChecked keeps its old length until
            // the next action mode resets it.
            Constants.IMAGE_LIST.removeAll(removedList);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Remove from favorite", Toast.LENGTH_SHORT).show();
            mAdapterAlbumItem.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Deletes each checked file; only files whose delete call returns true are removed from
     * favorites and from the list, so the others stay listed.
     */
    private class DeleteMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        DBHelper dbHelper;
        ArrayList<CustomMedia> removedList = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // The grid reads IMAGE_LIST on the main thread, so deleted entries are only
                // collected here and leave the list in onPostExecute; every checked index keeps
                // naming its item.
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        // The file is deleted first; its favorites row is removed only after that
                        // succeeds.
                        if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(i))) {
                            dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                            removedList.add(Constants.IMAGE_LIST.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dbHelper.close();
            // Items leave the shared list on the main thread, then the grid is refreshed and an
            // empty album closes the screen.
            Constants.IMAGE_LIST.removeAll(removedList);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            mAdapterAlbumItem.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Copies each checked file into parentName under its own file name; for example
     * "/sdcard/DCIM/a.jpg" with parentName "/sdcard/Gallery/Trip" targets
     * "/sdcard/Gallery/Trip/a.jpg". IMAGE_LIST is not changed, and one failed item marks the whole
     * run failed while the rest are still copied.
     */
    private class CopyMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        boolean failed;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        // The target keeps only the source file name, so every item lands directly
                        // in parentName.
                        File targetFile = new File(parentName, file.getName());
                        if (AppUtils.copyFileToOther(file.getAbsolutePath(), targetFile.getAbsolutePath())) {
                            if (targetFile.exists()) {
                                AppUtils.refreshMediaStore(activity, targetFile);
                            }
                        } else {
                            // A false return from the copy marks the run failed; the loop still
                            // goes on to the remaining items.
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves items as copy, confirm, then delete the source. A moved item leaves favorites and the
     * list; an item that fails at any step stays listed and marks the run failed.
     */
    private class MoveMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        DBHelper dbHelper;
        ArrayList<CustomMedia> removedList = new ArrayList<>();
        boolean failed;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Moved entries are collected here and leave IMAGE_LIST in onPostExecute, on the
                // main thread that the grid reads it from.
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        File targetFile = new File(parentName, file.getName());
                        // Same copy step as CopyMultiple; the source file name is kept in the
                        // destination folder.
                        if (AppUtils.copyFileToOther(file.getAbsolutePath(), targetFile.getAbsolutePath())) {
                            if (targetFile.exists()) {
                                AppUtils.refreshMediaStore(activity, targetFile);
                                // The source is deleted only after the copy is confirmed. If that
                                // delete fails, both files remain and the item stays listed. Only
                                // an item that gets this far is moved; any other is a failure.
                                if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(i))) {
                                    dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                                    removedList.add(Constants.IMAGE_LIST.get(i));
                                    continue;
                                }
                            }
                        }
                        // Reached when the copy returns false, the target is missing, or the
                        // source delete fails; the loop goes on with the next item.
                        failed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dbHelper.close();
            // Moved items leave the shared list on the main thread before the action mode ends and
            // the empty check runs.
            Constants.IMAGE_LIST.removeAll(removedList);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, failed ? "Move failed" : "Move successful", Toast.LENGTH_SHORT).show();
            checkDataEmpty();
        }
    }

    /**
     * Builds one URI per checked item in grid order and hands the list to
     * AppUtils.shareMultipleFile; IMAGE_LIST is not changed.
     */
    private class ShareMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        ArrayList uriList = new ArrayList();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
            uriList.clear();
        }

        @Override
        public Void doInBackground(Void... params) {
            // Iterates forward, unlike the other tasks, so shared items keep the grid's order.
            for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                // A failing item is skipped; the loop moves on to the next one.
                try {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        try {
                            // A content URI from the app's FileProvider authority is tried first;
                            // getUriForFile throws when the file lies outside the provider's
                            // configured paths.
                            uriList.add(FileProvider.getUriForFile(activity, "com.photovideozone.gallery.photogallery.provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Falls back to a plain file URI for that item, so it is still in the
                            // shared list.
                            uriList.add(Uri.fromFile(file));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            // The action mode has already ended, and the collected URIs are passed on as built,
            // even when the list is empty.
            AppUtils.shareMultipleFile(activity, uriList);
        }
    }

}
