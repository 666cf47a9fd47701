/*
 * Built by AppUtils.fetchSection with a count of 1, then incremented for each further item of the
 * same date.
 */
package com.privalia.gallery.model;

/**
 * One timeline section: the items taken on one date, with the cover path and the item count.
 */
public class Section {

    private String cover;
    /**
     * The date text shared by the section's items, which is also its grouping key.
     */
    private String timestamp;
    private int itemCount;

    public Section(String cover, String timestamp, int itemCount) {
        this.cover = cover;
        this.timestamp = timestamp;
        this.itemCount = itemCount;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
