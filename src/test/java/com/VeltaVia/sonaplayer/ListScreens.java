package com.VeltaVia.sonaplayer;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import sonaplayer.device.MediaDevice;

/**
 * What the tests of the list screens share: a small library on the device stand-in, the player
 * side as MainActivity joins it, and touches on list rows.
 */
public final class ListScreens {

    /**
     * Four files in dir on the device: three songs by two artists (Ann: "Alpha Song" 3.5 s, album
     * First, id 1, and "Gamma Tune" 1.5 s, First, id 4; Bob: "Beta" 2.5 s, Second, id 2) and a
     * video (clip.mp4, id 3). The library is not loaded yet.
     */
    public static void device(File dir) throws Exception {
        song(dir, "alpha.mp3", "Alpha Song", "Ann", "First", 134);
        song(dir, "beta.mp3", "Beta", "Bob", "Second", 96);
        song(dir, "gamma.mp3", "Gamma Tune", "Ann", "First", 58);
        new FileOutputStream(new File(dir, "clip.mp4")).close();
        PlaybackQueue.allMedia.clear();
        PlaybackQueue.queue.clear();
        PlaybackQueue.libraryLoaded = false;
        MediaDevice.install(RuntimeEnvironment.getApplication(), dir);
    }

    // A tagged silent MP3 of frames frames (see mp3).
    static void song(File dir, String name, String title, String artist, String album, int frames) throws Exception {
        AudioFile audio = mp3(new File(dir, name), frames);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        audio.commit();
    }

    // A silent MP3 of frames frames (MPEG-1 layer III, 128 kbps, 44.1 kHz, mono: 26 ms each)
    // written to file, read back for tagging.
    static AudioFile mp3(File file, int frames) throws Exception {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++)
                out.write(frame);
        }
        return AudioFileIO.read(file);
    }

    /**
     * Connects to the service as MainActivity does, which loads the library, and passes the list
     * screens' "refreshLibrary" and "saveTagResult" broadcasts on to it as MainActivity's
     * receivers do ("scanMedia").
     */
    public static void startPlayer() {
        final Application app = RuntimeEnvironment.getApplication();
        final IntentFilter filter = new IntentFilter("refreshLibrary");
        filter.addAction("saveTagResult");
        new MediaBrowserConnection(app, SonaHeartService.class) {
            @Override
            protected void onConnected(final MediaControllerCompat controller) {
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Bundle rename = new Bundle();
                        rename.putBoolean("rename", true);
                        rename.putString("renameId", intent.getStringExtra("renameId"));
                        controller.sendCommand("scanMedia", intent.getAction().equals("saveTagResult") ? rename : null, null);
                    }
                }, filter, Context.RECEIVER_NOT_EXPORTED);
            }
        }.connect();
        ShadowLooper.idleMainLooper();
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

    /** The colour the screen's content is drawn on (its root's background), 0 for none. */
    public static int background(Activity activity) {
        Drawable background = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
