/*
 * Shows media items grouped by their taken-time string: an outer grid of date sections and, when
 * one is tapped, an inner grid of that section's items that slides in over it. All data sits in
 * static lists on Constants, and both adapters read those lists directly. FetchTimeLineData
 * refills the full media list and SECTION_LIST, then copies all media into IMAGE_LIST;
 * FetchTLAlbumItem later narrows IMAGE_LIST to the tapped section. Multi-select mode on the inner
 * grid fills the item adapter's itemChecked array, and the delete, favorite, copy, move and share
 * tasks walk that array by index into IMAGE_LIST on a background thread. fragmentBackPress closes
 * the inner grid and writes the section's cover and count back, while an interstitial ad is loaded
 * with the view and shown after favorites are added.
 */
package com.privalia.gallery.fragment;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.privalia.gallery.activity.MainActivity;
import com.privalia.gallery.activity.ShowImageActivity;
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

public class TimeLineFragmentNew extends Fragment implements View.OnClickListener {

    /**
     * Captured in onCreateView before loadData runs. The dialogs, the SharedPref reads and every
     * background task use it as their context.
     */
    public Activity activity;
    public GridView gvTimeLineAlbum;
    public GridView gvTimeLineAlbumItem;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Non-null only while multi-select mode is open. It is set in onCreateActionMode and cleared
     * in onDestroyActionMode. onResume skips its refresh while it is set, and getView draws
     * selection overlays only while it is set.
     */
    public ActionMode mActionMode;
    /**
     * Decides what the next press of the select menu item does. When true, the press checks every
     * item; when false, it unchecks them all. Opening the mode sets it to true.
     */
    public boolean canAddItem;
    /**
     * Bottom bar holding favorite, delete and more. onPrepareActionMode shows it and
     * onDestroyActionMode hides it, so it appears only during selection.
     */
    public LinearLayout llOperation;
    /**
     * Holds the inner item grid. Its visibility is how fragmentBackPress tells whether a section
     * is open.
     */
    public RelativeLayout llAlbum;
    public TLAlbumAdapter mTlAlbumAdapter;
    public Animation animRightToLeft;
    private Animation animLeftToRight;
    /**
     * Taken-time string of the open section. FetchTLAlbumItem keeps only the media whose taken
     * time equals it exactly.
     */
    public String timeStamp;
    public TLAlbumItemAdapter mTlAlbumItemAdapter;
    /**
     * Index into SECTION_LIST of the open section. fragmentBackPress updates that entry or removes
     * it.
     */
    public int albumPosition = 0;
    /**
     * True sends the chosen destination to CopyMultiple and false sends it to MoveMultiple. It is
     * set by the popup's copy and move entries before the folder dialog opens.
     */
    public boolean flagCopy = true;
    /**
     * Kept as a field so the popup entries, handled later in onClick, can dismiss the window that
     * holds them.
     */
    private PopupWindow popupWindow;
    /**
     * Destination directory for copy and move. It is set from a picked album's folder or a newly
     * created folder just before the task starts, and the task reads it on its background thread.
     */
    public String parentName;
    private final String TAG = TimeLineFragmentNew.class.getSimpleName();
    private InterstitialAd interstitialAd;


    /**
     * Runs once per onCreateView, so each new view gets a fresh ad that starts loading at once.
     * The listener only logs events. Nothing here shows the ad: showAdWithDelay does that, after
     * favorites are added.
     */
    public void LOADINT() {
        // The ad of an earlier view of this fragment is destroyed first.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.interstitial_fb5));

        // Set listeners for the Interstitial Ad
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

        // Loading is asynchronous. The call returns at once, and onAdLoaded or onError reports the
        // result later.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Shows the interstitial at once if it has finished loading and is still valid. Otherwise it
     * returns without showing it or starting a new load. No delay is applied in this method.
     */
    private void showAdWithDelay() {
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }
        // Do not show an ad that is invalidated.
        if (interstitialAd.isAdInvalidated()) {
            return;
        }
        // Show the ad
        interstitialAd.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Releases the ad when the fragment itself is destroyed, not only when the view is
        // recreated.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order of these steps matters. activity must be set before loadData reads SharedPref
        // through it, and bindControl must assign the grids before loadData attaches adapters to
        // them. The background fetch starts last, so its onPostExecute finds the adapters already
        // in place.
        View rootView = inflater.inflate(R.layout.fragment_time_line, container, false);
        activity = getActivity();
        LOADINT();
        bindControl(rootView);
        loadData();

        new FetchTimeLineData().execute();

        return rootView;
    }

