package com.VeltaVia.sonaplayer;

import android.os.Handler;
import android.os.Looper;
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
    private static Runnable queueObserver;

    public static void setListener(QueueListener queueListener) {
        listener = queueListener;
    }

    public static void attach(ChildrenListener activity) {
        activeActivity = activity;
    }

    public static void setActiveActivity(ChildrenListener activity) {
        activeActivity = activity;
    }

    /** The queue has changed: the service, while it plays from the queue, takes the new one. */
    public static void notifyQueueChanged() {
        if (queueObserver != null) queueObserver.run();
    }

    /** The service's hook for notifyQueueChanged (null when the service ends). */
    static void setQueueObserver(Runnable observer) {
        queueObserver = observer;
    }

    /** The service has read the library: the waiting list screen closes its loading dialog. */
    static void onLibraryLoaded() {
        libraryLoaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDialogDismissed();
            }
        });
    }

    /** The current track's metadata has changed (e.g. after a tag edit): the player screen shows it. */
    static void onMediaInfoChanged(final MediaMetadataCompat metadata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activeActivity != null) activeActivity.onMediaInfoChanged(metadata);
            }
        });
    }
}
