/*
 * Shows the media entries of type 3 from the shared media list in a grid and runs batch favorite,
 * delete, copy, move and share operations on the items picked in the grid's multi-choice mode.
 * onCreateView binds the views and starts FetchVideo, which rebuilds Constants.IMAGE_LIST off the
 * main thread and then attaches AdapterVideo and the click and selection listeners. Selection
 * state lives in the adapter's itemChecked array, indexed like IMAGE_LIST, and each batch
 * AsyncTask reads that array, acts on the matching entries and ends the action mode in
 * onPostExecute. Constants.IsChanged tells the next onResume to refresh the shared media and album
 * data.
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
import android.view.MenuInflater;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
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

public class VideoFragment extends Fragment implements View.OnClickListener{

    /**
     * Thumbnail grid; its column count comes from the "gridColumn" preference, both when it is
     * bound and again in onResume.
     */
    public GridView gvVideo;
    /**
     * Bar holding the batch buttons; it is hidden when bound, shown in onPrepareActionMode and
     * hidden again in onDestroyActionMode.
     */
    public LinearLayout llOperation;
    /**
     * Kept as a field because the popup's items send their clicks back to onClick, which must
     * dismiss it from there.
     */
    private PopupWindow popupWindow;

    /**
     * Chooses the task run after a destination is picked in openCopyMoveDialog: true runs
     * CopyMultiple, false runs MoveMultiple; it also sets the dialog title.
     */
    public boolean flagCopy = true;
    /**
     * Toggle for the select-all menu item: true means the next tap checks every item, false means
     * it clears them. onCreateActionMode sets it to true.
     */
    public boolean canAddItem;
    public AdapterVideo mAdapterVideo;
    /**
     * Non-null only while the multi-choice action mode is active; onResume and the adapter's
     * getView both check it.
     */
    public ActionMode mActionMode;
    /**
     * Destination directory for copy and move, set from the picked album or the new album folder
     * just before the task starts.
     */
    public String parentName;
    /**
     * Host activity as a Context, captured in onCreateView; the dialogs and batch tasks use it.
     */
    public Context activity;
    private InterstitialAd interstitialAd;


    /**
     * Builds a new interstitial and starts loading it; it is called from bindControl, so each new
     * fragment view requests its own ad. The previous one is destroyed first.
     */
    public void LOADINT() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.interstitial_fb4));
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

        // Loading runs asynchronously and the listener above only logs, so showAdWithDelay checks
        // isAdLoaded before it shows anything.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

    }

    private final String TAG = VideoFragment.class.getSimpleName();
    /**
     * Shows the interstitial with no wait of its own, but only if it has finished loading and has
     * not been invalidated; otherwise it returns without doing anything. AddFavoriteMultiple calls
     * it once the favorites are written.
     */
    private void showAdWithDelay() {
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }
        // Check if ad is already expired or invalidated, and do not show ad if that is the case.
        if (interstitialAd.isAdInvalidated()) {
            return;
        }
        // Show the ad
        interstitialAd.show();

    }


    /**
     * Wires up a freshly inflated view: starts the ad load, sets up the grid and the batch bar,
     * and routes the bar's buttons to onClick.
     */
    private void bindControl(View view) {
        LOADINT();
        gvVideo = view.findViewById(R.id.gvVideo);
        // The stored preference must parse as an integer; Integer.parseInt throws
        // NumberFormatException otherwise.
        gvVideo.setNumColumns(Integer.parseInt(SharedPref.getSharedPrefData(getActivity(), "gridColumn")));
        gvVideo.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        // The real multi-choice listener is attached in FetchVideo.onPostExecute, once
        // mAdapterVideo exists, because its callbacks use the adapter.
        gvVideo.setMultiChoiceModeListener(null);
        gvVideo.setTextFilterEnabled(true);

        llOperation = view.findViewById(R.id.llOperation);
        llOperation.setVisibility(View.GONE);
        // On API 21 and above the framework sets the elevation directly; below that ViewCompat is
        // used. Either way 400 dp is converted to pixels by AppUtils.DPtoPX.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            llOperation.setElevation(AppUtils.DPtoPX(getActivity(),400));
        } else {
            ViewCompat.setElevation(llOperation, AppUtils.DPtoPX(getActivity(),400));
        }

        //  fragment item click
        view.findViewById(R.id.llUnFavorite).setOnClickListener(this);
        // These four buttons, and the popup items added in the llMore case, all land in this
        // fragment's onClick.
        view.findViewById(R.id.llFavorite).setOnClickListener(this);
        view.findViewById(R.id.llDelete).setOnClickListener(this);
        view.findViewById(R.id.llMore).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Releases the interstitial along with the fragment; LOADINT also destroys any earlier one
        // before it makes a new one.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        activity = getActivity();
        bindControl(view);

        // Runs again whenever the view is recreated, so IMAGE_LIST and the adapter are rebuilt
        // from scratch.
        new FetchVideo().execute();

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs only when no selection is active and an adapter exists. It applies a column count
        // changed elsewhere and redraws the grid so that changes to IMAGE_LIST made by other
        // screens appear. Skipping it during action mode leaves the grid alone while items are
        // selected.
        if (mActionMode == null && mAdapterVideo != null) {
            int grid = Integer.parseInt(SharedPref.getSharedPrefData(activity, "gridColumn"));
            if(gvVideo.getNumColumns()!=grid){
                gvVideo.setNumColumns(grid);
            }
            if(Constants.IMAGE_LIST.size() > 0){
                mAdapterVideo.notifyDataSetChanged();
            }
        }

        // The refresh goes through AppUtils. Any exception is printed and the flag is still
        // cleared, so a failed refresh is not retried on the next resume.
        if (Constants.IsChanged){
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llFavorite:
                // Writes every checked item to the favorites table and then ends the action mode.
                new AddFavoriteMultiple().execute();

                break;

            case R.id.llDelete:
                // Nothing is deleted until the user confirms in this dialog; Cancel only dismisses
                // it.
                final Dialog dialogDeleteMulti = new Dialog(activity, R.style.CustomDialog);
                dialogDeleteMulti.setContentView(R.layout.dialog_delete);
                TextView btnCancelMulti = dialogDeleteMulti.findViewById(R.id.txtDialogCancel);
                TextView btnConfirmMulti = dialogDeleteMulti.findViewById(R.id.txtDialogConfirm);
                TextView txtWarningMulti =  dialogDeleteMulti.findViewById(R.id.txtWarning);

                // Uses the grid's checked count, for example "Are you sure to delete 4 files?"
                // when four cells are checked.
                txtWarningMulti.setText("Are you sure to delete "+gvVideo.getCheckedItemCount()+" files?");
                btnCancelMulti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialogDeleteMulti);
                    }
                });
                btnConfirmMulti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialogDeleteMulti);
                        new DeleteMultiple().execute();

                    }
                });
                dialogDeleteMulti.show();
                // The flag is set as soon as the dialog is shown, before the user confirms or
                // cancels.
                Constants.IsChanged = true;
                break;
            case R.id.llMore:
                // Opens a popup with copy, move and share, whose clicks come back to this same
                // method through the cases below.
                View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_album_item, null);
                contentView.findViewById(R.id.popupCopyTo).setOnClickListener(this);
                contentView.findViewById(R.id.popupMoveTo).setOnClickListener(this);
                contentView.findViewById(R.id.popupShare).setOnClickListener(this);

                final Window window = getActivity().getWindow();
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);

                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Puts the window alpha back to 1.0 however the popup closes, including an outside
                // touch, which is allowed because the popup is focusable and outside-touchable.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.alpha = 1.0f;
                        window.setAttributes(attributes);
                    }
                });
                // AppUtils works out where the popup goes relative to the llMore button.
                int[] loc = AppUtils.getViewCoordinates(v.findViewById(R.id.llMore), contentView);
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Dims the host window to 0.7 while the popup is open; the dismiss listener above
                // restores it.
                attributes.alpha = 0.7f;
                window.setAttributes(attributes);
                popupWindow.showAtLocation(contentView, Gravity.START | Gravity.TOP, loc[0], loc[1]);
                break;
            case R.id.popupMoveTo:
                DialogDismiss.dismissPopupWindow(popupWindow);
                // The flag must be set before openCopyMoveDialog runs, because the dialog reads it
                // for its title and later to pick the task.
                flagCopy = false;
                openCopyMoveDialog();
                break;

            case R.id.popupCopyTo:
                DialogDismiss.dismissPopupWindow(popupWindow);
                flagCopy = true;
                openCopyMoveDialog();
                break;

            case R.id.popupShare:
                DialogDismiss.dismissPopupWindow(popupWindow);
                // Collects URIs for the checked items in the background and then hands them to the
                // share helper.
                new ShareMultiple().execute();

                break;
        }

    }

    /**
     * Rebuilds IMAGE_LIST from the shared media list and, once done, binds the grid to it.
     */
    private class FetchVideo extends AsyncTask<Void,Void,Void>{

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work. With mAdapterVideo null,
            // onResume skips its redraw until the new adapter is attached.
            Constants.IMAGE_LIST.clear();
            mAdapterVideo = null;
        }

        @Override
        public Void doInBackground(Void... params) {
            // The shared media list is loaded only if it is empty, so recreating the view reuses
            // what is already loaded.
            if(Constants.CUSTOM_MEDIA_ARRAY_LIST.size() == 0){
                try {
                    AppUtils.fetchAllData(getActivity());
                    AppUtils.fetchAlbum(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Keeps only entries whose media type is 3; IMAGE_LIST is then sorted by
            // AppUtils.sortImageList.
            for (CustomMedia media : Constants.CUSTOM_MEDIA_ARRAY_LIST) {
                if (media.getMediaType()== 3){
                    Constants.IMAGE_LIST.add(media);
                }
            }
            AppUtils.sortImageList(getActivity());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (Constants.IMAGE_LIST != null){
                // When the list is empty no adapter or listeners are attached, so mAdapterVideo
                // stays null and the grid stays empty apart from the toast.
                if (Constants.IMAGE_LIST.size() > 0){
                    mAdapterVideo = null;
                    mAdapterVideo = new AdapterVideo(getActivity());
                    gvVideo.setAdapter(mAdapterVideo);
                    gvVideo.setOnItemClickListener(new ShowImageClickListener());
                    gvVideo.setMultiChoiceModeListener(new MultiChoiceListener());

                } else {
                    Toast.makeText(getActivity(), "No Image", Toast.LENGTH_SHORT).show();
                }
            }

        }

        /**
         * Opens ShowImageActivity and passes only the tapped grid position under
         * Constants.INT_position.
         */
        class ShowImageClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                intent.putExtra(Constants.INT_position, position);
                startActivity(intent);
            }
        }

        /**
         * Keeps the adapter's itemChecked array in step with the grid's own checked state and
         * drives the action mode title and the batch bar.
         */
        class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()){
                    case R.id.menu_select:
                        // Because onCreateActionMode sets canAddItem to true, the first tap takes
                        // the else branch and checks everything; the next tap clears everything,
                        // and so on.
                        if (!canAddItem){
                            item.setIcon(R.mipmap.icon_select_all);
                            canAddItem = true;
                            for (int i = 0; i < mAdapterVideo.itemChecked.length; i++) {
                                mAdapterVideo.itemChecked[i] = false;
                                gvVideo.setItemChecked(i, false);
                            }
                            // The title shows checked over total; with ten items, clearing gives
                            // "0 / 10" and selecting all gives "10 / 10".
                            mode.setTitle(gvVideo.getCheckedItemCount() + " / " + gvVideo.getCount());
                        } else {
                            item.setIcon(R.mipmap.icon_select_none);
                            canAddItem = false;
                            for (int i = 0; i < mAdapterVideo.itemChecked.length; i++) {
                                mAdapterVideo.itemChecked[i] = true;
                                gvVideo.setItemChecked(i, true);
                            }
                            mode.setTitle(gvVideo.getCheckedItemCount() + " / " + gvVideo.getCount());
                        }
                        break;
                }
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // resetData sizes itemChecked to the current IMAGE_LIST and must run before any
                // toggleSelection, which writes into that array.
                mActionMode = mode;
                canAddItem = true;

                mAdapterVideo.resetData();
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_select, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Ending the mode clears every flag in itemChecked. For this reason each batch
                // task reads the flags in doInBackground and calls finish only in onPostExecute.
                llOperation.setVisibility(View.GONE);
                for (int i = 0; i < mAdapterVideo.itemChecked.length; i++) {
                    mAdapterVideo.itemChecked[i] = false;
                }
                // Clears the sparse selection and redraws; the selection overlays disappear
                // because getView needs mActionMode to be non-null, and the next line clears it.
                mAdapterVideo.removeSelection();
                mActionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // For example, checking a third item out of fifteen sets the title to "3 / 15" and
                // marks that index in the adapter.
                mode.setTitle(gvVideo.getCheckedItemCount() + " / " + gvVideo.getCount());
                mAdapterVideo.toggleSelection(position, checked);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The batch bar shows as soon as the mode is prepared. Returning false reports
                // that the menu was not changed here.
                llOperation.setVisibility(View.VISIBLE);
                return false;
            }
        }
    }


    public void checkDataEmpty(){
        Constants.IMAGE_LIST.size();
    }


    /**
     * Builds the copy or move destination picker. Picking an existing album or creating a new one
     * sets parentName and then starts the task chosen by flagCopy.
     */
    public void openCopyMoveDialog(){
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_move_copy);
        // The dialog can't be cancelled by back or outside touch; only its Cancel button, a folder
        // pick or Create New close it.
        dialog.setCancelable(false);

        if (flagCopy){
            ((TextView)dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        } else {
            ((TextView)dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }

        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });

        //  set view list folder
        final ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);

        // The album list is fetched on the spot if it has not been loaded yet.
        if (Constants.ALBUM_LIST_NEW.size() <= 0){
            AppUtils.fetchAlbum(getActivity());
        }

        FolderAdapter mAdapter = new FolderAdapter(activity, Constants.ALBUM_LIST_NEW);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismiss.dismissWithCheck(dialog);
                // The destination is the parent directory of the album entry's media path; for
                // example, "/x/album/clip.mp4" gives "/x/album".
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
                final Dialog dialogCreateNew = new Dialog(activity, R.style.CustomDialog);
                dialogCreateNew.setContentView(R.layout.dialog_create_new);

                final EditText edtFileName = dialogCreateNew.findViewById(R.id.txtNewAlbum);
                dialogCreateNew.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialogCreateNew);
                    }
                });
                dialogCreateNew.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name keeps this dialog open and shows an inline error.
                        if (edtFileName.getText().toString().isEmpty()){
                            edtFileName.requestFocus();
                            edtFileName.setError("Album name can not be empty!");
                        } else {
                            // The new album is a subfolder of AppUtils.createGalleryDirectory(),
                            // created only if it does not exist yet, so an existing folder of that
                            // name is reused as the target.
                            File newAlbum = new File(AppUtils.createGalleryDirectory(), edtFileName.getText().toString());
                            if (!newAlbum.exists()) {
                                newAlbum.mkdir();
                            }
                            parentName = newAlbum.getAbsolutePath();
                            DialogDismiss.dismissWithCheck(dialogCreateNew);
                            if (flagCopy) {
                                new CopyMultiple().execute();
                            } else {
                                new MoveMultiple().execute();
                            }
                        }
                    }
                });
                dialogCreateNew.show();
            }
        });

        dialog.show();
    }


    /**
     * Grid adapter that reads IMAGE_LIST directly, so it reflects whatever that shared list holds
     * when the grid draws.
     */
    private class AdapterVideo extends BaseAdapter{

        Context context;
        private SparseBooleanArray mSelectedItemsIds;
        public boolean[] itemChecked;

        public AdapterVideo(Context mContext) {
            context = mContext;
        }

        @Override
        public int getCount() {
            return Constants.IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the media entry; row ids are positions too.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell reuses the ViewHolder stored in its tag instead of looking up its
            // child views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_album_item,null);
                holder = new ViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.imgView);
                holder.videoIcon = convertView.findViewById(R.id.imgVideo);
                holder.selectedOverlay = convertView.findViewById(R.id.llSelected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if(Constants.IMAGE_LIST.size()>0){
                // The mActionMode check runs first, so itemChecked, which stays null until
                // resetData is called, is read only during action mode.
                if (mActionMode != null && itemChecked[position]) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedOverlay.setVisibility(View.GONE);
                }

                // Entries of type 3 show the extra icon and get their own Glide load, at 250 by
                // 250 pixels, into the thumbnail; other entries have the icon hidden.
                if (Constants.IMAGE_LIST.get(position).getMediaType()==3){
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    Glide.with(context).load(Constants.IMAGE_LIST.get(position).getMediaPath())
                            .asBitmap()
                            .override(250,250)
                            .into(new BitmapImageViewTarget(holder.thumbnail){
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    super.onResourceReady(resource, glideAnimation);
                                    holder.thumbnail.setImageBitmap(resource);
                                }});
                } else {
                    holder.videoIcon.setVisibility(View.GONE);
                }

                // Every entry also gets a 250 by 250 pixel bitmap load into the same thumbnail,
                // and onResourceReady sets the bitmap on the holder's ImageView.
                Glide.with(context).load(Constants.IMAGE_LIST.get(position).getMediaPath())
                        .asBitmap()
                        .override(250,250)
                        .into(new BitmapImageViewTarget(holder.thumbnail){
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                holder.thumbnail.setImageBitmap(resource);
                            }});

            }

            return convertView;
        }

        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Gives a fresh all-false selection sized to the list as it is right now;
         * onCreateActionMode calls it each time a selection starts.
         */
        public void resetData(){
            itemChecked = new boolean[Constants.IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();
        }

        /**
         * Records the state in both itemChecked and the sparse array, where an unchecked position
         * is deleted rather than stored as false, and then redraws the cells.
         */
        public void toggleSelection(int position, boolean b) {
            itemChecked[position] = b;
            if (b) {
                mSelectedItemsIds.put(position, b);
            } else {
                mSelectedItemsIds.delete(position);
            }
            notifyDataSetChanged();
        }

        public class ViewHolder {
            ImageView thumbnail;
            ImageView videoIcon;
            RelativeLayout selectedOverlay;
        }
    }


    /**
     * Copies each checked file into parentName under the same file name, behind a progress dialog
     * that can't be cancelled.
     */
    private class CopyMultiple extends AsyncTask<Void,Void,Void>{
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
                // Walks the indices from the end down to 0 and only reads IMAGE_LIST, so each
                // index still matches the flag the user set.
                for (int position = mAdapterVideo.itemChecked.length-1; position >= 0; position--) {
                    if (mAdapterVideo.itemChecked[position]){
                        File currentFile = new File(Constants.IMAGE_LIST.get(position).getMediaPath());
                        File sdCardFile = new File(parentName, currentFile.getName());

                        // A copy that reports success is added to the media store only if the
                        // target file exists. A copy that reports failure marks the whole batch
                        // failed but does not stop the loop; for example, if the second of three
                        // copies fails, the other two still complete.
                        if (AppUtils.copyFileToOther(currentFile.getAbsolutePath(), sdCardFile.getAbsolutePath())){
                            if (sdCardFile.exists()){
                                AppUtils.refreshMediaStore(activity, sdCardFile);
                            }
                        } else {
                            failed = true;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception ends the loop early; later items are not copied and the batch
                // counts as failed.
                e.printStackTrace();
                failed = true;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null){
                mActionMode.finish();
            }
            // Shown once the loop finishes; one failed copy makes it a failure.
            Toast.makeText(activity, failed ? "Copy failed" : "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects a content URI for each checked file, in ascending index order, and hands the list
     * to AppUtils.shareMultipleFile.
     */
    private class ShareMultiple extends AsyncTask<Void,Void,Void>{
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
        public Void doInBackground(Void... voids) {
            for (int position = 0; position < mAdapterVideo.itemChecked.length; position++) {
                try {
                    if (mAdapterVideo.itemChecked[position]){
                        File shareFile = new File(Constants.IMAGE_LIST.get(position).getMediaPath());
                        Uri myUri;
                        try {
                            // Uses the FileProvider authority given here. If getUriForFile throws,
                            // a plain file URI is used for that item instead.
                            myUri =  FileProvider.getUriForFile(activity, "com.photovideozone.gallery.photogallery.provider",shareFile);
                        }catch(Exception e){
                            e.printStackTrace();
                            myUri = Uri.fromFile(shareFile);
                        }
                        uriList.add(myUri);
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
            if (mActionMode != null){
                mActionMode.finish();
            }
            // The share is started after the action mode has ended, using the URIs gathered in the
            // background.
            AppUtils.shareMultipleFile(activity,uriList);
        }
    }


    /**
     * Moves each checked file into parentName by copying it and then deleting the source.
     */
    private class MoveMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        DBHelper databaseHelper;
        ArrayList<CustomMedia> removedList = new ArrayList<>();
        boolean failed;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The next onResume refetches the media and album lists.
            Constants.IsChanged = true;
            databaseHelper = new DBHelper(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Walks the indices downward; entries are only collected here and not removed, so
                // indices stay aligned with itemChecked.
                for (int position = mAdapterVideo.itemChecked.length-1; position >= 0; position--) {
                    if (mAdapterVideo.itemChecked[position]){
            File currentFile = new File(Constants.IMAGE_LIST.get(position).getMediaPath());
            File sdCardFile = new File(parentName, currentFile.getName());
                        if (AppUtils.copyFileToOther(currentFile.getAbsolutePath(), sdCardFile.getAbsolutePath())){
                            if (sdCardFile.exists()){
                                AppUtils.refreshMediaStore(activity, sdCardFile);
                                // The source is deleted only after the copy reports success and
                                // the target file exists, and the favorite row is dropped only if
                                // that delete succeeds, so a failed step never loses the original.
                                // Only an item that gets this far is moved; its entry leaves
                                // IMAGE_LIST in onPostExecute, on the main thread.
                                if (AppUtils.deleteFile(activity,Constants.IMAGE_LIST.get(position))) {
                                    databaseHelper.removeFromFavorite(Constants.IMAGE_LIST.get(position).getMediaId());
                                    removedList.add(Constants.IMAGE_LIST.get(position));
                                    continue;
                                }
                            }
                        }
                        // Reached by a checked item whose copy, target check or delete did not
                        // succeed; the continue above skips this line for items that moved.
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
            // The database helper is closed only after the background loop has finished with it.
            databaseHelper.close();
            // Removes the moved entries in one step on the main thread, just before
            // notifyDataSetChanged redraws the grid.
            Constants.IMAGE_LIST.removeAll(removedList);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null){
                mActionMode.finish();
            }
            Toast.makeText(activity, failed ? "Move failed" : "Move successful", Toast.LENGTH_SHORT).show();
            mAdapterVideo.notifyDataSetChanged();
            checkDataEmpty();
        }
    }


    /**
     * Deletes each checked file, removes its favorite row and drops it from IMAGE_LIST.
     */
    private class DeleteMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        DBHelper databaseHelper;
        ArrayList<CustomMedia> removedList = new ArrayList<>();
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            databaseHelper = new DBHelper(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // The grid reads IMAGE_LIST on the main thread, so deleted entries are collected
                // here and leave the list in onPostExecute; every index keeps pointing at the same
                // media.
                for (int position = mAdapterVideo.itemChecked.length-1; position >= 0; position--) {
                    if (mAdapterVideo.itemChecked[position]){
                        // The favorite row is removed and the entry is queued for removal only
                        // when deleteFile returns true; a failed delete leaves the item in the
                        // grid.
                        if (AppUtils.deleteFile(activity,Constants.IMAGE_LIST.get(position))){
                            databaseHelper.removeFromFavorite(Constants.IMAGE_LIST.get(position).getMediaId());
                            removedList.add(Constants.IMAGE_LIST.get(position));
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop; entries already collected are still removed in
                // onPostExecute.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closed on the main thread after doInBackground has finished using the helper.
            databaseHelper.close();
            Constants.IMAGE_LIST.removeAll(removedList);
            DialogDismiss.dismissWithCheck(progressDialog);
            if (mActionMode != null){
                mActionMode.finish();
            }
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            // Redraws the grid after entries were removed from IMAGE_LIST.
            mAdapterVideo.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Adds each checked item to the favorites table, ends the action mode and then tries to show
     * the interstitial.
     */
    private class AddFavoriteMultiple extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        DBHelper databaseHelper;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Set before the work starts, so the next onResume refreshes the shared data.
            Constants.IsChanged = true;
            databaseHelper = new DBHelper(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                for (int position = mAdapterVideo.itemChecked.length-1; position >= 0; position--) {
                    if (mAdapterVideo.itemChecked[position]){
                        try {
                            // A constraint error for one item is caught here and the loop moves on
                            // to the next item; any other exception reaches the outer catch and
                            // ends the loop.
                            databaseHelper.addToFavorite(Constants.IMAGE_LIST.get(position));
                        } catch (SQLiteConstraintException e){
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
            // The progress dialog is dismissed and the database closed before the mode ends and
            // the ad is tried.
            DialogDismiss.dismissWithCheck(progressDialog);
            databaseHelper.close();
            if (mActionMode != null){
                mActionMode.finish();
            }
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
            showAdWithDelay();
        }
    }
}
