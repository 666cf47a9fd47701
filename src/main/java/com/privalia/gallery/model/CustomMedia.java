/*
 * Mutable bean that AppUtils.fetchAllData fills field by field from one media store row; it is
 * then shared through the static lists in Constants.
 */
package com.privalia.gallery.model;

/**
 * One image or video of the device's media store.
 */
public class CustomMedia {

    private int mediaId;
    /**
     * Media store type; fetchAllData keeps only image and video rows.
     */
    private int mediaType;
    /**
     * Day-level date text in the device's locale, used as the grouping key for timeline sections.
     */
    private String mediaTakenTime;
    /**
     * Taken time in milliseconds, used for sorting and for the newest date in album details.
     */
    private long mediaTakenMilli;
    /**
     * Key that groups items into albums.
     */
    private String mediaBucketId;
    /**
     * Folder name, used as the album's display name.
     */
    private String mediaParent;
    private String mediaPath;

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaTakenTime() {
        return mediaTakenTime;
    }

    public void setMediaTakenTime(String mediaTakenTime) {
        this.mediaTakenTime = mediaTakenTime;
    }

    public long getMediaTakenMilli() {
        return mediaTakenMilli;
    }

    public void setMediaTakenMilli(long mediaTakenMilli) {
        this.mediaTakenMilli = mediaTakenMilli;
    }

    public String getMediaBucketId() {
        return mediaBucketId;
    }

    public void setMediaBucketId(String mediaBucketId) {
        this.mediaBucketId = mediaBucketId;
    }

    public String getMediaParent() {
        return mediaParent;
    }

    public void setMediaParent(String mediaParent) {
        this.mediaParent = mediaParent;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }
}
