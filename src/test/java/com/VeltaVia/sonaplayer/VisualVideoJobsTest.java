/*
 * Checks MainActivity's visualizer and video handling under Robolectric on a screen 1080 px wide
 * (360 dp at xxhdpi), with device shadows for the texture and video views. Visualizer tests cycle
 * the options-menu toggle and read what the visualizer area shows, or feed a chosen FFT and count
 * the bars drawn. Video tests write a minimal MP4 into the library, pick it from the video list
 * and drive it with synthetic touch events. They read the music session's state as playback moves
 * between video and music.
 */
package com.VeltaVia.sonaplayer;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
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

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sonaplayer.device.DeviceMediaSession;
import sonaplayer.device.DeviceTextureView;
import sonaplayer.device.DeviceVideoView;
import sonaplayer.device.DeviceVisualizer;

/** The options menu's visualizer toggle, the visualizer while music plays, and the video view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {DeviceTextureView.class, DeviceVideoView.class})
public class VisualVideoJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Static, so left by the tests before: the next visualizer type, and a video stopped by hand.
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(MainActivity.class, "nextVisualizationType", 0);
        ReflectionHelpers.setStaticField(MainActivity.class, "videoStopped", false);
    }

    @Test
    public void toggleVisualizerStepsThroughItsModes() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        // Ten modes in order, the eleventh repeating the first to show that the cycle wraps.
        String[] modes = {"EnhancedSpectrumRenderer", "InputSoundRenderer", "WavesRemixRenderer", "RainbowSpectrumRenderer",
                "Sa2WaveRenderer", "lineBarVisualizerView", "circleBarVisualizerView", "barVisualizerView",
                "linVisualizerView", "visualizerTestView", "EnhancedSpectrumRenderer"};
        for (String mode : modes) {
            assertEquals(mode, mode(activity));
            toggle(activity);
        }
        // Each mode let go of the one before without an error.
        assertEquals(0, ShadowLog.getLogsForTag("ExceptionInVisulizer").size());
    }

    @Test
    public void visualizerDrawsTheCapturedMusic() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        // The activity's Visualizer is given a capture source through its shadow, so the test
        // decides the data it delivers.
        ShadowVisualizer output = Shadow.extract(getField(activity, "visualizer"));
        output.setSource(new ShadowVisualizer.VisualizerSource() {
            // FFT bytes after the first two come in real and imaginary pairs, so index 6 is the
            // real part of bin 3.
            @Override
            public int getFft(byte[] fft) {
                fft[6] = 127;   // bin 3 loud, the rest silent
                return Visualizer.SUCCESS;
            }
        });
        // The sink's legacy Surface hands out one canvas, which records what is drawn on it.
        Surface surface = getField(getField(activity, "audioDataSink"), "surface");
        // Locking and posting once yields that canvas; its history is reset so only the capture's
        // drawing is counted.
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
        ShadowCanvas frame = Shadow.extract(canvas);
        frame.resetCanvasHistory();
        output.triggerDataCapture();
        // Of a 512-byte capture the activity passes the first half: 128 bins, one bar each.
        assertEquals(128, frame.getRectPaintHistoryCount());
        // Bin 3 at the full 127 fills nearly the whole view height; bin 4, silent, draws a bar of
        // height 0.
        assertTrue(frame.getDrawnRect(3).rect.height() > 0.99f * activity.findViewById(R.id.visualizerTextureView).getHeight());
        assertEquals(0, frame.getDrawnRect(4).rect.height(), 0);
    }

    /** A device whose audio effect engine makes no Visualizer. */
    @Implements(Visualizer.class)
    public static class NoVisualizerEngine extends DeviceVisualizer {
        /**
         * Setup fails with ERROR_NO_INIT, so no Visualizer the activity builds on this device can
         * start.
         */
        @Implementation
        protected int native_setup(Object self, int session, int[] id, Parcel attribution) {
            return Visualizer.ERROR_NO_INIT;
        }
    }

    @Test
    @Config(shadows = NoVisualizerEngine.class)
    public void visualizerTypesThatCannotStartAreSkipped() throws Exception {
        // Starts the cycle at type 7; with the engine failing, the area shows no mode at start or
        // after one toggle.
        ReflectionHelpers.setStaticField(MainActivity.class, "nextVisualizationType", 7);
        MainActivity activity = MainScreen.start(folder.getRoot());
        assertNull(mode(activity));
        toggle(activity);
        assertNull(mode(activity));
    }

    @Test
    public void videoPlaysWithItsSlidersAndSeekBar() throws Exception {
        MainActivity activity = playMovie();
        VideoView video = activity.findViewById(R.id.videoView);
        SeekBar seek = activity.findViewById(R.id.video_seekbar);
        assertTrue(video.isPlaying());
        // The 60000 ms duration from the movie header shows as 01:00 and becomes the seek bar's
        // max, while the music session stays stopped.
        assertEquals("01:00", text(activity, R.id.end_time));
        assertEquals(60000, seek.getMax());
        assertEquals(STATE_STOPPED, state(activity).getState());
        // Taps on the meta panel step through the video's details.
        Map<String, String> details = new HashMap<>();
        // Labels and values are collected into a map, so a detail seen on more than one tap is
        // stored once.
        for (int i = 0; i < 7; i++) {
            activity.findViewById(R.id.snackbarLayout).performClick();
            run(200);
            details.put(text(activity, R.id.bitrateSwitcher).trim(), text(activity, R.id.bitValueSwitcher));
        }
        // Traced from playMovie: 320x240 from the avc1 entry, 1500 frames of 40 units in 60000
        // units is 25 fps, 44100 Hz and one channel from the mp4a entry.
        assertEquals(List.of("320x240", "25 fps", "44100 Hz", "Mono"), List.of(details.get("Resolution:"),
                details.get("Frame Rate:"), details.get("Sample Rate:"), details.get("Channel:")));
        toggle(activity); // no visualizer over a video: it plays on
        assertEquals("Visualizer Unavailable!", snackbar(activity));
        assertTrue(((VideoView) activity.findViewById(R.id.videoView)).isPlaying());

        SeekBar volume = activity.findViewById(R.id.video_vol_seekbar);
        // Dragging a slider from its left edge to its full width sets it to its max: the music
        // stream reaches its max volume and the system brightness equals the slider's max.
        swipe(volume, 0, 0, volume.getWidth());
        AudioManager audio = activity.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(STREAM_MUSIC), audio.getStreamVolume(STREAM_MUSIC));
        SeekBar brightness = activity.findViewById(R.id.video_bright_seekbar);
        swipe(brightness, 0, 0, brightness.getWidth());
        assertEquals(brightness.getMax(), Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // From the right edge to the middle: half of 60000 ms plus about 100 ms played during
        // swipe's closing run, hence 30100 within 50.
        swipe(seek, 0, seek.getWidth(), seek.getWidth() / 2f);
        assertEquals(30100, video.getCurrentPosition(), 50);
        assertEquals("00:30", text(activity, R.id.startTime));
        // The headset button: the screen pauses and plays the video itself; the music stays.
        for (boolean playing : new boolean[]{false, true}) {
            // The first press pauses the video and the second resumes it; each time the music
            // session stays stopped.
            DeviceMediaSession.mediaKey(activity, KeyEvent.KEYCODE_HEADSETHOOK);
            run(500);
            assertEquals(playing, video.isPlaying());
            assertEquals(STATE_STOPPED, state(activity).getState());
        }

        // Pausing the video (the screen goes to the background) hands playback to the music.
        run(1000);
        // The video's position just before backgrounding; the music resumes from it within 150 ms.
        int at = video.getCurrentPosition();
        PlaybackStateCompat music = background(activity);
        assertEquals(STATE_PLAYING, music.getState());
        assertEquals(at, music.getPosition(), 150);
    }

    @Test
    public void videoFitsZoomsAndGoesFullScreenAndBack() throws Exception {
        MainActivity activity = playMovie();
        VideoView video = activity.findViewById(R.id.videoView);
        // A 600 ms hold without moving, done twice, changes the fit mode each time; the set
        // comparison allows either mode to come first.
        swipe(video, 600, 10, 10);
        String fit = snackbar(activity);
        swipe(video, 600, 10, 10);
        assertEquals(Set.of("Fit to width", "Fit to height"), Set.of(fit, snackbar(activity)));
        pinch(video);
        run(100);
        // The 1.5 zoom on the 1080 px wide video gives 1620.
        assertEquals(1620, video.getWidth());

        // Two zero-hold taps in a row open the full-screen activity for a result, carrying the
        // current position as seekPos; with it in front, backgrounding leaves the music stopped.
        swipe(video, 0, 10, 10);
        swipe(video, 0, 10, 10);
        Intent full = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FullscreenVideoActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(video.getCurrentPosition(), full.getIntExtra("seekPos", -1), 150);
        assertEquals(STATE_STOPPED, background(activity).getState());
        // The full-screen activity is built from that intent, plays 2 s and returns its position
        // on back; after the main screen gets it and resumes, 100 ms of play put the video at
        // seekPos + 100.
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

    // MainScreen's library and a one-minute movie.mp4 (id 6; its movie header, a 320x240 video
    // track of 1500 frames and a mono 44.1 kHz sound track), picked in the video list (the play
    // list button's long press) and played for 3 s.
    private MainActivity playMovie() throws Exception {
        // Version-0 movie header: time scale at byte 12 and duration at 16, here 1000 units per
        // second and 60000 units, one minute; the same bytes also serve each track's mdhd.
        byte[] header = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, 60000).array(); // time scale, duration
        // An avc1 sample entry of 86 bytes after an entry count of 1, with width and height at
        // bytes 40 and 42.
        byte[] picture = ByteBuffer.allocate(94).putInt(4, 1).putInt(8, 86).put(12, "avc1".getBytes())
                .putShort(40, (short) 320).putShort(42, (short) 240).array();
        // An mp4a sample entry of 36 bytes: channel count 1 at byte 32 and the sample rate as
        // 16.16 fixed point at 40.
        byte[] sound = ByteBuffer.allocate(44).putInt(4, 1).putInt(8, 36).put(12, "mp4a".getBytes())
                .putShort(32, (short) 1).putInt(40, 44100 << 16).array();
        // Time-to-sample table with one entry: 1500 samples of 40 units each, 1500 x 40 = 60000
        // units, so 25 frames per second.
        byte[] frames = ByteBuffer.allocate(16).putInt(4, 1).putInt(8, 1500).putInt(12, 40).array();
        Files.write(new File(folder.getRoot(), "movie.mp4").toPath(), box("moov", box("mvhd", header),
                track("vide", header, box("stsd", picture), box("stts", frames)), track("soun", header, box("stsd", sound))));
        MainActivity activity = MainScreen.start(folder.getRoot());
        activity.findViewById(R.id.play_list).performLongClick();
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("mediaId", "6"));
        run(3000);
        return activity;
    }

    // An MP4 box: its size, its type, then its contents.
    private static byte[] box(String type, byte[]... contents) {
        // The size counts its own 8 header bytes: mvhd around the 100-byte header is 108 bytes.
        ByteBuffer box = ByteBuffer.allocate(8 + Arrays.stream(contents).mapToInt(part -> part.length).sum());
        box.putInt(box.capacity()).put(type.getBytes());
        for (byte[] part : contents) box.put(part);
        return box.array();
    }

    // A track of the given handler, with a media header and the sample tables.
    private static byte[] track(String handler, byte[] header, byte[]... tables) {
        // The hdlr payload puts the four-letter handler type at byte 8, after version, flags and a
        // pre-defined field.
        byte[] kind = ByteBuffer.allocate(12).put(8, handler.getBytes()).array();
        // Nested trak, mdia, then mdhd, hdlr and minf holding stbl, so the sample tables sit where
        // a parser looks for them.
        return box("trak", box("mdia", box("mdhd", header), box("hdlr", kind), box("minf", box("stbl", tables))));
    }

    // The options menu's "toggle visualizer".
    private static void toggle(MainActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toggle_visualizer, 0);
        // Half a second lets the new mode settle before the next read.
        run(500);
    }

    // The screen goes to the background; then the music's state.
    private static PlaybackStateCompat background(MainActivity activity) {
        // Pausing the activity's controller sends the screen to the background; 100 ms lets the
        // hand-off run.
        MainScreen.controller.pause();
        run(100);
        return state(activity);
    }

    private static PlaybackStateCompat state(MainActivity activity) {
        // Read by reflection from the activity's mediaController field.
        return ReflectionHelpers.<MediaControllerCompat>getField(activity, "mediaController").getPlaybackState();
    }

    // What the visualizer area shows: the texture's renderer, or the visible view.
    private static String mode(MainActivity activity) {
        ViewGroup area = activity.findViewById(R.id.visualizer_parent);
        for (int i = 0; i < area.getChildCount(); i++) {
            View view = area.getChildAt(i);
            // Hidden children and the album art are skipped, so the first other visible child
            // decides; null when none is shown.
            if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.main_album_art) continue;
            // A TextureView is named by the class of the audio sink's renderer, any other view by
            // its resource entry name.
            return view instanceof TextureView ? getField(getField(activity, "audioDataSink"), "renderer").getClass().getSimpleName()
                    : activity.getResources().getResourceEntryName(view.getId());
        }
        return null;
    }

    // A finger put on view at x0, held holdMs, moved to x1 and lifted.
    private static void swipe(View view, long holdMs, float x0, float x1) {
        long down = SystemClock.uptimeMillis();
        // Down at x0 at mid-height; move and up at x1 carry the current uptime, so the hold shows
        // as elapsed time.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, ACTION_DOWN, x0, view.getHeight() / 2f, 0));
        run(holdMs);
        for (int action : new int[]{ACTION_MOVE, ACTION_UP})
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x1, view.getHeight() / 2f, 0));
        // Lets the view act on the lift before the caller checks.
        run(100);
    }

    // Two fingers on view spread from 280 px apart to 600 and then 900: a 1.5 times zoom.
    private static void pinch(View view) {
        PointerProperties[] ids = {new PointerProperties(), new PointerProperties()};
        PointerCoords[] at = {new PointerCoords(), new PointerCoords()};
        // The second finger gets pointer id 1; the first keeps the default 0.
        ids[1].id = 1;
        // Each step pairs an action with the finger spread; OR-ing 256, index 1 shifted by
        // ACTION_POINTER_INDEX_SHIFT of 8, marks the second finger's down and up.
        int[][] steps = {{ACTION_DOWN, 0}, {MotionEvent.ACTION_POINTER_DOWN | 256, 280}, {ACTION_MOVE, 600},
                {ACTION_MOVE, 900}, {MotionEvent.ACTION_POINTER_UP | 256, 900}, {ACTION_UP, 900}};
        for (int i = 0; i < 6; i++) {
            // Both fingers sit evenly on either side of x 540, the middle of the 1080 px wide
            // view.
            at[0].x = 540 - steps[i][1] / 2f;
            at[1].x = 540 + steps[i][1] / 2f;
            // One pointer for the first and last events (i 0 and 5), two in between, with events
            // 10 ms apart.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, steps[i][0], i % 5 == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
