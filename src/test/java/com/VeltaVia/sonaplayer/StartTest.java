/*
 * Launches MainActivity through MainScreen on a temporary library folder and checks what the
 * screen shows: the permissions it asks for, the scan snackbar, the current track's name, times
 * and art, and whether the controls are enabled. The snackbar compares this scan's track count
 * with the one saved in prefs, and the last test uses a folder that does not exist.
 */
package com.VeltaVia.sonaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sonaplayer.device.Launcher.image;
import static sonaplayer.device.Launcher.run;
import static sonaplayer.device.Launcher.snackbar;
import static sonaplayer.device.Launcher.text;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.techno.fx.video.media.player.ad.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The start: MainActivity launched on a library, joined to the service, showing the current track. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The eight controls that are enabled together when media is found and disabled together when
     * none is.
     */
    private static final int[] CONTROLS = {R.id.PlayPause, R.id.next, R.id.prev, R.id.shuffle, R.id.repeat,
            R.id.equalizerbtn, R.id.play_list, R.id.sleep_timer};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startShowsTheCurrentTrack() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, asked.requestedPermissions);
        // With no count saved before, all five tracks of the library are reported as added.
        assertEquals("5 Tracks Added", snackbar(activity));
        assertEquals("A Long Song - long.mp3", text(activity, R.id.song_name));
        assertEquals("00:20", text(activity, R.id.end_time));
        assertEquals("btn_pause", image(activity, R.id.PlayPause));
        for (int id : CONTROLS)
            assertTrue(activity.findViewById(id).isEnabled());
        assertEquals(40, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.album)).getDrawable()).getBitmap().getWidth());
        assertEquals("1/5", text(activity, R.id.track_no_switcher));
        // Two seconds of play move the elapsed time to 00:02; after 4.5 s more the switchers have
        // rotated to the artist label and value.
        run(2000);
        assertEquals("00:02", text(activity, R.id.startTime));
        run(4500);
        assertEquals("Artist:", text(activity, R.id.artistTextSwitcher));
        assertEquals("Cy", text(activity, R.id.simpleTextSwitcher));
    }

    @Test
    public void scanCountsTracksAgainstTheLastScan() throws Exception {
        // A saved count of 4 against 5 found gives 1 added; after deleting two files, 3 found is
        // fewer than the 5 saved and is reported as scanned; a launch with an unchanged count
        // shows no snackbar.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.VeltaVia.sonaplayer", 0).edit().putInt("trackCount", 4).commit();
        assertEquals("1 Track Added", snackbar(MainScreen.start(folder.getRoot())));
        // Each activity is torn down before the next launch, so only one is alive at a time.
        MainScreen.controller.pause().stop().destroy();
        new File(folder.getRoot(), "beta.mp3").delete();
        new File(folder.getRoot(), "gamma.mp3").delete();
        assertEquals("3 Tracks Scanned", snackbar(MainScreen.launch(folder.getRoot())));
        MainScreen.controller.pause().stop().destroy();
        assertNull(snackbar(MainScreen.launch(folder.getRoot())));
    }

    @Test
    public void noMediaFound() throws Exception {
        // A folder that does not exist.
        MainActivity activity = MainScreen.launch(new File(folder.getRoot(), "missing"));
        assertEquals("No Media Found", snackbar(activity));
        for (int id : CONTROLS)
            assertFalse(activity.findViewById(id).isEnabled());
    }
}
