/*
 * Robolectric tests that drive MainActivity's playback controls and info panels through the
 * MainScreen helpers and check what the media session and the screen report. Each test first calls
 * start(), which fixes shuffle off and opens the screen on a known library. Each action is
 * followed by run(ms), which advances the clock so that the service and the views can catch up.
 * state() and position() read the session's current playback state through its controller. text(),
 * image() and shows() read what the screen displays, including the images on buttons and the
 * snackbars.
 */
package com.VeltaVia.sonaplayer;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sonaplayer.device.Launcher.image;
import static sonaplayer.device.Launcher.run;

import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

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

import sonaplayer.device.Launcher;

/** The main screen's controls (play, skip, seek, shuffle, repeat, A-B) and info panels. */
@RunWith(RobolectricTestRunner.class)
public class ControlsJobsTest {
    /**
     * The song_name texts for the first track and for the one after it, in the form "Title - file
     * name".
     */
    private static final String LONG = "A Long Song - long.mp3", ALPHA = "Alpha Song - alpha.mp3";
    /**
     * The labels the song panel cycles through, in order; step() also takes its number of taps
     * from how many labels there are.
     */
    private static final String SONG_LINE = "Album:,Artist:,Composer:,Genre:,Year:,FileName:,Next:";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by start(), so every test must call start() before anything else.
     */
    private MainActivity activity;

    // MainScreen's library with shuffle off: A Long Song (20 s) plays, Alpha Song (3.5 s) is next.
    private void start() throws Exception {
        // Written with commit(), which is synchronous, before the screen starts, so that "next"
        // follows library order: LONG plays first and ALPHA comes after it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.VeltaVia.sonaplayer", 0).edit().putBoolean("shuffle", false).commit();
        activity = MainScreen.start(folder.getRoot());
    }

    private int state() {
        // One of PlaybackStateCompat's STATE_ constants, taken from the latest state the session
        // published.
        return MainScreen.controller(activity).getPlaybackState().getState();
    }

    private long position() {
        // The position in milliseconds recorded in the latest published playback state.
        return MainScreen.controller(activity).getPlaybackState().getPosition();
    }

    private String text(int id) {
        return Launcher.text(activity, id);
    }

    private void press(int id, long holdMs) {
        // holdMs is the time the finger stays down: 50 ms acts as a tap, while 700 to 800 ms
        // counts as a long press.
        MainScreen.press(activity.findViewById(id), holdMs);
        // The extra 300 ms lets the service's state change reach the controller before a test
        // reads it.
        run(300);
    }

    private void tap(int id, boolean longPress) {
        View view = activity.findViewById(id);
        // Calls the click handlers directly, with no touch timing, unlike press().
        if (longPress) view.performLongClick();
        else view.performClick();
        run(200);
    }

    private void shows(String part) {
        String shown = MainScreen.snackbar(activity, part);
        // The shown text is the failure message, so a failing test prints what the snackbar said,
        // or null.
        assertTrue(shown, shown != null && shown.contains(part));
    }

    @Test
    public void playPauseTapAndStopLongPress() throws Exception {
        start();
        // start() leaves LONG playing, so this first tap pauses it.
        press(R.id.PlayPause, 50);
        assertEquals(STATE_PAUSED, state());
        assertEquals("btn_play", image(activity, R.id.PlayPause));
        press(R.id.PlayPause, 50);
        assertEquals(STATE_PLAYING, state());
        // An 800 ms hold is a long press, which stops playback instead of toggling it.
        press(R.id.PlayPause, 800);
        shows("Music Stopped");
        assertEquals(STATE_STOPPED, state());
        // The next tap plays the track again from its start.
        press(R.id.PlayPause, 50);
        assertEquals(STATE_PLAYING, state());
        // Under a second means the next tap restarted the track from 00:00 instead of resuming
        // where it stopped.
        assertTrue(position() < 1000);
    }

    @Test
    public void nextPreviousTapsAndFastForwardRewindHolds() throws Exception {
        start();
        // Rewound within 5 s of the start: from 00:00 the time runs on.
        press(R.id.prev, 700);
        run(2000);
        // After 2 s of play from 00:00 the clock reads 00:02.
        assertEquals("00:02", text(R.id.startTime));
        run(2000);
        // Roughly 4 s into the track at this point.
        long before = position();
        // Held for 0.7 s: a seek of 5 s at the long press and every 0.2 s after, until lifted.
        press(R.id.next, 700);
        // The hold must have seeked at least once; more seeks, and the play time during the hold,
        // only add to this.
        assertTrue(position() >= before + 5000);
        before = position();
        press(R.id.prev, 700);
        // Only 4 s, not 5, because playback keeps moving forward during the 700 ms hold and the
        // 300 ms after it.
        assertTrue(position() <= before - 4000);
        press(R.id.next, 50);
        // A short tap on next skips to the following song instead of seeking.
        assertEquals(ALPHA, text(R.id.song_name));
        press(R.id.prev, 50);
        // Alpha Song is near its start here, so previous goes back to the song before it instead
        // of restarting it.
        assertEquals(LONG, text(R.id.song_name));
        assertEquals(STATE_PLAYING, state());
    }

