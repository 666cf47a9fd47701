/*
 * Shows the images from the shared media list in a grid and runs copy, move, delete, share and
 * add-to-favorite on several picked images at once. FetchImage fills Constants.IMAGE_LIST from
 * CUSTOM_MEDIA_ARRAY_LIST on a background thread, then attaches AdapterImage and the click and
 * multi-choice listeners. The adapter's itemChecked array is created at the size of IMAGE_LIST
 * when the action mode starts, and every batch task reads the picks by index from it, so the list
 * and the array must stay lined up until a task ends. Each batch task shows a progress dialog,
 * does file and database work in doInBackground, then finishes the action mode on the main thread.
 * Constants.IsChanged asks onResume to reload media and albums, and an interstitial ad is loaded
 * with the view and shown after favorites are added.
 */
package com.privalia.gallery.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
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

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.privalia.gallery.activity.ShowImageActivity;
import com.privalia.gallery.activity.SlideShowActivity;
import com.privalia.gallery.adapter.FolderAdapter;
import com.privalia.gallery.model.CustomMedia;
import com.privalia.gallery.utils.AppUtils;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.DBHelper;
import com.privalia.gallery.utils.DialogDismiss;
import com.privalia.gallery.utils.SharedPref;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.photovideozone.gallery.photogallery.R;

import java.io.File;
import java.util.ArrayList;

public class ImageFragment extends Fragment implements View.OnClickListener {


    /**
     * Set from getActivity() in onCreateView; the dialogs, toasts, DBHelper instances and
     * media-store refreshes in the tasks all use it.
     */
    public Context activity;
    public GridView gvImage;
    /**
     * Non-null only while the multi-select action mode is active; getView draws selection overlays
     * only then, and onResume skips its grid refresh then.
     */
    public ActionMode mActionMode;
    public LinearLayout llOperation;
    /**
     * Stays null until FetchImage finds at least one image, and FetchImage.onPreExecute sets it
     * back to null on every reload.
     */
    public AdapterImage mAdapterImage;
    /**
     * Chooses what the target picked in openCopyMoveDialog runs: true starts CopyMultiple, false
     * starts MoveMultiple. The popup entries set it just before opening the dialog.
     */
    public boolean flagCopy = true;
    /**
     * State of the select-all menu item. onCreateActionMode sets it to true, so the first press
     * checks every cell and sets it to false; the next press clears every cell and sets it back to
     * true.
     */
    public boolean canAddItem;
    /**
     * Target directory for copy and move, written by openCopyMoveDialog on the main thread and
     * read by CopyMultiple and MoveMultiple in doInBackground.
     */
    public String parentName;
    /**
     * Kept in a field so the popup's own entries, which are handled in onClick, can dismiss it.
     */
    private PopupWindow popupWindow;
    private InterstitialAd interstitialAd;
    private final String TAG = ImageFragment.class.getSimpleName();


