/*
 * Lists the albums in the shared Constants.ALBUM_LIST_NEW. Each row shows a 250x250 Glide
 * thumbnail, the last path segment of the bucket name and the item count. The row's more button
 * opens a popup with Delete and Detail. Delete asks for confirmation, then runs DeleteAlbum, which
 * deletes the album's media on a background thread. When the task ends it removes the album from
 * the list on the main thread and refreshes the adapter. Detail hands the album to
 * AppUtils.getAlbumDetail.
 */
package com.privalia.gallery.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.privalia.gallery.model.Album;
import com.privalia.gallery.quickActionPopup.QuickActionItem;
import com.privalia.gallery.quickActionPopup.QuickActionPopup;
import com.privalia.gallery.utils.AppUtils;
import com.privalia.gallery.utils.Constants;
import com.privalia.gallery.utils.DBHelper;
import com.privalia.gallery.utils.DialogDismiss;
import com.photovideozone.gallery.photogallery.R;

import java.io.File;

public class AlbumAdapterNew extends BaseAdapter {

    public Activity context;

    public AlbumAdapterNew(Activity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Constants.ALBUM_LIST_NEW.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not an Album, so callers must index the list themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused.
        View row = LayoutInflater.from(context).inflate(R.layout.adapter_album, parent, false);
        final ImageView imgAlbum = (ImageView) row.findViewById(R.id.imgAlbum);
        TextView txtAlbum = (TextView) row.findViewById(R.id.txtAlbum);
        ImageView imgVideo = (ImageView) row.findViewById(R.id.imgVideo);
        TextView txtCount = (TextView) row.findViewById(R.id.txtCount);

        try {
            // The bucket name is wrapped in a File only to take its last segment with getName. For
            // example, a value of "/storage/DCIM/Camera" gives the title "Camera".
            File file = new File(Constants.ALBUM_LIST_NEW.get(position).getMediaBucketName());

            // A "Favorite" album, matched in any letter case, hides the more button, so it offers
            // no delete or detail from this row.
            if (file.getName().equalsIgnoreCase("Favorite")) {
                row.findViewById(R.id.imgMore).setVisibility(View.GONE);
            }

            // Type 3 shows the imgVideo overlay and other types hide it. The thumbnail load is the
            // same in both branches.
            if (Constants.ALBUM_LIST_NEW.get(position).getMediaType() == 3) {
                imgVideo.setVisibility(View.VISIBLE);
                Glide.with(context).load(Constants.ALBUM_LIST_NEW.get(position).getMediaPath()).asBitmap().override(250, 250)
                        .into(new BitmapImageViewTarget(imgAlbum) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                imgAlbum.setImageBitmap(resource);
                            }
                        });

            } else {
                imgVideo.setVisibility(View.GONE);
                Glide.with(context).load(Constants.ALBUM_LIST_NEW.get(position).getMediaPath()).asBitmap().override(250, 250)
                        .into(new BitmapImageViewTarget(imgAlbum) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                imgAlbum.setImageBitmap(resource);
                            }
                        });
            }

            txtAlbum.setText(file.getName());
            txtCount.setText("(" + Constants.ALBUM_LIST_NEW.get(position).getCount() + ")");

            // Builds a new popup on each click. Action ids 1 and 2 must match the cases in
            // ActionItemClickListener's switch.
            row.findViewById(R.id.imgMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final QuickActionItem deleteAction, detailAction;
                    deleteAction = new QuickActionItem(1, "Delete", null);
                    detailAction = new QuickActionItem(2, "Detail", null);
                    QuickActionPopup popupWindow = new QuickActionPopup(context, LinearLayout.VERTICAL);
                    popupWindow.addActionItem(deleteAction);
                    popupWindow.addActionItem(detailAction);
                    popupWindow.show(view);

                    popupWindow.setOnActionItemClickListener(new ActionItemClickListener());

                    popupWindow.setOnDismissListener(new DismissListener());

                }

                class ActionItemClickListener implements QuickActionPopup.OnActionItemClickListener {

                    @Override
                    public void onItemClick(QuickActionPopup source, int pos, int actionId) {

                        // Id 1 opens a delete confirmation and id 2 shows the album details. Any
                        // other id does nothing.
                        switch (actionId) {
                            case 1:
                                final Dialog dialog = new Dialog(context, R.style.CustomDialog);
                                dialog.setContentView(R.layout.dialog_delete);
                                TextView txtDialogCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                                TextView txtDialogConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                                TextView txtWarning = (TextView) dialog.findViewById(R.id.txtWarning);
                                // For example, an album count of 12 shows "Are you sure to delete
                                // 12 files?".
                                txtWarning.setText("Are you sure to delete " + Constants.ALBUM_LIST_NEW.get(position).getCount() + " files?");

                                txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogDismiss.dismissWithCheck(dialog);
                                    }
                                });
                                txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogDismiss.dismissWithCheck(dialog);
                                        // The album is looked up by position when the confirm
                                        // button is clicked, and the dialog is dismissed before
                                        // the task starts.
                                        new DeleteAlbum().execute(Constants.ALBUM_LIST_NEW.get(position));

                                    }
                                });
                                dialog.show();
                                break;
                            case 2:
                                AppUtils.getAlbumDetail(context, Constants.ALBUM_LIST_NEW.get(position));
                                break;
                        }
                    }
                }

                class DismissListener implements QuickActionPopup.OnDismissListener {
                    @Override
                    public void onDismiss() {

                    }
                }
            });

        } catch (Exception ex) {
            // Any exception while binding is only logged, and the partly filled row is still
            // returned.
            ex.printStackTrace();
        }
        return row;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * onPreExecute runs on the main thread and opens a non-cancelable progress dialog and the
     * DBHelper. doInBackground does the deletions. onPostExecute closes both and, on success,
     * updates the album list.
     */
    private class DeleteAlbum extends AsyncTask<Album, Void, String> {
        Dialog progressDialog;
        DBHelper dbHelper;
        Album album;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(context);
            progressDialog = new Dialog(context, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(Album... albums) {
            try {
                // Walking backwards keeps remove(k) from shifting unvisited items. For example, in
                // a list of 5, removing index 3 leaves indexes 0–2 unchanged for the next steps.
                for (int k = Constants.CUSTOM_MEDIA_ARRAY_LIST.size() - 1; k >= 0; k--) {
                    //if both bucket id are same
                    if (Constants.CUSTOM_MEDIA_ARRAY_LIST.get(k).getMediaBucketId().equals(albums[0].getMediaBucketId())) {

                        // Only media that AppUtils.deleteFile reports as deleted are unfavorited
                        // and dropped from the list; the others stay in it.
                        if (AppUtils.deleteFile(context, Constants.CUSTOM_MEDIA_ARRAY_LIST.get(k))) {
                            dbHelper.removeFromFavorite(Constants.CUSTOM_MEDIA_ARRAY_LIST.get(k).getMediaId());
                            Constants.CUSTOM_MEDIA_ARRAY_LIST.remove(k);
                        }

                    }
                }

                // The album is removed even if some of its files failed to delete, in
                // onPostExecute, on the main thread that the grid reads the list from. Only
                // albums[0] is used.
                album = albums[0];
                return "success";
            } catch (Exception ex) {
                ex.printStackTrace();
                // A null result skips the album removal in onPostExecute, though the progress
                // dialog is still dismissed.
                return null;
            }
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            DialogDismiss.dismissWithCheck(progressDialog);

            try {
                // The database is closed whatever the result.
                dbHelper.close();
                if (s != null && s.equals("success")) {
                    Constants.ALBUM_LIST_NEW.remove(album);
                    notifyDataSetChanged();
                    Toast.makeText(context, "Delete successful", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