    /**
     * Looks up the views, loads the slide animations used when a section opens and closes, and
     * wires the bottom-bar buttons to onClick.
     */
    private void bindControl(View rootView) {
        animRightToLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left);
        animLeftToRight = AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right);
        gvTimeLineAlbum = (GridView) rootView.findViewById(R.id.gvTimeLineAlbum);
        gvTimeLineAlbumItem = (GridView) rootView.findViewById(R.id.gvTimeLineItem);
        // The stored gridColumn value must parse as an integer. Otherwise NumberFormatException is
        // thrown out of view creation.
        gvTimeLineAlbumItem.setNumColumns(Integer.parseInt(SharedPref.getSharedPrefData(getActivity(), "gridColumn")));
        llAlbum = (RelativeLayout) rootView.findViewById(R.id.llAlbum);
        llOperation = (LinearLayout) rootView.findViewById(R.id.llOperation);
        llOperation.setVisibility(View.GONE);
        // Lifts the bottom bar above the grid. It uses the native elevation setter on API 21 and
        // up and ViewCompat below, with 400dp converted to pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            llOperation.setElevation(AppUtils.DPtoPX(getActivity(), 400));
        } else {
            ViewCompat.setElevation(llOperation, AppUtils.DPtoPX(getActivity(), 400));
        }
        rootView.findViewById(R.id.llFavorite).setOnClickListener(this);
        rootView.findViewById(R.id.llDelete).setOnClickListener(this);
        rootView.findViewById(R.id.llMore).setOnClickListener(this);
        prefs = getActivity().getSharedPreferences(Constants.PRFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Called after a delete or a move. If no items remain, it closes the section;
     * fragmentBackPress then sees a grid count of zero and removes the section from SECTION_LIST.
     */
    public void checkDataEmpty() {
        if (Constants.IMAGE_LIST.size() <= 0) {
            fragmentBackPress();
        }
    }

    /**
     * Both adapters size themselves from the static lists on every call, so they can be attached
     * before any data arrives and only need notifyDataSetChanged later.
     */
    private void loadData() {
        Log.i("Gallery", "TimeLineFragmentNew Loading");
        mTlAlbumAdapter = new TLAlbumAdapter(getActivity());
        gvTimeLineAlbum.setAdapter(mTlAlbumAdapter);
        mTlAlbumItemAdapter = new TLAlbumItemAdapter(getActivity());
        gvTimeLineAlbumItem.setAdapter(mTlAlbumItemAdapter);
        gvTimeLineAlbumItem.setNumColumns(Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn")));
        // In modal multiple choice, a long press starts an ActionMode and routes every check
        // change to the listener set below.
        gvTimeLineAlbumItem.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gvTimeLineAlbumItem.setMultiChoiceModeListener(null);
        gvTimeLineAlbumItem.setTextFilterEnabled(true);
        gvTimeLineAlbumItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ShowImageActivity.class);
                intent.putExtra(Constants.INT_position, position);
                startActivity(intent);
            }
        });
        gvTimeLineAlbumItem.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                if (item.getItemId() == R.id.menu_select) {

                    if (!canAddItem) {
                        item.setIcon(R.mipmap.icon_select_all);
                        canAddItem = true;
                        for (int i = 0; i < mTlAlbumItemAdapter.itemChecked.length; i++) {
                            mTlAlbumItemAdapter.itemChecked[i] = false;
                            gvTimeLineAlbumItem.setItemChecked(i, false);
                        }

                    } else {
                        item.setIcon(R.mipmap.icon_select_none);
                        canAddItem = false;
                        for (int i = 0; i < mTlAlbumItemAdapter.itemChecked.length; i++) {
                            mTlAlbumItemAdapter.itemChecked[i] = true;
                            gvTimeLineAlbumItem.setItemChecked(i, true);
                        }
                    }
                }

                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mActionMode = mode;
                canAddItem = true;
                mTlAlbumItemAdapter.resetData();
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_select, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                llOperation.setVisibility(View.GONE);
                for (int i = 0; i < mTlAlbumItemAdapter.itemChecked.length; i++) {
                    mTlAlbumItemAdapter.itemChecked[i] = false;
                }
                mTlAlbumItemAdapter.removeSelection();
                mActionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                  boolean checked) {
                mode.setTitle(gvTimeLineAlbumItem.getCheckedItemCount() + " / "
                        + gvTimeLineAlbumItem.getCount());
                mTlAlbumItemAdapter.toggleSelection(position, checked);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                llOperation.setVisibility(View.VISIBLE);
                return false;
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActionMode == null && mTlAlbumItemAdapter != null) {
            int gridColumn = Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn"));
            if (gvTimeLineAlbumItem.getNumColumns() != gridColumn) {
                gvTimeLineAlbumItem.setNumColumns(gridColumn);
            }
            if (Constants.IMAGE_LIST.size() > 0) {
                mTlAlbumItemAdapter.notifyDataSetChanged();
            } else {
                fragmentBackPress();
            }
        }
        // The flag is raised by delete, move and favorite. This reloads all media and albums once
        // and then clears it. A reload that throws is only logged, and the cleared flag means it
        // is not retried.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false when it used the back press to close the open section, and true when no
     * section was open so the caller can handle back itself. On close, the first item of
     * IMAGE_LIST becomes the section cover and the grid count becomes its item count. For example,
     * after moving 3 of 10 items the section shows (7).
     */
    public boolean fragmentBackPress() {
        if (llAlbum.getVisibility() == View.VISIBLE) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).bindToolBar();
                ((MainActivity) getActivity()).setActionBar(false, 0);
            }
            if (gvTimeLineAlbumItem.getCount() == 0) {
                // An empty grid means every item of the section was deleted or moved, so the
                // section entry itself is dropped.
                Constants.SECTION_LIST.remove(albumPosition);
            } else {
                if (!Constants.SECTION_LIST.get(albumPosition).getCover().equals(Constants.IMAGE_LIST.get(0).getMediaPath())) {
                    Constants.SECTION_LIST.get(albumPosition).setCover(Constants.IMAGE_LIST.get(0).getMediaPath());
                }
                Constants.SECTION_LIST.get(albumPosition).setItemCount(gvTimeLineAlbumItem.getCount());
            }
            // Notifies the outer adapter before sliding the inner grid out, so the section list
            // shows the new cover, count or removal.
            mTlAlbumAdapter.notifyDataSetChanged();
            llAlbum.startAnimation(animLeftToRight);
            llAlbum.setVisibility(View.GONE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llDelete:
                final Dialog dialogDelete = new Dialog(activity, R.style.CustomDialog);
                dialogDelete.setContentView(R.layout.dialog_delete);
                TextView txtDeleteCancel = (TextView) dialogDelete.findViewById(R.id.txtDialogCancel);
                TextView txtDeleteConfirm = (TextView) dialogDelete.findViewById(R.id.txtDialogConfirm);
                TextView txtDeleteWarning = (TextView) dialogDelete.findViewById(R.id.txtWarning);
                // The count is read when the dialog opens, from the grid's checked state.
                txtDeleteWarning.setText("Are you sure to delete " + gvTimeLineAlbumItem.getCheckedItemCount() + " files?");
                txtDeleteCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialogDelete);
                    }
                });
                txtDeleteConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialogDelete);
                        new DeleteMultiple().execute();
                    }
                });
                dialogDelete.show();
                // Set as soon as the dialog is shown, whether or not the delete is confirmed, so
                // the next onResume reloads either way.
                Constants.IsChanged = true;
                break;
            case R.id.llFavorite:
                new AddFavoriteMultiple().execute();
                break;
            case R.id.llMore:
                // The inflated popup has no parent. Its entries are wired back to this same
                // onClick.
                View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_album_item, null);
                popupView.findViewById(R.id.popupCopyTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupMoveTo).setOnClickListener(this);
                popupView.findViewById(R.id.popupShare).setOnClickListener(this);
                final Window window = activity.getWindow();
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Restores full window opacity when the popup closes, whether it closes from an
                // entry or from an outside touch.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1f;
                        window.setAttributes(params);
                    }
                });
                // The tapped view is itself llMore, so this lookup returns it. The coordinates
                // place the popup relative to it.
                int[] location = AppUtils.getViewCoordinates(view.findViewById(R.id.llMore), popupView);
                WindowManager.LayoutParams params = window.getAttributes();
                // Dims the whole window to 70% while the popup is open. The dismiss listener above
                // undoes this.
                params.alpha = 0.7f;
                window.setAttributes(params);
                popupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.START, location[0], location[1]);
                break;
            case R.id.popupCopyTo:
                // The popup is closed before the folder dialog opens, and flagCopy is set first so
                // the dialog title and the task choice agree.
                DialogDismiss.dismissPopupWindow(popupWindow);
                flagCopy = true;
                openCopyMoveDialog();
                break;
            case R.id.popupMoveTo:
                DialogDismiss.dismissPopupWindow(popupWindow);
                flagCopy = false;
                openCopyMoveDialog();
                break;
            case R.id.popupShare:
                DialogDismiss.dismissPopupWindow(popupWindow);
                new ShareMultiple().execute();
                break;
        }
    }

    /**
     * Lets the user pick a destination folder, or create one, and then starts CopyMultiple or
     * MoveMultiple depending on flagCopy. The dialog cannot be cancelled with back or an outside
     * touch; only Cancel, a folder pick or Create New close it.
     */
    public void openCopyMoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_move_copy);
        dialog.setCancelable(false);
        if (flagCopy) {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        } else {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });
        ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);
        // Fills the album list on the main thread if it is empty, so the folder list is not blank.
        if (Constants.ALBUM_LIST_NEW.size() <= 0) {
            AppUtils.fetchAlbum(getActivity());
        }
        final FolderAdapter adapter = new FolderAdapter(activity, Constants.ALBUM_LIST_NEW);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismiss.dismissWithCheck(dialog);
                // The album entry's media path is a file inside the album. Its parent is the
                // destination; for example, /sdcard/Trips/a.jpg gives /sdcard/Trips.
                File imagesFolder = new File(Constants.ALBUM_LIST_NEW.get(position).getMediaPath());
                parentName = imagesFolder.getParent();
                // Copy or move the selected items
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
                final EditText edtNewAlbum = (EditText) dialogNew.findViewById(R.id.txtNewAlbum);
                dialogNew.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialogNew);
                    }
                });
                dialogNew.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newAlbumName = edtNewAlbum.getText().toString();
                        // Only an empty name is rejected, with an inline error; the dialog stays
                        // open.
                        if (newAlbumName.isEmpty()) {
                            edtNewAlbum.requestFocus();
                            edtNewAlbum.setError("Album name can not be empty!");
                        } else {
                            // The new folder sits under the gallery directory. If a folder with
                            // that name already exists, it is reused as the destination.
                            File mediaStorageDir = new File(AppUtils.createGalleryDirectory(), newAlbumName);
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdir();
                            }
                            parentName = mediaStorageDir.getAbsolutePath();
                            DialogDismiss.dismissWithCheck(dialogNew);
                            // Copy or move the selected items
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

    /**
     * Reloads all media and sections off the main thread, then refreshes the section grid. The
     * section click listener is attached only after the load, so a tap cannot index SECTION_LIST
     * before it is filled.
     */
    private class FetchTimeLineData extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                AppUtils.fetchAllData(getActivity());
                AppUtils.fetchSection(getActivity());
                // Until a section is opened, IMAGE_LIST holds every media item in the same order
                // as the full list.
                Constants.IMAGE_LIST.clear();

                for (int i = 0; i < Constants.CUSTOM_MEDIA_ARRAY_LIST.size(); i++) {
                    Constants.IMAGE_LIST.add(Constants.CUSTOM_MEDIA_ARRAY_LIST.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mTlAlbumAdapter != null) {
                mTlAlbumAdapter.notifyDataSetChanged();
            }
            gvTimeLineAlbum.setOnItemClickListener(new AlbumItemClickListener());
        }

        /**
         * Records the section index and its taken-time string, retitles the toolbar with that
         * string, slides the item grid in and starts loading its items. albumPosition must be set
         * before fragmentBackPress can run.
         */
        class AlbumItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                albumPosition = position;
                timeStamp = Constants.SECTION_LIST.get(position).getTimestamp();
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setToolbarTitle(timeStamp);
                    ((MainActivity) getActivity()).setActionBar(true, 1);
                }
                llAlbum.startAnimation(animRightToLeft);
                llAlbum.setVisibility(View.VISIBLE);
                new FetchTLAlbumItem().execute();
            }
        }
    }

    /**
     * Adapter for the section grid. It inflates a fresh cell on every call rather than reusing
     * convertView. Each cell shows the section cover, its taken-time label and its count, for
     * example "(12)".
     */
    private class TLAlbumAdapter extends BaseAdapter {

        Context context;

        public TLAlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Constants.SECTION_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View grid;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            grid = inflater.inflate(R.layout.adapter_timeline_album, parent, false);
            final ImageView imageView = (ImageView) grid.findViewById(R.id.imgCover);
            TextView txtAlbum = (TextView) grid.findViewById(R.id.txtAlbum);
            TextView txtCount = (TextView) grid.findViewById(R.id.txtCount);
            // The cover path is decoded as a bitmap scaled to 250 by 250 pixels, which keeps
            // memory small for grid thumbnails.
            Glide.with(context).load(Constants.SECTION_LIST.get(position).getCover()).asBitmap().override(250, 250).into(new BitmapImageViewTarget(imageView) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    imageView.setImageBitmap(resource);
                }
            });
            txtAlbum.setText(Constants.SECTION_LIST.get(position).getTimestamp());
            txtCount.setText("(" + Constants.SECTION_LIST.get(position).getItemCount() + ")");
            return grid;
        }
    }

    /**
     * Narrows IMAGE_LIST to the open section. Each run uses its own sectionList, so results from
     * an earlier run cannot mix in.
     */
    private class FetchTLAlbumItem extends AsyncTask<Void, Void, Void> {
        ArrayList<CustomMedia> sectionList = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            // The section's items are gathered here. The static IMAGE_LIST, which the grid reads
            // on the main thread, is replaced with them in onPostExecute, and grid positions
            // index into it from then on.
            for (CustomMedia customMedia : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                // The match is an exact string comparison between the item's taken time and the
                // section's timestamp.
                if (customMedia.getMediaTakenTime().equals(timeStamp)) {
                    sectionList.add(customMedia);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            Constants.IMAGE_LIST.clear();
            Constants.IMAGE_LIST.addAll(sectionList);
            if (mTlAlbumItemAdapter != null) {
                mTlAlbumItemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adapter for the item grid. itemChecked stays null until the first selection mode opens;
     * getView reads it only while mActionMode is set, which happens after resetData has created
     * it. mSelectedItemsIds mirrors the checked positions.
     */
    private class TLAlbumItemAdapter extends BaseAdapter {

        Context context;
        public boolean[] itemChecked;
        private SparseBooleanArray mSelectedItemsIds;
        /**
         * Rebuilt on every getView call for the cell being drawn, so neither this field nor the
         * one below carries state between cells.
         */
        private BitmapRequestBuilder<String, Bitmap> thumbnailRequest;
        private BitmapImageViewTarget imageTarget;

        public TLAlbumItemAdapter(Context context) {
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Recycled cells reuse their ViewHolder, so the three child lookups happen once per
            // cell view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                final LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.adapter_album_item, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgView);
                viewHolder.videoView = (ImageView) convertView.findViewById(R.id.imgVideo);
                viewHolder.selectedLayout = (RelativeLayout) convertView.findViewById(R.id.llSelected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {

                if (Constants.IMAGE_LIST.size() > 0) {
                    // The overlay is shown only during selection and only for checked positions.
                    viewHolder.selectedLayout.setVisibility(mActionMode != null && itemChecked[position] ? View.VISIBLE : View.GONE);
                    // Every cell loads its thumbnail; only videos (type 3) show the badge.
                    if (Constants.IMAGE_LIST.get(position).getMediaType() == 3) {
                        viewHolder.videoView.setVisibility(View.VISIBLE);
                        thumbnailRequest = Glide.with(context)
                                .load(Constants.IMAGE_LIST.get(position).getMediaPath()).asBitmap().override(250, 250);
                        imageTarget = new BitmapImageViewTarget(viewHolder.imageView) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                viewHolder.imageView.setImageBitmap(resource);
                            }
                        };
                    } else {
                        viewHolder.videoView.setVisibility(View.GONE);
                        thumbnailRequest = Glide.with(context)
                                .load(Constants.IMAGE_LIST.get(position).getMediaPath()).asBitmap().override(250, 250);
                        imageTarget = new BitmapImageViewTarget(viewHolder.imageView) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                viewHolder.imageView.setImageBitmap(resource);
                            }
                        };
                    }
                    // Glide ties each request to its ImageView, so a recycled cell's earlier load
                    // is replaced by this one.
                    thumbnailRequest.into(imageTarget);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Creates a cleared array with one slot per current item; for example, 20 items give 20
         * false entries. It starts each selection mode with nothing checked.
         */
        public void resetData() {
            itemChecked = new boolean[Constants.IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();
        }

        /**
         * Stores the state in both itemChecked and the sparse array, then redraws so the overlay
         * follows the check.
         */
        public void toggleSelection(int position, boolean checked) {
            itemChecked[position] = checked;
            if (checked) {
                mSelectedItemsIds.put(position, checked);
            } else
                mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Clears only the sparse array. onDestroyActionMode clears itemChecked before calling
         * this.
         */
        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }


        public class ViewHolder {
            RelativeLayout selectedLayout;
            ImageView imageView;
            ImageView videoView;
        }
    }

    /**
     * Copies each checked item into parentName under its own file name, then deletes the source.
     * For example, a.jpg lands at parentName/a.jpg. failed becomes true if any item fails or the
     * loop throws, and the toast reports that.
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
            // The helper is opened here and closed in onPostExecute, after the background loop has
            // finished using it.
            dbHelper = new DBHelper(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Moved items are collected here and leave IMAGE_LIST and the full media list in
                // onPostExecute, on the main thread that the grid reads them from, so every index
                // keeps pointing at the same item.
                for (int i = mTlAlbumItemAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (mTlAlbumItemAdapter.itemChecked[i]) {
                        File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        File mediaFile = new File(parentName, file.getName());
                        // Success needs both the copy call to return true and the file to exist at
                        // the destination. The media store is then told about the new file.
                        if (AppUtils.copyFileToOther(file.getAbsolutePath(), mediaFile.getAbsolutePath()) && mediaFile.exists()) {
                            AppUtils.refreshMediaStore(activity, mediaFile);
                            // The source is deleted only after the copy exists at the destination.
                            // The entry leaves the favorites table and the lists only if that
                            // delete succeeds, so an item that fails at any step stays listed.
                            if (AppUtils.deleteFile(activity, Constants.IMAGE_LIST.get(i))) {
                                dbHelper.removeFromFavorite(Constants.IMAGE_LIST.get(i).getMediaId());
                                removedList.add(Constants.IMAGE_LIST.get(i));
                                continue;
                            }
                        }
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
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // removeAll drops every listed item from both lists, matched by equals. The grid is
            // then redrawn when the action mode finishes, and the section closes if nothing is
            // left.
            dbHelper.close();
            Constants.CUSTOM_MEDIA_ARRAY_LIST.removeAll(removedList);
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
     * Deletes each checked item and drops it from the favorites table. An item whose delete fails
     * is skipped with no mark, and it stays listed.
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
                // Deleted items are collected here and leave both lists in onPostExecute, as in
                // the move loop.
                for (int i = mTlAlbumItemAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (mTlAlbumItemAdapter.itemChecked[i]) {
                        // Indices still match the grid because nothing is removed from IMAGE_LIST
                        // until onPostExecute.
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
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            dbHelper.close();
            Constants.CUSTOM_MEDIA_ARRAY_LIST.removeAll(removedList);
            // Both lists shrink only here, on the main thread. The redraw and the empty check
            // follow, so a section emptied by the delete closes and is removed.
            Constants.IMAGE_LIST.removeAll(removedList);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            mTlAlbumItemAdapter.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Copies each checked item into parentName under its own file name. Unlike move, it leaves the
     * lists and favorites untouched and does not set IsChanged.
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
                // Any single failed copy sets failed but does not stop the loop, so the remaining
                // items are still copied.
                for (int i = mTlAlbumItemAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (mTlAlbumItemAdapter.itemChecked[i]) {
                        File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        File mediaFile = new File(parentName, file.getName());
                        if (AppUtils.copyFileToOther(file.getAbsolutePath(), mediaFile.getAbsolutePath()) && mediaFile.exists()) {
                            AppUtils.refreshMediaStore(activity, mediaFile);
                        } else {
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
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            // The toast reports failure if at least one item failed.
            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Adds each checked item to the favorites table and then shows the interstitial. IsChanged is
     * set up front so the next onResume reloads the data.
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
                for (int i = mTlAlbumItemAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (mTlAlbumItemAdapter.itemChecked[i]) {
                        // A constraint failure for one item is logged, and the loop goes on with
                        // the rest.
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
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(progressDialog);
            // The progress dialog goes first, then the helper is closed and selection ends before
            // the toast and the ad.
            dbHelper.close();
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
            showAdWithDelay();
        }
    }

    /**
     * Builds a list of content URIs for the checked items, then hands them to the share helper
     * after closing the selection. The loop runs forward, so the URIs follow grid order.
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
            for (int i = 0; i < mTlAlbumItemAdapter.itemChecked.length; i++) {
                try {
                    if (mTlAlbumItemAdapter.itemChecked[i]) {
                        File file = new File(Constants.IMAGE_LIST.get(i).getMediaPath());
                        Uri uri;
                        try {
                            // FileProvider throws IllegalArgumentException for a file outside its
                            // configured paths. In that case a plain file URI is used instead.
                            uri = FileProvider.getUriForFile(activity, "com.photovideozone.gallery.photogallery.provider", file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            uri = Uri.fromFile(file);
                        }
                        uris.add(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            // Selection is finished first, and the share then receives every URI gathered, even if
            // some items were skipped.
            AppUtils.shareMultipleFile(activity, uris);
        }
    }
}
