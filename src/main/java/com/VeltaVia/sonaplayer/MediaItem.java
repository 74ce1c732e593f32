package com.VeltaVia.sonaplayer;

/**
 * One audio or video file of the device's library, as the service reads it from MediaStore. The
 * list screens show and filter these; PlaybackQueue.allMedia and PlaybackQueue.queue hold them.
 */
public class MediaItem {
    /** MediaStore id, as a string. */
    public String id;
    public String title;
    public String album;
    public String artist;
    /** Absolute file path. */
    public String path;
    /** Length in milliseconds. */
    public long duration;
    /** File size, already formatted for display. */
    public String size;
    public String albumId;
    /** True for a file of MediaStore's video table. */
    public boolean video;
    /** MediaStore's date added, in seconds since the epoch. */
    public long dateAdded;

    public MediaItem(String id, String title, String album, String artist, String path, long duration,
                     String size, String albumId) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.albumId = albumId;
    }
}
