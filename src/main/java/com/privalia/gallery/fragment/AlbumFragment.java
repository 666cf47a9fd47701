/*
 * Shows the album grid. onCreateView starts a background load that refills the shared media list
 * and then the album list built from it, and sets a new adapter once the load is done. A tap reads
 * the album from Constants.ALBUM_LIST_NEW by position and passes its position, bucket name and
 * bucket id to AlbumItemActivity. Static flags in Constants connect this screen to others: it sets
 * flagForFavorite before opening an album, and reloads on resume when flagFavoriteChange or
 * IsChanged was raised elsewhere.
 */
package com.privalia.gallery.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.privalia.gallery.activity.AlbumItemActivity;
import com.privalia.gallery.adapter.AlbumAdapterNew;
import com.privalia.gallery.model.Album;
import com.privalia.gallery.utils.AppUtils;
import com.privalia.gallery.utils.Constants;
import com.photovideozone.gallery.photogallery.R;

import java.io.File;

/**
 * Albums tab: the album grid of AlbumAdapterNew over Constants.ALBUM_LIST_NEW. A tap opens the
 * album's items; the Favorite album opens in favorite mode.
 */
public class AlbumFragment extends Fragment {

    public GridView gvAlbum;
    public AlbumAdapterNew mAdapterAlbum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album, container, false);
        gvAlbum = (GridView) v.findViewById(R.id.gvAlbum);
        gvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used as an index into ALBUM_LIST_NEW, which holds only
                // while the adapter shows that list in the same order.
                Album album = Constants.ALBUM_LIST_NEW.get(position);
                // The flag is static and is read after the new screen opens. The test compares the
                // album name's last segment with Favorite, ignoring case.
                Constants.flagForFavorite = new File(album.getMediaBucketName()).getName().equalsIgnoreCase("Favorite");
                Intent intent = new Intent(getActivity(), AlbumItemActivity.class);
                intent.putExtra(Constants.INT_albumPosition, position);
                intent.putExtra(Constants.INT_albumName, album.getMediaBucketName());
                intent.putExtra(Constants.INT_bucketId, album.getMediaBucketId());
                startActivity(intent);
            }
        });
        new FetchAlbum().execute();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favourites or files changed elsewhere: the albums are read again.
        if (mAdapterAlbum != null && (Constants.flagFavoriteChange || Constants.IsChanged)) {
            // mAdapterAlbum stays null until the first load finishes, so the resume right after
            // onCreateView starts no second load. The flags are cleared before reloading, so one
            // change causes one reload.
            Constants.flagFavoriteChange = false;
            Constants.IsChanged = false;
            new FetchAlbum().execute();
        }
    }

    private class FetchAlbum extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Order matters: fetchAlbum groups Constants.CUSTOM_MEDIA_ARRAY_LIST, which
                // fetchAllData has just refilled.
                AppUtils.fetchAllData(getActivity());
                AppUtils.fetchAlbum(getActivity());
            } catch (Exception e) {
                // A failure is only logged; onPostExecute still sets the adapter over whatever the
                // lists hold.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread. A fresh adapter replaces the old one rather than notifying
            // it of the change.
            mAdapterAlbum = new AlbumAdapterNew(getActivity());
            gvAlbum.setAdapter(mAdapterAlbum);
        }
    }
}
