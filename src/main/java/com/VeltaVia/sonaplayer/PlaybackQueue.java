package com.VeltaVia.sonaplayer;

import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The library and the play queue, shared by the service and the screens. SonaHeartService fills
 * allMedia from MediaStore; the list screens read it and add to queue.
 */
public class PlaybackQueue {
    /** Every audio and video file of the device, in the service's order. */
    public static List<MediaItem> allMedia = new ArrayList<>();
    /** The user's queue, played instead of the library while queue mode is on. */
    public static List<MediaItem> queue = new ArrayList<>();
    /** Index of the current track in the list being played. */
    public static int position = 0;
    /** Set once the service has read the library. */
    public static boolean libraryLoaded = false;
    /** Set when the loading dialog of the list screens is to keep its size. */
    public static boolean skipLoadingResize = false;

    /** A list screen that waits for the library. */
    public interface QueueListener {
        /** The library has loaded: the loading dialog may close. */
        void onDialogDismissed();
    }

    /** The player screen, told when the current track's metadata changes. */
    public interface ChildrenListener {
        void onMediaInfoChanged(MediaMetadataCompat metadata);
    }

    private static QueueListener listener;
    private static ChildrenListener activeActivity;

    public static void setListener(QueueListener queueListener) {
        listener = queueListener;
    }

    public static void attach(ChildrenListener activity) {
        activeActivity = activity;
    }

    public static void setActiveActivity(ChildrenListener activity) {
        activeActivity = activity;
    }

    /** The queue has changed; the service reads it again the next time it plays from it. */
    public static void notifyQueueChanged() {
    }
}
