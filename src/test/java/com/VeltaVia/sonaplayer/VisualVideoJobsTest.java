package com.VeltaVia.sonaplayer;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sonaplayer.device.Launcher.run;
import static sonaplayer.device.Launcher.snackbar;
import static sonaplayer.device.Launcher.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.techno.fx.video.media.player.ad.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import sonaplayer.device.DeviceVisualizer;

/** The options menu's visualizer toggle, the visualizer while music plays, and the video view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VisualVideoJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Static, so carried over from the tests before: the visualizer type shown next, and whether
    // the video was stopped by hand (then a pause does not hand playback to the music).
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(MainActivity.class, "currentPlaylistIndex", 0);
        ReflectionHelpers.setStaticField(MainActivity.class, "videoStopped", false);
    }

    @Test
    public void toggleVisualizerStepsThroughItsModes() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        String[] modes = {"EnhancedSpectrumRenderer", "InputSoundRenderer", "WavesRemixRenderer", "RainbowSpectrumRenderer",
                "Sa2WaveRenderer", "lineBarVisualizerView", "circleBarVisualizerView", "barVisualizerView",
                "linVisualizerView", "visualizerTestView", "EnhancedSpectrumRenderer"};
        for (String mode : modes) {
            assertEquals(mode, mode(activity));
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toggle_visualizer, 0);
            run(500);
        }
        // Each mode let go of the one before without an error.
        assertEquals(0, ShadowLog.getLogsForTag("ExceptionInVisulizer").size());
    }

    @Test
    public void visualizerDrawsTheCapturedMusic() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        ShadowVisualizer output = Shadow.extract(ReflectionHelpers.getField(activity, "visualizer"));
        output.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                fft[6] = 127;   // bin 3 loud, the rest silent
                return Visualizer.SUCCESS;
            }
        });
        Surface surface = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "audioDataSink"), "surface");
        Canvas canvas = surface.lockCanvas(null);
        ShadowCanvas frame = Shadow.extract(canvas);
        frame.resetCanvasHistory();
        surface.unlockCanvasAndPost(canvas);
        output.triggerDataCapture();
        // A 512-byte capture, of which the activity passes the first half: 128 bins, one bar each.
        assertEquals(128, frame.getRectPaintHistoryCount());
        int height = activity.findViewById(R.id.visualizerTextureView).getHeight();
        assertTrue(frame.getDrawnRect(3).bottom - frame.getDrawnRect(3).top > 0.99f * height);
        assertEquals(frame.getDrawnRect(4).top, frame.getDrawnRect(4).bottom, 0);
    }

    /** A device whose audio effect engine makes no Visualizer. */
    @Implements(Visualizer.class)
    public static class NoVisualizerEngine extends DeviceVisualizer {
        @Implementation
        protected int native_setup(Object self, int session, int[] id, Parcel attribution) {
            return Visualizer.ERROR_NO_INIT;
        }
    }

    @Test
    @Config(shadows = NoVisualizerEngine.class)
    public void visualizerTypesThatCannotStartAreSkipped() throws Exception {
        ReflectionHelpers.setStaticField(MainActivity.class, "currentPlaylistIndex", 7);
        MainActivity activity = MainScreen.start(folder.getRoot());
        assertEquals("A Long Song - long.mp3", text(activity, R.id.song_name));
        assertNull(mode(activity));
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toggle_visualizer, 0);
        run(500);
        assertNull(mode(activity));
    }

    @Test
    public void videoPlaysWithItsSlidersAndSeekBar() throws Exception {
        MainActivity activity = playMovie();
        VideoView video = activity.findViewById(R.id.videoView);
        SeekBar seek = activity.findViewById(R.id.video_seekbar);
        assertTrue(video.isPlaying());
        assertEquals("01:00", text(activity, R.id.end_time));
        assertEquals(60000, seek.getMax());
        assertEquals(STATE_STOPPED, state(activity).getState());

        drag(activity.findViewById(R.id.video_vol_seekbar), 1);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar brightness = activity.findViewById(R.id.video_bright_seekbar);
        drag(brightness, 1);
        assertEquals(brightness.getMax(), Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        drag(seek, 0.5f);
        run(100);
        assertEquals(30100, video.getCurrentPosition(), 50);
        assertEquals("00:30", text(activity, R.id.startTime));

        // The screen goes to the background: the video pauses and the music plays on from there.
        run(1000);
        int at = video.getCurrentPosition();
        assertEquals(STATE_PLAYING, background(activity).getState());
        assertEquals(at, state(activity).getPosition(), 150);
    }

    @Test
    public void videoFitsZoomsAndGoesFullScreenAndBack() throws Exception {
        MainActivity activity = playMovie();
        VideoView video = activity.findViewById(R.id.videoView);
        touch(video, 600);
        String fit = snackbar(activity);
        touch(video, 600);
        assertEquals(Set.of("Fit to width", "Fit to height"), Set.of(fit, snackbar(activity)));
        pinch(video);
        run(100);
        assertEquals(1620, video.getWidth());

        touch(video, 0);
        run(300);
        touch(video, 0);
        Intent full = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FullscreenVideoActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(video.getCurrentPosition(), full.getIntExtra("seekPos", -1), 150);
        assertEquals(STATE_STOPPED, background(activity).getState());
        FullscreenVideoActivity screen = Robolectric.buildActivity(FullscreenVideoActivity.class, full).setup().get();
        run(2000);
        screen.onBackPressed();
        Intent back = shadowOf(screen).getResultIntent();
        shadowOf(activity).receiveResult(full, Activity.RESULT_OK, back);
        MainScreen.controller.resume();
        run(100);
        video = activity.findViewById(R.id.videoView);
        assertEquals(back.getIntExtra("seekPos", -1) + 100, video.getCurrentPosition(), 50);
        assertEquals(STATE_PLAYING, background(activity).getState());
    }

    // MainScreen's library and a minute-long video (movie.mp4, id 6: its movie box holds just the
    // movie header, in ms), picked in the video list (the play list button's long press) and
    // played for 3 s.
    private MainActivity playMovie() throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder.getRoot(), "movie.mp4")))) {
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.write(new byte[12]);    // version 0, flags, creation and modification times
            out.writeInt(1000);         // time scale
            out.writeInt(60000);        // duration
            out.write(new byte[80]);
        }
        MainActivity activity = MainScreen.start(folder.getRoot());
        activity.findViewById(R.id.play_list).performLongClick();
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("mediaId", "6"));
        run(3000);
        return activity;
    }

    private static PlaybackStateCompat background(MainActivity activity) {
        MainScreen.controller.pause();
        run(100);
        return state(activity);
    }

    private static PlaybackStateCompat state(MainActivity activity) {
        return ReflectionHelpers.<MediaControllerCompat>getField(activity, "mediaController").getPlaybackState();
    }

    // What the visualizer area shows: the renderer drawing on the texture, or the visible view.
    private static String mode(MainActivity activity) {
        ViewGroup area = activity.findViewById(R.id.visualizer_parent);
        for (int i = 0; i < area.getChildCount(); i++) {
            View view = area.getChildAt(i);
            if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.main_album_art) continue;
            return view instanceof TextureView ? ReflectionHelpers.getField(ReflectionHelpers.getField(activity,
                    "audioDataSink"), "renderer").getClass().getSimpleName() : activity.getResources().getResourceEntryName(view.getId());
        }
        return null;
    }

    // A finger on view, lifted after holdMs.
    private static void touch(View view, long holdMs) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, ACTION_DOWN, 10, 10, 0));
        run(holdMs);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), ACTION_UP, 10, 10, 0));
        run(100);
    }

    // A finger drags the bar's thumb in from its far end to fraction of its track.
    private static void drag(SeekBar bar, float fraction) {
        int x = Math.round(bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
        long down = SystemClock.uptimeMillis();
        for (int[] event : new int[][]{{ACTION_DOWN, fraction > 0.5f ? 0 : bar.getWidth()}, {ACTION_MOVE, x}, {ACTION_UP, x}})
            bar.dispatchTouchEvent(MotionEvent.obtain(down, down, event[0], event[1], bar.getHeight() / 2f, 0));
    }

    // Two fingers on view spread from 280 px apart to 600 and then 900: a 1.5 times zoom.
    private static void pinch(View view) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[][] steps = {{ACTION_DOWN, 0}, {MotionEvent.ACTION_POINTER_DOWN | second, 280}, {ACTION_MOVE, 600},
                {ACTION_MOVE, 900}, {MotionEvent.ACTION_POINTER_UP | second, 900}, {ACTION_UP, 900}};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < steps.length; i++) {
            at[0].x = 540 - steps[i][1] / 2f;
            at[1].x = 540 + steps[i][1] / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, steps[i][0], i % 5 == 0 ? 1 : 2, ids, at,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
