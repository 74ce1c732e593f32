package com.VeltaVia.sonaplayer;

import static com.VeltaVia.sonaplayer.MainScreen.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sonaplayer.device.Launcher.image;
import static sonaplayer.device.Launcher.run;
import static sonaplayer.device.Launcher.text;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.android.material.textfield.TextInputLayout;
import com.techno.fx.video.media.player.ad.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The main screen's transport controls, seek bar, shuffle, repeat, A-B repeat, info lines and their panels. */
@RunWith(RobolectricTestRunner.class)
public class ControlsJobsTest {
    private static final String LONG = "A Long Song - long.mp3";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;

    // MainScreen's library with shuffle off: A Long Song (20 s) plays, Alpha Song is next.
    private MainActivity start() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.VeltaVia.sonaplayer", 0).edit().putBoolean("shuffle", false).commit();
        return activity = MainScreen.start(folder.getRoot());
    }

    private int state() {
        return MainScreen.controller(activity).getPlaybackState().getState();
    }

    private long position() {
        return MainScreen.controller(activity).getPlaybackState().getPosition();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        run(200);
    }

    private void longPress(int id) {
        activity.findViewById(id).performLongClick();
        run(200);
    }

    private String snackbar(String part) {
        return MainScreen.snackbar(activity, part);
    }

    @Test
    public void playPauseTapAndStopLongPress() throws Exception {
        View button = start().findViewById(R.id.PlayPause);
        press(button, 50);
        run(300);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals("btn_play", image(activity, R.id.PlayPause));
        press(button, 50);
        run(300);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("btn_pause", image(activity, R.id.PlayPause));
        press(button, 800);
        assertEquals("*    Music Stopped    *", snackbar("Stopped"));
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertEquals("btn_play", image(activity, R.id.PlayPause));
        assertEquals("00:00", text(activity, R.id.startTime));
        // The next tap plays the track again from its start.
        press(button, 50);
        run(300);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertTrue(position() < 1000);
    }

    @Test
    public void nextPreviousTapsAndFastForwardRewindHolds() throws Exception {
        start();
        run(2000);
        long before = position();
        // Held for 0.7 s: a seek of 5 s at the long press and every 0.2 s after, until lifted.
        press(activity.findViewById(R.id.next), 700);
        assertTrue(position() >= before + 5000);
        assertEquals(LONG, text(activity, R.id.song_name));
        before = position();
        press(activity.findViewById(R.id.prev), 700);
        assertTrue(position() <= before - 4000);
        press(activity.findViewById(R.id.next), 50);
        run(300);
        assertEquals("Alpha Song - alpha.mp3", text(activity, R.id.song_name));
        press(activity.findViewById(R.id.prev), 50);
        run(300);
        assertEquals(LONG, text(activity, R.id.song_name));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void seekBarFollowsPlaybackAndSeeksWhereTouched() throws Exception {
        start();
        run(3000);
        SeekBar bar = activity.findViewById(R.id.music_seekbar);
        long length = MainScreen.controller(activity).getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        assertEquals(length, bar.getMax());
        assertTrue(bar.getProgress() > 2000 && bar.getProgress() <= position());
        // A touch on the middle of the bar moves playback forward to the middle of the track.
        press(bar, 50);
        assertEquals(length / 2, position(), 500);
        assertEquals("00:10", text(activity, R.id.startTime));
        run(1500);
        assertEquals(position(), bar.getProgress(), 1100);
    }

    @Test
    public void shuffleTapAndLongPress() throws Exception {
        start();
        tap(R.id.shuffle);
        assertEquals("*     Shuffle On    *", snackbar("Shuffle On"));
        assertEquals("shuffle_on", image(activity, R.id.shuffle));
        // The service picks the next song at random; a long press has it pick again (until it
        // differs from the next song in order).
        int presses = 0;
        do longPress(R.id.shuffle);
        while (text(activity, R.id.simpleTextSwitcher).equals("Alpha Song") && ++presses < 40);
        assertEquals("Next:", text(activity, R.id.artistTextSwitcher));
        String next = text(activity, R.id.simpleTextSwitcher);
        assertNotEquals("Alpha Song", next);
        assertNotEquals("A Long Song", next);
        assertEquals("Next Song Shuffled", snackbar("Shuffled"));
        tap(R.id.shuffle);
        assertEquals("Alpha Song", text(activity, R.id.simpleTextSwitcher));
        assertEquals("*    Shuffle Off    *", snackbar("Shuffle Off"));
        longPress(R.id.shuffle);
        assertEquals("Enable Shuffle First!", snackbar("First"));
    }

    @Test
    public void repeatTapCyclesOffOneAll() throws Exception {
        start();
        tap(R.id.repeat);
        assertEquals("repeat_off", image(activity, R.id.repeat));
        assertTrue(snackbar("Repeat Off").contains("Repeat Off"));
        tap(R.id.repeat);
        assertEquals("repeat_one", image(activity, R.id.repeat));
        assertTrue(snackbar("Repeat One").contains("Repeat One"));
        // Alpha Song (3.5 s) starts again under repeat one; Beta follows it under repeat all.
        press(activity.findViewById(R.id.next), 50);
        run(4000);
        assertEquals("Alpha Song - alpha.mp3", text(activity, R.id.song_name));
        assertTrue(position() < 1000);
        tap(R.id.repeat);
        assertEquals("repeat_all", image(activity, R.id.repeat));
        assertTrue(snackbar("Repeat All").contains("Repeat All"));
        for (int ms = 0; ms < 4000 && text(activity, R.id.song_name).startsWith("Alpha"); ms += 100)
            run(100);
        assertEquals("Beta - beta.mp3", text(activity, R.id.song_name));
        assertEquals(2, activity.getSharedPreferences("com.VeltaVia.sonaplayer", 0).getInt("repeat", -1));
    }

    @Test
    public void repeatABLongPressPointsLoopAndReset() throws Exception {
        start();
        longPress(R.id.repeat);
        assertTrue(snackbar("Enabled").contains("RepeatA-B Enabled"));
        assertEquals(View.GONE, activity.findViewById(R.id.startTime).getVisibility());
        long a = position();
        tap(R.id.point_a_parent);
        assertTrue(snackbar("Select B").contains("Now Select B"));
        assertEquals(String.format("00:%02d", a / 1000), text(activity, R.id.point_a_time));
        run(1500);
        long b = position();
        tap(R.id.point_b_parent);
        assertTrue(snackbar("Started").contains("RepeatA-B Started"));
        assertEquals(String.format("00:%02d", b / 1000), text(activity, R.id.point_b_time));
        // Once past B (seen within a second), playback goes back to A, for as long as the loop is on.
        run(6000);
        assertTrue(position() >= a && position() < b + 1100);
        tap(R.id.point_a_parent);
        assertTrue(snackbar("Stopped").contains("RepeatA-B Stopped"));
        long p = position();
        run(5000);
        assertTrue(position() >= p + 4900);
        longPress(R.id.repeat);
        assertTrue(snackbar("Disabled").contains("RepeatA-B Disabled"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startTime).getVisibility());
        assertNull(activity.findViewById(R.id.point_a_parent));
    }

    // Taps panel n times; the label and value the line shows after each tap.
    private Map<String, String> step(int panel, int label, int value, int n) {
        Map<String, String> shown = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            tap(panel);
            shown.put(text(activity, label).trim(), text(activity, value));
        }
        return shown;
    }

    // The labels a line showed follow each other as in labels, from wherever it was.
    private static void assertSteps(String labels, Map<String, String> shown) {
        assertTrue(shown.keySet().toString(), (labels + "," + labels).contains(String.join(",", shown.keySet())));
    }

    @Test
    public void infoLinesRotateAndTapsStepThem() throws Exception {
        start();
        assertEquals("Volume:", text(activity, R.id.statusTextSwitcher).trim());
        assertTrue(text(activity, R.id.statusValueSwitcher).matches("\\d+%"));
        Map<String, String> meta = step(R.id.snackbarLayout, R.id.bitrateSwitcher, R.id.bitValueSwitcher, 5);
        assertSteps("Bitrate:,Sample Rate:,Format:,Channel:,Size:", meta);
        assertEquals("44100 Hz", meta.get("Sample Rate:"));
        assertEquals("MP3", meta.get("Format:"));
        Map<String, String> song = step(R.id.song_panel, R.id.artistTextSwitcher, R.id.simpleTextSwitcher, 7);
        assertSteps("Album:,Artist:,Composer:,Genre:,Year:,FileName:,Next:", song);
        assertEquals("Cy", song.get("Artist:"));
        assertEquals("Alpha Song", song.get("Next:"));
        Map<String, String> status = step(R.id.currentStatusLayout, R.id.track_switcher, R.id.track_no_switcher, 3);
        assertSteps("Track:,Audio:,Video:", status);
        assertEquals("4/5", status.get("Audio:"));
        String album = text(activity, R.id.artistTextSwitcher);
        run(3500);
        assertNotEquals(album, text(activity, R.id.artistTextSwitcher));
    }

    @Test
    public void panelLongPressesOpenTheInfoAndTagEditor() throws Exception {
        start();
        longPress(R.id.snackbarLayout);
        InfoDialogFragment dialog = (InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Fx Fonts");
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.info_details).getVisibility());
        dialog.requireView().findViewById(R.id.info_close).performClick();
        run(300);
        longPress(R.id.song_panel);
        View editor = activity.getSupportFragmentManager().findFragmentByTag("Fx Fonts").requireView();
        assertEquals("A Long Song", ((EditText) editor.findViewById(R.id.info_tag_title)).getText().toString());
        editor.findViewById(R.id.info_edit).performClick();
        ((EditText) editor.findViewById(R.id.info_tag_title)).setText("Bravo");
        ((EditText) editor.findViewById(R.id.info_tag_artist)).setText("Zed");
        editor.findViewById(R.id.info_save).performClick();
        run(200);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Fx Fonts"));
        assertEquals("Bravo", text(activity, R.id.song_name));
        assertEquals("Updating...", snackbar("Updating"));
        // A second later the library is scanned again, and the screen shows the file's new tags.
        assertEquals("5 Tracks Scanned", snackbar("Scanned"));
        assertEquals("Bravo - long.mp3", text(activity, R.id.song_name));
        assertEquals("Zed", step(R.id.song_panel, R.id.artistTextSwitcher, R.id.simpleTextSwitcher, 7).get("Artist:"));
        assertEquals("Bravo", AudioFileIO.read(new File(folder.getRoot(), "long.mp3")).getTag().getFirst(FieldKey.TITLE));
    }

    @Test
    public void statusLongPressOpensTheTrackNumberBox() throws Exception {
        start();
        longPress(R.id.currentStatusLayout);
        EditText box = activity.findViewById(R.id.track_num_input);
        TextInputLayout hint = activity.findViewById(R.id.track_num_parent);
        box.setText("3");
        run(200);
        assertEquals("Beta - beta.mp3", hint.getHint().toString());
        box.setText("9");
        run(200);
        assertEquals("Track Not Available!", hint.getHint().toString());
        box.setText("3");
        run(200);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run(300);
        assertNull(activity.findViewById(R.id.track_num_input));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.track_switcher).getVisibility());
        assertEquals("Beta - beta.mp3", text(activity, R.id.song_name));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }
}