    @Test
    public void seekBarFollowsPlaybackAndSeeksWhereTouched() throws Exception {
        start();
        run(3000);
        SeekBar bar = activity.findViewById(R.id.music_seekbar);
        long length = MainScreen.controller(activity).getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        // The bar's maximum is the track length in milliseconds, so progress and position share
        // one unit.
        assertEquals(length, bar.getMax());
        // After 3 s the bar has moved past 2000 ms, but never ahead of the player.
        assertTrue(bar.getProgress() > 2000 && bar.getProgress() <= position());
        // A touch on the middle of the bar moves playback forward to the middle of the track.
        press(R.id.music_seekbar, 50);
        // The touch lands on the middle of the bar, and press() then plays on for 300 ms: with a
        // 20000 ms track that gives 10000 + 300 = 10300, give or take 500.
        assertEquals(length / 2 + 300, position(), 500);
        assertEquals("00:10", text(R.id.startTime));
    }

    @Test
    public void shuffleTapAndLongPress() throws Exception {
        start();
        // Shuffle starts off, as set in start(), so this tap turns it on.
        tap(R.id.shuffle, false);
        shows("Shuffle On");
        assertEquals("shuffle_on", image(activity, R.id.shuffle));
        // The service picks the next song at random; a long press has it pick again (until it
        // differs from the next song in order).
        int presses = 0;
        // Re-picks by long press until the next title is not Alpha Song; the count of 40 stops the
        // loop if the random pick keeps repeating.
        do tap(R.id.shuffle, true);
        while (text(R.id.simpleTextSwitcher).equals("Alpha Song") && ++presses < 40);
        // The label still reads "Next:", so the value next to it is the upcoming song.
        assertEquals("Next:", text(R.id.artistTextSwitcher));
        assertNotEquals("Alpha Song", text(R.id.simpleTextSwitcher));
        shows("Next Song Shuffled");
        tap(R.id.shuffle, false);
        // With shuffle off, the next song goes back to library order.
        assertEquals("Alpha Song", text(R.id.simpleTextSwitcher));
        shows("Shuffle Off");
        tap(R.id.shuffle, true);
        // With shuffle off, a long press only shows this message and picks nothing.
        shows("Enable Shuffle First!");
    }

    @Test
    public void repeatTapCyclesOffOneAll() throws Exception {
        start();
        tap(R.id.repeat, false);
        // From the starting repeat mode, the first tap gives off.
        assertEquals("repeat_off", image(activity, R.id.repeat));
        shows("Repeat Off");
        tap(R.id.repeat, false);
        assertEquals("repeat_one", image(activity, R.id.repeat));
        shows("Repeat One");
        // Alpha Song starts again under repeat one; Beta follows it under repeat all.
        press(R.id.next, 50);
        // 3.7 s is longer than Alpha Song's 3.5 s, so the song has ended at least once by now.
        run(3700);
        assertEquals(ALPHA, text(R.id.song_name));
        // The same song, back near its start, shows that repeat one restarted it.
        assertTrue(position() < 1000);
        tap(R.id.repeat, false);
        assertEquals("repeat_all", image(activity, R.id.repeat));
        shows("Repeat All");
        // Polls in 100 ms steps, up to 4 s, until the song changes.
        for (int ms = 0; ms < 4000 && text(R.id.song_name).equals(ALPHA); ms += 100)
            run(100);
        assertEquals("Beta - beta.mp3", text(R.id.song_name));
    }

    @Test
    public void repeatABLongPressPointsLoopAndReset() throws Exception {
        start();
        // A long press on repeat turns on A-B mode, which adds the point A and point B views.
        tap(R.id.repeat, true);
        shows("RepeatA-B Enabled");
        long a = position();
        tap(R.id.point_a_parent, false);
        shows("Now Select B");
        // Times show whole seconds, rounded down (for example 4700 ms shows as "00:04"); every
        // position here is under a minute.
        assertEquals(String.format("00:%02d", a / 1000), text(R.id.point_a_time));
        run(1500);
        long b = position();
        tap(R.id.point_b_parent, false);
        shows("RepeatA-B Started");
        assertEquals(String.format("00:%02d", b / 1000), text(R.id.point_b_time));
        // Past B (seen within a second) playback goes back to A, while the loop is on.
        run(6000);
        // After 6 s, past B, the position lies between A and B; the extra 1100 ms allows for the
        // time between passing B and seeking back.
        assertTrue(position() >= a && position() < b + 1100);
        // Tapping A while the loop is on stops the loop.
        tap(R.id.point_a_parent, false);
        shows("RepeatA-B Stopped");
        long p = position();
        run(5000);
        // With no loop, 5 s of play moves the position on by nearly the whole 5 s.
        assertTrue(position() >= p + 4900);
        tap(R.id.repeat, true);
        shows("RepeatA-B Disabled");
        // Turning A-B mode off removes its views from the screen.
        assertNull(activity.findViewById(R.id.point_a_parent));
    }

