package com.VeltaVia.sonaplayer;

import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MotionEvent;
import android.view.View;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.Permission;

import javax.imageio.ImageIO;

import sonaplayer.device.Launcher;

/**
 * MainActivity started as the launcher starts it (sonaplayer.device.Launcher: launcher intent,
 * permissions granted when asked), for the tests of the main screen. Time passes with
 * Launcher.run(ms) or Launcher.frame(), not with a plain idle(): frames come only with the clock,
 * and a layout pending until the next frame holds the main looper's other messages back.
 */
public final class MainScreen {
    /** The last started MainActivity's lifecycle (pause, resume, destroy ...). */
    public static ActivityController<MainActivity> controller;

    /**
     * ListScreens' library in dir plus "A Long Song" by Cy (album Third, 20 s, a 40x30 cover,
     * long.mp3, id 5), which sorts first; starts MainActivity on it and runs it for one second:
     * A Long Song plays.
     */
    public static MainActivity start(File dir) throws Exception {
        ListScreens.device(dir);
        ListScreens.song(dir, "long.mp3", "A Long Song", "Cy", "Third", 770);
        AudioFile song = AudioFileIO.read(new File(dir, "long.mp3"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Artwork cover = ArtworkFactory.getNew();
        cover.setBinaryData(png.toByteArray());
        cover.setMimeType("image/png");
        song.getTag().setField(cover);
        song.commit();
        return launch(dir);
    }

    /** Starts MainActivity on what dir holds and runs it for one second. */
    @SuppressWarnings("unchecked")
    public static MainActivity launch(File dir) throws Exception {
        PlaybackQueue.position = 0;
        // As in a new process: no effects pages open, no SD-card tree granted.
        MainActivity.isEqualizerPanelShown = false;
        MainActivity.sdCardUri = null;
        controller = (ActivityController<MainActivity>) Launcher.launch(dir);
        Launcher.run(1000);
        return controller.get();
    }

    /** MainActivity's controller of the service's session. */
    public static MediaControllerCompat controller(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "mediaController");
    }

    /** A finger on the middle of view, lifted holdMs later. */
    public static void press(View view, long holdMs) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Launcher.run(holdMs);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Launcher.frame();
    }

    /** The snackbar holding part once shown (within 2 s), else the one shown then. */
    public static String snackbar(MainActivity activity, String part) {
        String shown = Launcher.snackbar(activity);
        for (int ms = 0; ms < 2000 && (shown == null || !shown.contains(part)); ms += 16) {
            Launcher.frame();
            shown = Launcher.snackbar(activity);
        }
        return shown;
    }

    /** Runs what, which ends the process (System.exit); returns the status asked for, or -1. */
    @SuppressWarnings("removal")
    public static int exitStatus(Runnable what) {
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            what.run();
        } catch (SecurityException exit) {
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
