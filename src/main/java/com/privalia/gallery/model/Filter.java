/*
 * Immutable pair of a thumbnail drawable id and a display name for one entry in a list of filter
 * presets.
 */
package com.privalia.gallery.model;

/**
 * A filter preset: its thumbnail drawable id and its name.
 */
public class Filter {

    private int imgFilterID;
    private String filterName;

    public Filter(int imgFilterID, String filterName) {
        this.imgFilterID = imgFilterID;
        this.filterName = filterName;
    }

    public int getImgFilterID() {
        return imgFilterID;
    }

    public String getFilterName() {
        return filterName;
    }
}
