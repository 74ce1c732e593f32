package com.VeltaVia.sonaplayer;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the tests of the list screens share: a small library and touches on list rows. */
public final class ListScreens {

    /**
     * Four files in dir, as the service lists them: three songs by two artists (Ann: "Alpha Song",
     * "Gamma Tune"; Bob: "Beta") and a video by Cid.
     */
    public static List<MediaItem> library(File dir) throws Exception {
        List<MediaItem> items = Arrays.asList(
                new MediaItem("1", "Alpha Song", "First", "Ann", mp3(new File(dir, "alpha.mp3")), 183000, "8.14 KB", "10"),
                new MediaItem("2", "Beta", "Second", "Bob", mp3(new File(dir, "beta.mp3")), 65000, "8.14 KB", "11"),
                new MediaItem("3", "Gamma Tune", "First", "Ann", mp3(new File(dir, "gamma.mp3")), 3725000, "8.14 KB", "10"),
                new MediaItem("4", "Clip", "Films", "Cid", mp3(new File(dir, "clip.mp4")), 5000, "8.14 KB", "12"));
        PlaybackQueue.allMedia = new ArrayList<>(items);
        PlaybackQueue.queue = new ArrayList<>();
        PlaybackQueue.libraryLoaded = true;
        return items;
    }

    // A short silent MP3 (MPEG-1 layer III frames, 128 kbps, 44.1 kHz).
    private static String mp3(File file) throws Exception {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = 0x64;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 20; i++)
                out.write(frame);
        }
        return file.getPath();
    }

    public static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static void tap(View view) {
        touch(view, 0);
    }

    public static void longPress(View view) {
        touch(view, ViewConfiguration.getLongPressTimeout() + 100);
    }

    // A finger put on the middle of view and lifted after holdMs, as the list (a RecyclerView
    // above view) gets it.
    private static void touch(View view, long holdMs) {
        View list = view;
        while (!(list instanceof RecyclerView))
            list = (View) list.getParent();
        int[] at = new int[2], origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f, y = at[1] - origin[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