    // Taps panel once per label: each label shown (with its value) follows the last as in labels.
    private Map<String, String> step(int panel, int label, int value, String labels) {
        Map<String, String> shown = new LinkedHashMap<>();
        // One tap per label, so the panel goes once round its cycle.
        for (int i = 0; i < labels.split(",").length; i++) {
            tap(panel, false);
            // The label text is trimmed so it can be used as a key; the LinkedHashMap keeps the
            // order in which labels were shown.
            shown.put(text(label).trim(), text(value));
        }
        // The labels are doubled so that a cycle starting partway through still matches:
        // "Format:,Channel:,Size:,Bitrate:,Sample Rate:" is part of the doubled string.
        assertTrue(shown.toString(), (labels + "," + labels).contains(String.join(",", shown.keySet())));
        return shown;
    }

    @Test
    public void infoLinesRotateAndTapsStepThem() throws Exception {
        start();
        // Before any tap, the status line shows the volume as a percentage.
        assertEquals("Volume:", text(R.id.statusTextSwitcher).trim());
        assertTrue(text(R.id.statusValueSwitcher).matches("\\d+%"));
        assertEquals("44100 Hz", step(R.id.snackbarLayout, R.id.bitrateSwitcher, R.id.bitValueSwitcher, "Bitrate:,Sample Rate:,Format:,Channel:,Size:").get("Sample Rate:"));
        Map<String, String> song = step(R.id.song_panel, R.id.artistTextSwitcher, R.id.simpleTextSwitcher, SONG_LINE);
        assertEquals("Cy", song.get("Artist:"));
        assertEquals("4/5", step(R.id.currentStatusLayout, R.id.track_switcher, R.id.track_no_switcher, "Track:,Audio:,Video:").get("Audio:"));
        String album = text(R.id.artistTextSwitcher);
        run(3500);
        // The line changes within 3.5 s with no tap, which shows that it rotates on its own.
        assertNotEquals(album, text(R.id.artistTextSwitcher));
    }

    private View dialog() {
        // The info and tag dialogs are shown under the tag "Fx Fonts"; this fails if none is open.
        return activity.getSupportFragmentManager().findFragmentByTag("Fx Fonts").requireView();
    }

    @Test
    public void panelLongPressesOpenTheInfoAndTagEditor() throws Exception {
        start();
        tap(R.id.snackbarLayout, true);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.info_details).getVisibility());
        String details = ((TextView) dialog().findViewById(R.id.info_details)).getText().toString();
        // 00:20 matches LONG's 20-second length.
        assertTrue(details, details.contains("Duration: 00:20"));
        dialog().findViewById(R.id.info_close).performClick();
        run(300);
        tap(R.id.song_panel, true);
        View editor = dialog();
        assertEquals("A Long Song", ((EditText) editor.findViewById(R.id.info_tag_title)).getText().toString());
        // Edit is clicked before typing, which puts the dialog into edit mode.
        editor.findViewById(R.id.info_edit).performClick();
        ((EditText) editor.findViewById(R.id.info_tag_title)).setText("Bravo");
        ((EditText) editor.findViewById(R.id.info_tag_artist)).setText("Zed");
        editor.findViewById(R.id.info_save).performClick();
        run(200);
        // Saving closes the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Fx Fonts"));
        // Straight after saving, song_name shows only the new title, until the rescan.
        assertEquals("Bravo", text(R.id.song_name));
        shows("Updating...");
        // A second later the library is scanned again, and the screen shows the file's new tags.
        shows("5 Tracks Scanned");
        assertEquals("Bravo - long.mp3", text(R.id.song_name));
        assertEquals("Zed", step(R.id.song_panel, R.id.artistTextSwitcher, R.id.simpleTextSwitcher, SONG_LINE).get("Artist:"));
        // Reading the file back shows that the title was written to disk, not only to the screen.
        assertEquals("Bravo", AudioFileIO.read(new File(folder.getRoot(), "long.mp3")).getTag().getFirst(FieldKey.TITLE));
    }

    @Test
    public void statusLongPressOpensTheTrackNumberBox() throws Exception {
        start();
        // A long press on the status panel opens the track number box.
        tap(R.id.currentStatusLayout, true);
        EditText box = activity.findViewById(R.id.track_num_input);
        TextInputLayout hint = activity.findViewById(R.id.track_num_parent);
        box.setText("3");
        run(200);
        // The hint previews the title of the track with that number; 9 is more than the library
        // holds.
        assertEquals("Beta - beta.mp3", hint.getHint().toString());
        box.setText("9");
        run(200);
        assertEquals("Track Not Available!", hint.getHint().toString());
        box.setText("3");
        // The Done action jumps to the track and closes the box.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run(300);
        assertNull(activity.findViewById(R.id.track_num_input));
        assertEquals("Beta - beta.mp3", text(R.id.song_name));
        assertEquals(STATE_PLAYING, state());
    }
}
