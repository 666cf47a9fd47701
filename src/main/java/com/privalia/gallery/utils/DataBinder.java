/*
 * Supplies fixed catalogs for an image editor. There is a filter factory keyed by an int id, the
 * list of filter thumbnails with labels, the crop ratio choices and the editing tool buttons.
 * fetchFilterData returns 21 entries and applyFilter handles ids 0 through 20, one id per list
 * position. Every fetch method builds a fresh list on each call, so callers can change the result
 * without affecting later calls.
 */
package com.privalia.gallery.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.privalia.gallery.filters.IF1977Filter;
import com.privalia.gallery.filters.IFBrannanFilter;
import com.privalia.gallery.filters.IFEarlybirdFilter;
import com.privalia.gallery.filters.IFInkwellFilter;
import com.privalia.gallery.filters.IFSierraFilter;
import com.privalia.gallery.filters.IFToasterFilter;
import com.privalia.gallery.filters.IFXprollFilter;
import com.privalia.gallery.model.Control;
import com.privalia.gallery.model.Crop;
import com.privalia.gallery.model.Filter;
import com.photovideozone.gallery.photogallery.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

public class DataBinder {
    /**
     * Builds a new filter object on every call. A lookup filter is always created up front, but
     * only ids 8 to 20 use it; any id outside 0 to 20 returns null.
     */
    public static GPUImageFilter applyFilter(Activity activity, int id) {
        GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
        switch (id) {
            case 0:
                // The base GPUImageFilter draws the image unchanged, so id 0 means no effect.
                return new GPUImageFilter();
            case 1:
                return new IF1977Filter(activity);
            case 2:
                return new IFBrannanFilter(activity);
            case 3:
                return new IFEarlybirdFilter(activity);
            case 4:
                return new IFInkwellFilter(activity);
            case 5:
                return new IFSierraFilter(activity);
            case 6:
                return new IFToasterFilter(activity);
            case 7:
                return new IFXprollFilter(activity);
            case 8:
                // GPUImageLookupFilter remaps colours through the lookup image it is given. Each
                // call decodes the drawable again, so every request allocates a new bitmap.
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf2));
                return lookupFilter;
            case 9:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf3));
                return lookupFilter;
            case 10:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf6));
                return lookupFilter;
            case 11:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf8));
                return lookupFilter;
            case 12:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf10));
                return lookupFilter;
            case 13:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf11));
                return lookupFilter;
            case 14:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf12));
                return lookupFilter;
            case 15:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf14));
                return lookupFilter;
            case 16:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf17));
                return lookupFilter;
            case 17:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf18));
                return lookupFilter;
            case 18:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf24));
                return lookupFilter;
            case 19:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf28));
                return lookupFilter;
            case 20:
                lookupFilter.setBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pf32));
                return lookupFilter;
            // Unknown ids yield null, so a caller passing a list position must stay within 0 to
            // 20.
            default:
                return null;
        }
    }

    /**
     * Produces 21 thumbnail and label pairs in a fixed order. Index 0 matches applyFilter's
     * unchanged filter, and index 20 matches its last lookup case.
     */
    public static ArrayList<Filter> fetchFilterData() {
        ArrayList<Filter> filterList = new ArrayList<>();
        filterList.add(new Filter(R.drawable.filter_thumb_1, "Original"));
        filterList.add(new Filter(R.drawable.filter_thumb_2, "Tropic"));
        filterList.add(new Filter(R.drawable.filter_thumb_3, "Valencia"));
        filterList.add(new Filter(R.drawable.filter_thumb_4, "Nashville"));
        filterList.add(new Filter(R.drawable.filter_thumb_5, "B&W"));
        filterList.add(new Filter(R.drawable.filter_thumb_6, "Lomo"));
        filterList.add(new Filter(R.drawable.filter_thumb_7, "Autumn"));
        filterList.add(new Filter(R.drawable.filter_thumb_8, "Fresh"));
        filterList.add(new Filter(R.drawable.filter_thumb_9, "Elegance"));
        filterList.add(new Filter(R.drawable.filter_thumb_10, "Mellow"));
        filterList.add(new Filter(R.drawable.filter_thumb_11, "Time"));
        filterList.add(new Filter(R.drawable.filter_thumb_12, "Earlybird"));
        filterList.add(new Filter(R.drawable.filter_thumb_13, "Dark"));
        filterList.add(new Filter(R.drawable.filter_thumb_14, "Retro"));
        filterList.add(new Filter(R.drawable.filter_thumb_15, "Twilight"));
        filterList.add(new Filter(R.drawable.filter_thumb_16, "Inkwell"));
        filterList.add(new Filter(R.drawable.filter_thumb_17, "Rise"));
        filterList.add(new Filter(R.drawable.filter_thumb_18, "Myth"));
        filterList.add(new Filter(R.drawable.filter_thumb_19, "Soft"));
        filterList.add(new Filter(R.drawable.filter_thumb_20, "Sweet"));
        filterList.add(new Filter(R.drawable.filter_thumb_21, "Forest"));
        return filterList;
    }

    /**
     * Each entry holds an icon, a label and two ratio numbers. Width comes first, so "16:9" passes
     * 16 then 9, while "9:16" swaps them to 9 then 16.
     */
    public static ArrayList<Crop> fetchCrop() {
        ArrayList<Crop> cropList = new ArrayList<>();
        cropList.add(new Crop(R.drawable.crop_original_btn, "Original", 10, 10));
        cropList.add(new Crop(R.drawable.crop_1_1_btn, "1:1", 1, 1));
        cropList.add(new Crop(R.drawable.crop_5_4_btn, "5:4", 5, 4));
        cropList.add(new Crop(R.drawable.crop_4_5_btn, "4:5", 4, 5));
        cropList.add(new Crop(R.drawable.crop_4_3_btn, "4:3", 4, 3));
        cropList.add(new Crop(R.drawable.crop_3_4_btn, "3:4", 3, 4));
        cropList.add(new Crop(R.drawable.crop_3_2_btn, "3:2", 3, 2));
        cropList.add(new Crop(R.drawable.crop_2_3_btn, "2:3", 2, 3));
        cropList.add(new Crop(R.drawable.crop_16_9_btn, "16:9", 16, 9));
        cropList.add(new Crop(R.drawable.crop_9_16_btn, "9:16", 9, 16));
        return cropList;
    }

    /**
     * Lists seven tools in a fixed order: Filter, Crop, Brightness, Contrast, Blur, Saturation,
     * Hue.
     */
    public static ArrayList<Control> fetchControl() {
        ArrayList<Control> controlArrayList = new ArrayList<>();
        controlArrayList.clear();
        controlArrayList.add(new Control(R.drawable.btn_filter, "Filter"));
        controlArrayList.add(new Control(R.drawable.btn_crop, "Crop"));
        controlArrayList.add(new Control(R.drawable.btn_brightness, "Brightness"));
        controlArrayList.add(new Control(R.drawable.btn_contrast, "Contrast"));
        controlArrayList.add(new Control(R.drawable.btn_blur, "Blur"));
        controlArrayList.add(new Control(R.drawable.btn_saturation, "Saturation"));
        controlArrayList.add(new Control(R.drawable.btn_hue, "Hue"));
        return controlArrayList;
    }
}
