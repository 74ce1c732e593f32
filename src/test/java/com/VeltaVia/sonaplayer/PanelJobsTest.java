/*
 * Robolectric tests that drive the main screen through clicks, long presses, key events and waits,
 * then check its views, snackbars, dialogs, started intents, stored settings and system services.
 * Each test starts MainActivity over the temporary folder with MainScreen.start. The private
 * helpers open the song popup, press dialog buttons, read dialog titles and read an image's first
 * pixel. The prefs field reads the same preferences file the app writes, so a test can seed
 * settings before the start and check what the screen stored. The run calls between steps let
 * delayed work and animations finish before the next check.
 */
package com.VeltaVia.sonaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sonaplayer.device.Launcher.run;
import static sonaplayer.device.Launcher.snackbar;
import static sonaplayer.device.Launcher.text;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.sdsmdg.harjot.crollerTest.Croller;
import com.techno.fx.video.media.player.ad.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The main screen's album art, song popup, effects pages and sleep timer (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest {
    /**
     * Each test gets a fresh root, which is the media folder and also holds the album-art
     * pictures.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Same file name the app uses, and mode 0 is MODE_PRIVATE, so values written here are the ones
     * the screen reads.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.VeltaVia.sonaplayer", 0);

    @Test
    public void albumArtTapsShowHideAndCycleCustomArtLongPressOpensTheSlideshow() throws Exception {
        // Two different colours let a tap be seen swapping the picture, and let the slideshow
        // answer with the other index.
        int[] colours = {0xFF0000, 0x0000FF};
        MainActivity activity = startWithCustomArt(colours);
        ImageView overlay = activity.findViewById(R.id.main_album_art);
        View thumbnail = activity.findViewById(R.id.album);
        // The first tap on the thumbnail must hide the overlay and announce auto-hide; the second
        // tap brings the overlay back.
        thumbnail.performClick();
        run(300);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("AlbumArt AutoHide On", snackbar(activity));
        thumbnail.performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The shown drawable is kept so the tap on the overlay can be proved to replace it.
        Drawable shown = overlay.getDrawable();
        overlay.performClick();
        assertNotSame(shown, overlay.getDrawable());
        // A long press must start SlideshowActivity for a result with request code 3, passing the
        // index of the picture now shown.
        overlay.performLongClick();
        ShadowActivity.IntentForResult slideshow = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SlideshowActivity.class.getName(), slideshow.intent.getComponent().getClassName());
        assertEquals(3, slideshow.requestCode);
        // The -1 default makes colours[index] throw if the extra is missing, so a missing index
        // fails the test.
        int index = slideshow.intent.getIntExtra("artIndex", -1);
        assertEquals(colours[index], colour(overlay));
        // With two pictures, 1 - index picks the other one (0 gives 1, 1 gives 0), so the overlay
        // must switch to the returned index.
        shadowOf(activity).receiveResult(slideshow.intent, Activity.RESULT_OK, new Intent().putExtra("artIndex", 1 - index));
        assertEquals(colours[1 - index], colour(overlay));
    }

    @Test
    public void customArtOfOnePictureStaysShownOnATap() throws Exception {
        // With a single picture a tap has nothing to move to, so the green pixel must still be
        // shown.
        ImageView overlay = startWithCustomArt(0x00FF00).findViewById(R.id.main_album_art);
        overlay.performClick();
        assertEquals(0x00FF00, colour(overlay));
    }

    @Test
    public void songPopupSharesSetsTheRingtoneShowsTheTagsAndDeletes() throws Exception {
        // The folder set up by MainScreen.start is expected to contain long.mp3, the song that the
        // popup acts on.
        MainActivity activity = MainScreen.start(folder.getRoot());
        File song = new File(folder.getRoot(), "long.mp3");
        // The header metadata must begin with the duration and the format, here twenty seconds of
        // MP3.
        assertTrue(((TextView) popup(activity, R.id.popup_header_meta)).getText().toString().startsWith("00:20 | MP3"));
        popup(activity, R.id.popup_send_text).performClick();
        // The share intent arrives wrapped in the EXTRA_INTENT extra of the started activity's
        // intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is built from the package, "/root" and the file's absolute path; reading
        // it back through the resolver must give the file's exact bytes.
        assertEquals("content://" + activity.getPackageName() + "/root" + song.getPath(), stream.toString());
        assertArrayEquals(Files.readAllBytes(song.toPath()), activity.getContentResolver().openInputStream(stream).readAllBytes());
        popup(activity, R.id.popup_ringtone_text).performClick();
        // Confirming the ringtone dialog must set the system default ringtone to the media entry
        // with id 5.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("content://media/external/audio/media/5"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        popup(activity, R.id.popup_info_text).performClick();
        run(100);
        // run(100) lets the fragment transaction commit, so the info fragment can be found by its
        // tag "Fx Fonts".
        InfoDialogFragment info = (InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Fx Fonts");
        assertEquals("A Long Song", ((TextView) info.requireView().findViewById(R.id.info_tag_title)).getText().toString());
        info.dismiss();
        // Deleting is confirmed in a dialog. The long wait covers the deletion and the rescan,
        // after which the snackbar reports 4 tracks.
        popup(activity, R.id.popup_delete_text).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        run(2500);
        assertFalse(song.exists());
        assertEquals("4 Tracks Scanned", snackbar(activity));
    }

    @Test
    public void aFileThatCannotBeDeletedAsksForTheSdCardTreeThenForTheDeleteAgain() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        // What the app cannot delete itself (on the device: a file on the SD card).
        new File(folder.getRoot(), "long.mp3").delete();
        // Because the file is already gone, the delete fails and the app must ask for write access
        // instead of deleting.
        popup(activity, R.id.popup_delete_text).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Need SDCard Write Permission", title());
        // Accepting the request must open the document-tree picker with request code 5.
        button(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        assertEquals(5, pick.requestCode);
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/0000-0000%3A");
        // Returning a tree must store it under "SDCardUri" and bring the delete confirmation back.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), prefs.getString("SDCardUri", null));
        assertEquals("Confirm Delete ?", title());
    }

    @Test
    public void effectsPagesSendEveryKnobAndPreset() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        activity.findViewById(R.id.equalizerbtn).performClick();
        run(300);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.equailizer_pager)).getCurrentItem());
        // Each row holds: view id, progress or page to set, expected status label, expected status
        // value, preference key, and expected stored value. For example, bass knob 7 shows "70%"
        // and stores 700, the same strength later read from BassBoost.
        Object[][] knobs = {{R.id.bassKnob, 7, "Bass Boost:", "70%", "BassValue", 700},
                {R.id.virtualKnob, 6, "Virtualizer:", "60%", "VirtualValue", 600},
                {R.id.trableKnob, 6, "Treble:", "40%", "TrableValue", 600},
                {R.id.volume_knob, 3, "Volume:", "20%", "PlayVol", 3},
                {R.id.loud_knob, 4, "Loudness:", "4%", "LoudValue", 40},
                {R.id.channel_knob, 14, "Balance:", "L0  R-4", "right", 0.6f},
                {R.id.tempo_knob, 7, "Tempo:", "1.4x", "tempo", 1.4f},
                {R.id.equalizer_viewpager, 3, "Equalizer:", "Flat", "Equalizer", 3},
                {R.id.reverb_pager, 4, "Reverb:", "Studio", "reverb", 4}};
        for (Object[] knob : knobs) {
            View view = activity.findViewById((int) knob[0]);
            // Croller knobs take a progress value and pagers take a page, so the second column
            // means one or the other.
            if (view instanceof Croller) ((Croller) view).setProgress((int) knob[1]);
            else ((ViewPager) view).setCurrentItem((int) knob[1]);
            run(100);
            assertEquals(knob[2], text(activity, R.id.statusTextSwitcher).trim());
            assertEquals(knob[3], text(activity, R.id.statusValueSwitcher));
            // The stored value is compared as an object, so its boxed type must match too: 700 is
            // an Integer, while 0.6f and 1.4f are Floats.
            assertEquals(knob[5], prefs.getAll().get((String) knob[4]));
        }
        // Robolectric keeps track of every effect that was created; the last BassBoost found is
        // the one checked.
        AudioEffect bass = null;
        for (AudioEffect effect : ShadowAudioEffect.getAudioEffects())
            if (effect instanceof BassBoost) bass = effect;
        assertEquals(700, ((BassBoost) bass).getRoundedStrength());
    }

    @Test
    public void volumeKeysOpenTheVolumePageAndStepTheVolumePagesHideByThemselves() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from level 7 gives a known base for the key steps.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The key must be consumed, so dispatchKeyEvent returns true. It also opens the effects
        // pager on page 1.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        run(100);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.equailizer_pager)).getCurrentItem());
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("53%", text(activity, R.id.statusValueSwitcher));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Each volume-down press lowers the level by one step, so two presses take it from 8 to 6.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The pager must still be shown 1800 ms after the last key, and gone from the layout 300
        // ms later. That puts the auto-hide between those two times.
        run(1800);
        assertTrue(activity.findViewById(R.id.equailizer_pager).isShown());
        run(300);
        assertNull(activity.findViewById(R.id.equailizer_pager));
    }

    @Test
    public void sleepTimerSetsCountsDownStopsAndClosesTheApp() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        View button = activity.findViewById(R.id.sleep_timer);
        button.performClick();
        run(300);
        ((SeekBar) activity.findViewById(R.id.sleep_seekbar)).setProgress(0);
        assertEquals("Sleep in: 1 Minutes", text(activity, R.id.sleep_label));
        activity.findViewById(R.id.sleep_ok).performClick();
        // After three seconds a one-minute countdown reads 00:57.
        run(3000);
        assertEquals("00:57", text(activity, R.id.timer_sync));
        button.performClick();
        run(300);
        activity.findViewById(R.id.sleep_stop).performClick();
        run(300);
        assertEquals("Sleep Timer Stopped", snackbar(activity));
        button.performClick();
        run(300);
        // Cancelling the dialog keeps the timer stopped, so the countdown text is invisible
        // afterwards.
        activity.findViewById(R.id.sleep_cancel).performClick();
        run(3000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.timer_sync).getVisibility());
        // After a long press, one simulated minute is enough for the timer to end the app, which
        // exits with status 0.
        button.performLongClick();
        // When the time runs out the app ends its process: the exit is caught here.
        assertEquals(0, MainScreen.exitStatus(() -> run(60000)));
        assertTrue(activity.isFinishing());
        // Before exiting, the app must schedule an alarm whose immutable PendingIntent targets
        // HeadsetTriggerService.
        PendingIntent alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
        assertEquals(HeadsetTriggerService.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm).isImmutable());
    }

    /** MainScreen.start with custom album art on, from a folder of a picture a colour. */
    private MainActivity startWithCustomArt(int... colours) throws Exception {
        // newFolder throws if "art" already exists, so this helper can run only once per test.
        File art = folder.newFolder("art");
        for (int i = 0; i < colours.length; i++) {
            // Only pixel (0,0) is set, because colour() reads nothing else; the rest of the 20x10
            // image stays black.
            BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, colours[i]);
            // The files are named 0.png, 1.png and so on, following the order of the colours.
            ImageIO.write(image, "png", new File(art, i + ".png"));
        }
        // commit writes synchronously, so the settings are in place before the screen starts and
        // reads them.
        prefs.edit().putBoolean("customAlbum", true).putString("customAlbumPath", art.getPath()).commit();
        return MainScreen.start(folder.getRoot());
    }

    /** Opens the option button's song popup; returns its view of that id. */
    private static View popup(MainActivity activity, int id) {
        // Each call clicks the option button again, and the latest popup window is read, so the
        // lookup hits the popup that was just opened.
        activity.findViewById(R.id.main_option_button).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Clicks a button of the most recent AlertDialog, then waits 100 ms so the click's effects can
     * happen.
     */
    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        run(100);
    }

    private static String title() {
        // The title view uses the appcompat id because the dialogs are androidx AlertDialogs.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static int colour(View view) {
        // The mask drops alpha so the result compares with the RGB values written to the pictures;
        // for example, 0xFFFF0000 becomes 0xFF0000.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF;
    }
}
