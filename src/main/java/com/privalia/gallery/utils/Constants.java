/*
 * Holds state shared between screens as static fields, so one screen can fill a list or set a flag
 * and another can read it later without passing it through intents; the values last only while the
 * process lives.
 */
package com.privalia.gallery.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.privalia.gallery.model.Album;
import com.privalia.gallery.model.CustomMedia;
import com.privalia.gallery.model.Section;
import com.photovideozone.gallery.photogallery.R;

import java.util.ArrayList;

/**
 * Lists, flags and keys shared by the screens.
 */
public class Constants {

    /** The items of the grid or viewer now open. */
    public static ArrayList<CustomMedia> IMAGE_LIST = new ArrayList<>();
    /** Every image and video of the device. */
    public static ArrayList<CustomMedia> CUSTOM_MEDIA_ARRAY_LIST = new ArrayList<>();
    public static ArrayList<Album> ALBUM_LIST_NEW = new ArrayList<>();
    public static ArrayList<Section> SECTION_LIST = new ArrayList<>();

    /**
     * Intent extra keys; sender and receiver must use the same constant, as the editor tests do
     * with INT_imgPath.
     */
    public static final String INT_position = "position";
    public static final String INT_imgPath = "imgPath";
    public static final String INT_albumPosition = "albumPosition";
    public static final String INT_albumName = "albumName";
    public static final String INT_bucketId = "bucketId";

    public static final String PRFS_NAME = SharedPref.MyPref;
    /** Empty: the databases folder of the app itself. */
    public static final String DATABASE_PATH = "";

    public static boolean IsChanged = false;
    public static boolean flagForFavorite = false;
    public static boolean flagFavoriteChange = false;
    /**
     * Carries the crop result to the editor, which picks it up on RESULT_OK rather than from the
     * result intent.
     */
    public static Bitmap cropBitmap;

    public static final int goneLayout = View.GONE;
    public static final int visibleLayout = View.VISIBLE;
    /**
     * Colour resource ids, not colour values; they need resolving through a Context before use.
     */
    public static final int normalColor = R.color.cropNormal;
    public static final int selectedColor = R.color.cropSelected;
}
