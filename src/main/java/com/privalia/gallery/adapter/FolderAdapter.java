/*
 * Binds a list of Album objects to adapter_folder rows: each row loads the album's cover path with
 * Glide and shows the folder name with its item count. Rows reuse their views through a ViewHolder
 * kept in the view's tag. The constructor's list is read on every call, so changes to it appear
 * once the view is refreshed.
 */
package com.privalia.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privalia.gallery.model.Album;
import com.photovideozone.gallery.photogallery.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Album list of the copy/move dialog: per row the album cover, its name and item count. Row
 * positions are the indices of the given list.
 */
public class FolderAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Album> albumList;

    public FolderAdapter(Context context, ArrayList<Album> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    @Override
    public int getCount() {
        return albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it does not follow an album when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The two child views are inflated and looked up only for a new row; a recycled row gets
        // its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_folder, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgFolder = (ImageView) convertView.findViewById(R.id.imgFolder);
            viewHolder.txtFolderName = (TextView) convertView.findViewById(R.id.txtFolderName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Album album = albumList.get(position);
        // override(100, 100) makes Glide decode the cover at thumbnail size rather than full size.
        Glide.with(context).load(album.getMediaPath()).asBitmap().override(100, 100).into(viewHolder.imgFolder);
        // Only the last segment of the bucket name is shown: a name of DCIM/Camera with count 12
        // reads "Camera (12)".
        viewHolder.txtFolderName.setText(new File(album.getMediaBucketName()).getName() + " (" + album.getCount() + ")");
        return convertView;
    }

    static class ViewHolder {
        ImageView imgFolder;
        TextView txtFolderName;
    }
}
