/*
 * Holds one album as built by AppUtils.fetchAlbum, which creates it with count 1 and raises the
 * count through setCount for each further item of the same bucket.
 */
package com.privalia.gallery.model;

/**
 * One bucket of the media store: its id and name, the path of its cover item, the cover's media
 * type and the number of items.
 */
public class Album {

    private String mediaBucketId;
    /**
     * Callers display only File.getName of this value, so a bare folder name and a full path show
     * the same text.
     */
    private String mediaBucketName;
    private String mediaPath;
    private int mediaType;
    private int count;

    public Album(String mediaBucketId, String mediaBucketName, String mediaPath, int mediaType, int count) {
        this.mediaBucketId = mediaBucketId;
        this.mediaBucketName = mediaBucketName;
        this.mediaPath = mediaPath;
        this.mediaType = mediaType;
        this.count = count;
    }

    public String getMediaBucketId() {
        return mediaBucketId;
    }

    public String getMediaBucketName() {
        return mediaBucketName;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
