package com.VeltaVia.sonaplayer;

/** A selected file of a list screen: its path and MediaStore id, for sharing and deleting. */
public class MediaFileEntry {
    public String path;
    public String id;

    public MediaFileEntry(String path, String id) {
        this.path = path;
        this.id = id;
    }
}