    /**
     * Creates a new interstitial and starts loading it in the background; the listener only logs.
     * bindControl calls this every time the view is built, and showAdWithDelay displays the ad
     * later if loading has finished.
     */
    public void LOADINT() {
            // The ad of an earlier view of this fragment is destroyed first.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            // The ad placement id comes from a string resource.
            interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.interstitial_fb3));
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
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

            // Loading is asynchronous, so isAdLoaded stays false until the load completes.
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());
    }


    /**
     * Shows the interstitial right away, but only if it finished loading and has not been
     * invalidated; otherwise it returns without showing anything.
     */
    private void showAdWithDelay() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // Do not show an expired or invalidated ad.
            if (interstitialAd.isAdInvalidated()) {
                return;
            }

            // Show the ad
            interstitialAd.show();
        }
    }


    /**
     * Wires the grid and the bottom action bar for a freshly inflated view. The multi-choice
     * listener is attached only later, in FetchImage.onPostExecute, once an adapter exists.
     */
    private void bindControl(View v) {
        LOADINT();
        gvImage = (GridView) v.findViewById(R.id.gvImage);

        // The column count is stored as text and parsed here. A value that is not an integer makes
        // parseInt throw, and the view is then not built.
        int size = Integer.parseInt(SharedPref.getSharedPrefData(getActivity(), "gridColumn"));
        gvImage.setNumColumns(size);

        // In modal mode a long press starts an action mode and each tap toggles a cell while that
        // mode is active.
        gvImage.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        /**
         * Set null to set my custom MultiChoiceModeListener.
         */
        gvImage.setMultiChoiceModeListener(null);
        gvImage.setTextFilterEnabled(true);

        llOperation = (LinearLayout) v.findViewById(R.id.llOperation);
        // Hidden until onPrepareActionMode shows it, and hidden again in onDestroyActionMode.
        llOperation.setVisibility(View.GONE);
        // View.setElevation exists only from API 21, so older releases go through ViewCompat. Both
        // branches use 400 dp converted to pixels.
        if (Build.VERSION.SDK_INT >= 21) {
            llOperation.setElevation(AppUtils.DPtoPX(getActivity(), 400f));
        } else {
            ViewCompat.setElevation(llOperation, AppUtils.DPtoPX(getActivity(), 400f));
        }
        // All of these bottom-bar buttons report to this fragment's onClick.
        v.findViewById(R.id.llUnFavorite).setOnClickListener(this);
        v.findViewById(R.id.llFavorite).setOnClickListener(this);
        v.findViewById(R.id.llDelete).setOnClickListener(this);
        v.findViewById(R.id.llMore).setOnClickListener(this);
    }

    public void checkDataEmpty() {
        Constants.IMAGE_LIST.size();
    }


    /**
     * One handler for the bottom bar and for the popup entries, because the popup's views get this
     * fragment as their listener too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMore:
                // A new popup view is inflated on each press of More.
                LayoutInflater inflater = LayoutInflater.from(activity);
                final View popupView = inflater.inflate(R.layout.popup_menu_album_item, null);

                popupView.findViewById(R.id.popupCopyTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupMoveTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupShare).setOnClickListener(this);

                // The window is dimmed to alpha 0.7 while the popup is open, and the dismiss
                // listener puts it back to 1. Dismissal by an outside touch or by DialogDismiss
                // therefore always undims it.
                final Window window = getActivity().getWindow();
                popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);

                // A background drawable lets outside touches dismiss the popup. It is transparent.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.alpha = 1f;
                        window.setAttributes(layoutParams);
                    }
                });
                // v is the More view itself, and View.findViewById returns the view it is called
                // on when the id matches, so the popup is placed relative to that button.
                int[] location = AppUtils.getViewCoordinates(v.findViewById(R.id.llMore), popupView);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 0.7f;
                window.setAttributes(layoutParams);
                popupWindow.showAtLocation(popupView, Gravity.START | Gravity.TOP, location[0], location[1]);
                break;
            // flagCopy is set before the dialog opens because the dialog's callbacks read it later
            // to pick the task.
            case R.id.popupCopyTo: {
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
            // Runs without confirmation on whatever is checked in the grid.
            case R.id.llFavorite: {
                new AddFavoriteMultiple().execute();
                break;
            }
            case R.id.llDelete: {
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_delete);
                TextView btnCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                TextView btnConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);

                TextView txtWarning = (TextView) dialog.findViewById(R.id.txtWarning);
                // The count shown is the grid's own checked-item count, for example "Are you sure
                // to delete 3 files?".
                txtWarning.setText("Are you sure to delete " + gvImage.getCheckedItemCount() + " files?");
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
                        // DeleteMultiple starts only from the confirm button; Cancel just closes
                        // the dialog.
                        new DeleteMultiple().execute();
                    }
                });
                dialog.show();
                // Set as soon as the dialog is shown, so a cancelled delete also makes the next
                // onResume reload the lists.
                Constants.IsChanged = true;
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Releases the interstitial that LOADINT created for this fragment.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Each new view starts a fresh FetchImage, which clears IMAGE_LIST and drops the old adapter
     * before it refills. activity is set here before any click can reach onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image, container, false);
        activity = getActivity();
        bindControl(v);
        new FetchImage().execute();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped during multi-select so the grid is not redrawn under a live selection. It
        // re-applies a column count changed on another screen and redraws the cells for list
        // changes made elsewhere.
        if (mActionMode == null && mAdapterImage != null) {
            int size = Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn"));
            if (gvImage.getNumColumns() != size)
                gvImage.setNumColumns(size);
            if (Constants.IMAGE_LIST.size() > 0) {
                mAdapterImage.notifyDataSetChanged();
            }
        }

        // Only AppUtils.fetchAllData and fetchAlbum are called here; IMAGE_LIST itself is refilled
        // only by FetchImage. The flag is cleared even when they throw, so a failed reload is not
        // retried on the next resume.
        if (Constants.IsChanged) {
            try {
                AppUtils.fetchAllData(getActivity());
                AppUtils.fetchAlbum(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Constants.IsChanged = false;
        }

    }


    /**
     * Lets the user pick a target folder from Constants.ALBUM_LIST_NEW or create a new album,
     * stores it in parentName, then starts CopyMultiple or MoveMultiple depending on flagCopy.
     */
    public void openCopyMoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_move_copy);
        // Not cancelable, so only Cancel, an album pick or Create New closes it.
        dialog.setCancelable(false);

        if (flagCopy)
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        else
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");

        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(v -> DialogDismiss.dismissWithCheck(dialog));

        ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);

        // Albums are fetched on the main thread when the list is empty, before the adapter is
        // built.
        if (Constants.ALBUM_LIST_NEW.size() <= 0)
            AppUtils.fetchAlbum(getActivity());
        listView.setAdapter(new FolderAdapter(activity, Constants.ALBUM_LIST_NEW));

        listView.setOnItemClickListener((parent, view, position, id) -> {
            DialogDismiss.dismissWithCheck(dialog);
            // The target is the directory that holds the path stored for the album entry. For
            // example, an entry path of /sdcard/Pictures/Trip/a.jpg gives /sdcard/Pictures/Trip.
            parentName = (new File(Constants.ALBUM_LIST_NEW.get(position).getMediaPath())).getParent();
            if (flagCopy)
                new CopyMultiple().execute();
            else
                new MoveMultiple().execute();
        });

        // Closes the folder list and opens a second dialog that asks for a name.
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(v -> {
            DialogDismiss.dismissWithCheck(dialog);
            final Dialog dialogNew = new Dialog(activity, R.style.CustomDialog);
            dialogNew.setContentView(R.layout.dialog_create_new);
            final EditText edtAlbum = (EditText) dialogNew.findViewById(R.id.txtNewAlbum);
            dialogNew.findViewById(R.id.txtDialogCancel).setOnClickListener(v1 -> DialogDismiss.dismissWithCheck(dialogNew));
            dialogNew.findViewById(R.id.txtDialogConfirm).setOnClickListener(v12 -> {
                String newAlbumName = edtAlbum.getText().toString();
                // Only an empty string is rejected; any other text is used as-is as a child name
                // under AppUtils.createGalleryDirectory().
                if (newAlbumName.isEmpty()) {
                    edtAlbum.requestFocus();
                    edtAlbum.setError("Album name can not be empty!");
                    return;
                }
                File file = new File(AppUtils.createGalleryDirectory(), newAlbumName);
                // mkdir creates only the last path level, and an existing folder with that name is
                // reused as the target.
                if (!file.exists())
                    file.mkdir();
                parentName = file.getAbsolutePath();
                DialogDismiss.dismissWithCheck(dialogNew);
                if (flagCopy)
                    new CopyMultiple().execute();
                else
                    new MoveMultiple().execute();
            });
            dialogNew.show();
        });
        dialog.show();
    }


    /**
     * Passes the grid position to the slideshow screen as Constants.INT_position.
     */
    public void startSlideShow(int position) {
        Intent i = new Intent(activity, SlideShowActivity.class);
        i.putExtra(Constants.INT_position, position);
        startActivity(i);
    }


    /**
     * Rebuilds IMAGE_LIST from the shared media list and attaches the adapter and listeners once
     * it is done.
     */
    private class FetchImage extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Clearing the list and dropping the adapter here, on the main thread, means the
            // refill in doInBackground always starts from an empty list.
            Constants.IMAGE_LIST.clear();
            mAdapterImage = null;
        }

        @Override
        public Void doInBackground(Void... params) {
            // The full media scan runs only when the shared list is empty; otherwise the entries
            // already in memory are reused.
            if (Constants.CUSTOM_MEDIA_ARRAY_LIST.size() == 0) {
                try {
                    AppUtils.fetchAllData(getActivity());
                    AppUtils.fetchAlbum(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (CustomMedia cm : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                // Only entries with media type 1 are copied into IMAGE_LIST.
                if (cm.getMediaType() == 1)
                    Constants.IMAGE_LIST.add(cm);
            }
            // The order set here is the order of grid positions, and every index in itemChecked
            // refers to this order.
            AppUtils.sortImageList(getActivity());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no images, a toast is shown and no adapter or multi-choice listener is
            // attached, so mAdapterImage stays null and a long press starts no selection mode.
            if (Constants.IMAGE_LIST != null) {
                if (Constants.IMAGE_LIST.size() > 0) {
                    mAdapterImage = null;
                    mAdapterImage = new AdapterImage(getActivity());
                    gvImage.setAdapter(mAdapterImage);
                    gvImage.setOnItemClickListener(new OpenImageListener());
                    // Replaces the null listener set in bindControl now that an adapter exists to
                    // hold the selection.
                    gvImage.setMultiChoiceModeListener(new MultiChoiceListener());
                } else {
                    Toast.makeText(getActivity(), "No Image", Toast.LENGTH_SHORT).show();
                }
            }
        }


        /**
         * Opens the clicked image. The grid position goes out as Constants.INT_position and is an
         * index into IMAGE_LIST in its sorted order.
         */
        class OpenImageListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent showImage = new Intent(getActivity(), ShowImageActivity.class);
                showImage.putExtra(Constants.INT_position, position);
                startActivity(showImage);
            }
        }


        /**
         * Keeps the adapter's selection state in step with the grid's action mode and shows the
         * checked count as "checked / total".
         */
        class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

            /**
             * Select all or none. With canAddItem false, every cell is unchecked; otherwise every
             * cell is checked. With 12 images, the first press after the mode starts checks all 12
             * and shows "12 / 12".
             */
            @Override
            public boolean onActionItemClicked(ActionMode mMode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_select:
                        if (!canAddItem) {
                            item.setIcon(R.mipmap.icon_select_all);
                            canAddItem = true;
                            for (int i = 0; i < mAdapterImage.itemChecked.length; i++) {
                                mAdapterImage.itemChecked[i] = false;
                                gvImage.setItemChecked(i, false);
                            }
                        } else {
                            item.setIcon(R.mipmap.icon_select_none);
                            canAddItem = false;
                            for (int i = 0; i < mAdapterImage.itemChecked.length; i++) {
                                mAdapterImage.itemChecked[i] = true;
                                gvImage.setItemChecked(i, true);
                            }
                        }
                        mMode.setTitle(gvImage.getCheckedItemCount() + " / " + gvImage.getCount());
                        break;
                }
                return false;
            }

            /**
             * Recreates itemChecked at the current IMAGE_LIST size with every entry false. In
             * multi-choice modal mode the grid starts the action mode before it checks the
             * long-pressed cell, so that first check lands in the new array.
             */
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mActionMode = mode;
                canAddItem = true;
                mAdapterImage.resetData();
                mode.getMenuInflater().inflate(R.menu.menu_select, menu);
                return true;
            }

            /**
             * Batch tasks call finish only in onPostExecute, after doInBackground has read
             * itemChecked, so clearing it here does not affect a running task. Setting mActionMode
             * to null hides the overlays on the next redraw.
             */
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                llOperation.setVisibility(View.GONE);
                for (int i = 0; i < mAdapterImage.itemChecked.length; i++) {
                    mAdapterImage.itemChecked[i] = false;
                }
                mAdapterImage.removeSelection();
                mActionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // For example, the third pick out of 20 images sets the title to "3 / 20".
                mode.setTitle(gvImage.getCheckedItemCount() + " / " + gvImage.getCount());
                mAdapterImage.toggleSelection(position, checked);
            }

            /**
             * Shows the bottom bar each time the mode is prepared; returning false reports that
             * the menu was not changed.
             */
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                llOperation.setVisibility(View.VISIBLE);
                return false;
            }
        }


    }

    /**
     * Copies every checked image into parentName under its own file name, for example /a/b/IMG.jpg
     * into /x as /x/IMG.jpg. IMAGE_LIST is left unchanged.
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
                // A false result from the copy marks the batch as failed and moves on to the next
                // item. An exception stops the loop, so items at lower indices are skipped.
                for (int i = mAdapterImage.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterImage.itemChecked[i]) {
                        File copyFile = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        File copyToFile = new File(parentName, copyFile.getName());
                        if (AppUtils.copyFileToOther(copyFile.getAbsolutePath(), copyToFile.getAbsolutePath())) {
                            if (copyToFile.exists()) {
                                // The new file is passed to the media-store refresh so other apps
                                // and scans can see it.
                                AppUtils.refreshMediaStore(activity, copyToFile);
                            }
                        } else {
                            failed = true;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(progressDialog);
            // Finishing the mode triggers onDestroyActionMode, which clears the selection and
            // hides the bottom bar.
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves each checked image by copying it into parentName and then deleting the source. Only
     * entries whose source was deleted leave IMAGE_LIST and the favorites table.
     */
    private class MoveMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        DBHelper dbHelper;
        ArrayList<CustomMedia> removedList = new ArrayList<>();
        boolean failed;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The next onResume reloads the media and album lists.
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
                for (int i = mAdapterImage.itemChecked.length - 1; i >= 0; i--) {

                    if (mAdapterImage.itemChecked[i]) {
                        File moveFile = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        File moveToFile = new File(parentName, moveFile.getName());
                        if (AppUtils.copyFileToOther(moveFile.getAbsolutePath(), moveToFile.getAbsolutePath())) {
                            if (moveToFile.exists()) {
                                AppUtils.refreshMediaStore(activity, moveToFile);
                                // The favorite row is removed only when the source delete
                                // succeeds. The entry is collected here and leaves IMAGE_LIST in
                                // onPostExecute, on the main thread that the grid reads it from.
                                // Only an item that gets this far is moved.
                                if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(i))) {
                                    dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                                    removedList.add(Constants.IMAGE_LIST.get(i));
                                    continue;
                                }
                            }
                        }
                        // Reached when the copy, the existence check of the copy or the source
                        // delete fails; that item stays in IMAGE_LIST.
                        failed = true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            dbHelper.close();
            // Removal happens after the loop so indices stayed lined up with itemChecked while it
            // ran. removeAll matches entries by equals.
            Constants.IMAGE_LIST.removeAll(removedList);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, failed ? "Move failed" : "Move successful", Toast.LENGTH_SHORT).show();
            // Redraws the grid without the moved entries, since getCount reads the shortened
            // IMAGE_LIST.
            mAdapterImage.notifyDataSetChanged();
            checkDataEmpty();


        }
    }

    /**
     * Deletes each checked image, drops its favorite row and removes it from IMAGE_LIST. Entries
     * that fail to delete stay in the list.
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
                // The grid reads IMAGE_LIST on the main thread, so deleted entries are collected
                // here and leave the list in onPostExecute; every index stays lined up with
                // itemChecked.
                for (int i = mAdapterImage.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterImage.itemChecked[i]) {
                        if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(i))) {
                            dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                            removedList.add(Constants.IMAGE_LIST.get(i));
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closed here on the main thread after doInBackground has finished using it.
            dbHelper.close();
            Constants.IMAGE_LIST.removeAll(removedList);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null)
                mActionMode.finish();
            // The same message is shown whatever the result of the individual deletes.
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            mAdapterImage.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Collects a URI for every checked image, in ascending grid order, and hands them to
     * AppUtils.shareMultipleFile once the action mode is finished.
     */
    private class ShareMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        ArrayList uris = new ArrayList();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
            uris.clear();
        }

        @Override
        public Void doInBackground(Void... params) {
            Uri uri;
            for (int i = 0; i < mAdapterImage.itemChecked.length; i++) {
                try {
                    if (mAdapterImage.itemChecked[i]) {
                        File shareFile = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        try {
                            uri = FileProvider.getUriForFile(activity, "com.photovideozone.gallery.photogallery.provider", shareFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uri = Uri.fromFile(shareFile);
                        }
                        uris.add(uri);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null)
                mActionMode.finish();
            AppUtils.shareMultipleFile(activity, uris);
        }


    }

    /**
     * Adds every checked image to the favorites table and then shows the interstitial if one is
     * ready.
     */
    private class AddFavoriteMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        DBHelper dbHelper;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Set before the work starts, so the next onResume reloads the lists.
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
                for (int i = mAdapterImage.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterImage.itemChecked[i]) {
                        try {
                            // A SQLiteConstraintException on one item is caught here, and the loop
                            // goes on with the remaining items.
                            dbHelper.addToFavorite(Constants.IMAGE_LIST.get(i));
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(progressDialog);
            dbHelper.close();
            if (mActionMode != null)
                mActionMode.finish();
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
            // Runs after the toast, so the ad appears only if LOADINT's load finished before this
            // point.
            showAdWithDelay();

        }
    }


    /**
     * Grid adapter over Constants.IMAGE_LIST, which also holds the selection for the current
     * action mode. getItem and getItemId both return the position.
     */
    private class AdapterImage extends BaseAdapter {
        Context context;
        /**
         * Null until resetData runs in onCreateActionMode. getView reads it only while mActionMode
         * is non-null, which is set in that same callback.
         */
        public boolean[] itemChecked;
        /**
         * Tracks the checked positions in parallel with itemChecked; it is written by
         * toggleSelection and emptied by removeSelection.
         */
        private SparseBooleanArray mSelectedItemsIds;

        public AdapterImage(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Constants.IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row and its ViewHolder when the grid passes in a recycled view, then sets the
         * overlay, the video badge and the thumbnail for this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AdapterImage.ViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.adapter_album_item, null);
                viewHolder = new AdapterImage.ViewHolder();
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imgView);
                viewHolder.videoIcon = (ImageView) convertView.findViewById(R.id.imgVideo);
                viewHolder.selectedOverlay = (RelativeLayout) convertView.findViewById(R.id.llSelected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AdapterImage.ViewHolder) convertView.getTag();
            }
            // With an empty list the view is returned without binding, which avoids an
            // out-of-range read.
            if (Constants.IMAGE_LIST.size() <= 0)
                return convertView;
            if (mActionMode != null && itemChecked[position])
                viewHolder.selectedOverlay.setVisibility(View.VISIBLE);
            else
                viewHolder.selectedOverlay.setVisibility(View.GONE);

            BitmapRequestBuilder<String, Bitmap> bitmapBitmapRequestBuilder;
            BitmapImageViewTarget target;

            // Type 3 entries get the video badge. Both branches load the file path as a bitmap
            // decoded at 250 by 250 px.
            if (Constants.IMAGE_LIST.get(position).getMediaType() == 3) {
                viewHolder.videoIcon.setVisibility(View.VISIBLE);
                bitmapBitmapRequestBuilder = Glide.with(context)
                        .load(Constants.IMAGE_LIST.get(position).getMediaPath())
                        .asBitmap()
                        .override(250, 250);
                target = new BitmapImageViewTarget(viewHolder.thumbnail) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        viewHolder.thumbnail.setImageBitmap(resource);
                    }
                };
            } else {
                viewHolder.videoIcon.setVisibility(View.GONE);
                bitmapBitmapRequestBuilder = Glide.with(context)
                        .load(Constants.IMAGE_LIST.get(position).getMediaPath())
                        .asBitmap()
                        .override(250, 250);
                target = new BitmapImageViewTarget(viewHolder.thumbnail) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        viewHolder.thumbnail.setImageBitmap(resource);
                    }
                };
            }
            // Starting a new load into the same ImageView replaces the earlier request on it, so a
            // recycled cell does not finish with another position's thumbnail.
            bitmapBitmapRequestBuilder.into(target);

            return convertView;
        }

        /**
         * Requires a prior resetData, because mSelectedItemsIds is created there.
         */
        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Sizes itemChecked to the current list, all false. For example, 40 images give 40
         * entries, indexed 0 to 39.
         */
        public void resetData() {
            itemChecked = new boolean[Constants.IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();
        }

        /**
         * Records one cell's checked state in both structures and redraws, so that cell's overlay
         * matches. The position must be below the array length set by resetData.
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
         * Holds the child views found once per row, so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            RelativeLayout selectedOverlay;
            ImageView thumbnail;
            ImageView videoIcon;
        }

    }

}
