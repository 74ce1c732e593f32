/*
 * Robolectric tests of the dialogs and pages that the host activities show: the tag editor
 * InfoDialogFragment, FontChooserFragment, and FxFragment pages in a PresetPagerAdapter. Host
 * records each listener callback in its fields, so tests can check what a dialog reported. mp3()
 * writes a tagged file and fills the info and tags bundles. open() then shows the dialog under the
 * tag "Fx Fonts", runs the looper, and switches to edit mode unless the dialog is reopened already
 * editing. Tests type, click and then check the file through jaudiotagger, together with the
 * values Host recorded.
 */
package com.VeltaVia.sonaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.techno.fx.video.media.player.ad.R;

import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** Stands in for the three host activities (not in the build yet). */
    public static class Host extends AppCompatActivity implements InfoDialogFragment.MediaInfoListener, FontChooserFragment.ActionListener {
        /**
         * font stays -1 until selectFont runs, so 5 afterwards proves the pick came through.
         */
        int permissionRequests, font = -1;
        /**
         * The six arguments of onAlbumImagePickRequested, in the order they were passed.
         */
        Object[] pick;
        String savedId;
        Bundle saved;

        @Override
        protected void attachBaseContext(Context base) {
            // Wraps the context with ViewPump, so that views inflated in Host get the chosen font
            // applied.
            super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
        }

        public void onSdCardPermissionRequested() {
            permissionRequests++;
        }

        public void onAlbumImagePickRequested(Bundle infoBundle, String mediaPath, boolean fromVideo, String mediaId, Bundle metaBundle, Bundle newBundle) {
            pick = new Object[]{infoBundle, mediaPath, fromVideo, mediaId, metaBundle, newBundle};
        }

        public void onSaveTagResult(String mediaId, Bundle tagBundle) {
            savedId = mediaId;
            saved = tagBundle;
        }

        // What MainActivity.selectFont stores for a font of the list.
        public void selectFont(int fontIndex) {
            // Written with commit(), so the values are stored before the simulated restart reads
            // them.
            font = fontIndex;
            getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE).edit().putInt("fontIndex", fontIndex)
                    .putBoolean("systemFont", false).putBoolean("Random", false).commit();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each test, so each test gets its own Host and its own
     * bundles.
     */
    private final Host host = Robolectric.buildActivity(Host.class).setup().get();
    private final Bundle info = new Bundle();
    private final Bundle tags = new Bundle();

    // A short silent MP3, tagged with jaudiotagger.
    private File mp3() throws Exception {
        File file = folder.newFile("song.mp3");
        // 20 frames of silence, just enough for jaudiotagger to read and tag.
        AudioFile audio = ListScreens.mp3(file, 20);
        audio.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, "Old Title");
        audio.commit();
        info.putString("FILENAME", "song.mp3");
        info.putInt("DURATION", 522);
        tags.putString("TITLE", "Old Title");
        return file;
    }

    private InfoDialogFragment open(File file, boolean isEdit, Bitmap cover, Bundle edited) {
        // "42" is the media id, which comes back as savedId and pick[3]; cover and edited are only
        // passed on for a reopened dialog.
        InfoDialogFragment dialog = InfoDialogFragment.newInstance("Info Tag Dialog", host.getApplicationContext(), info, file.getPath(), false, true,
                (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE), "42", tags, isEdit, cover, edited);
        dialog.show(host.getSupportFragmentManager(), "Fx Fonts");
        ShadowLooper.idleMainLooper();
        // A dialog opened without isEdit shows the tags read-only, so edit is clicked first.
        if (!isEdit)
            dialog.requireView().findViewById(R.id.info_edit).performClick();
        return dialog;
    }

    private static void type(InfoDialogFragment dialog, int field, String text) {
        ((EditText) dialog.requireView().findViewById(field)).setText(text);
    }

    private static void click(InfoDialogFragment dialog, int button) {
        dialog.requireView().findViewById(button).performClick();
        // Runs the work the click posted, such as the dismiss and the callbacks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedTagEditIsWrittenIntoTheFileAndReported() throws Exception {
        File file = mp3();
        InfoDialogFragment dialog = open(file, false, null, null);
        type(dialog, R.id.info_tag_title, "New Title");
        type(dialog, R.id.info_tag_artist, "Someone");
        click(dialog, R.id.info_save);

        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("New Title", tag.getFirst(FieldKey.TITLE));
        assertEquals("Someone", tag.getFirst(FieldKey.ARTIST));
        assertEquals("42", host.savedId);
        assertEquals("New Title", host.saved.getString("TITLE"));
        assertEquals(file.getPath(), host.saved.getString("SONGPATH"));
        // No cover was picked, so no image is reported.
        assertNull(host.saved.getParcelable("IMAGE"));
        // Saving dismisses the dialog.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("Fx Fonts"));
    }

    @Test
    public void fileThatCannotBeWrittenAsksForThePermission() throws Exception {
        File file = mp3();
        // As a file on the SD card, which the app cannot write through File.
        ShadowEnvironment.setExternalStorageRemovable(file, true);
        InfoDialogFragment dialog = open(file, false, null, null);
        type(dialog, R.id.info_tag_title, "New Title");
        click(dialog, R.id.info_save);

        assertEquals(1, host.permissionRequests);
        assertNull(host.saved);
        // Nothing is reported, and the title on disk stays as it was.
        assertEquals("Old Title", AudioFileIO.read(file).getTag().getFirst(FieldKey.TITLE));
    }

    @Test
    public void changeCoverIsReportedAndTheReopenedDialogWritesTheCover() throws Exception {
        File file = mp3();
        InfoDialogFragment dialog = open(file, false, null, null);
        type(dialog, R.id.info_tag_album, "Edited Album");
        click(dialog, R.id.info_change_cover);

        // The same bundle objects are passed through to the listener, not copies.
        assertSame(info, host.pick[0]);
        assertEquals(file.getPath(), host.pick[1]);
        assertEquals(false, host.pick[2]);
        assertEquals("42", host.pick[3]);
        assertSame(tags, host.pick[4]);
        // pick[5] carries the album typed but not yet saved, so it survives the trip to pick a
        // cover.
        assertEquals("Edited Album", ((Bundle) host.pick[5]).getString("ALBUM"));

        // The hosts reopen it so after the crop, with the picked cover.
        Bitmap cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Reopened with isEdit true, so open() does not click edit again.
        dialog = open(file, true, cover, (Bundle) host.pick[5]);
        click(dialog, R.id.info_save);

        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("Edited Album", tag.getFirst(FieldKey.ALBUM));
        assertNotNull(tag.getFirstArtwork());
        // The picked Bitmap object itself is reported back.
        assertSame(cover, host.saved.getParcelable("IMAGE"));
    }

    @Test
    public void pickedFontIsReportedAndIsTheAppFontAfterTheRestart() {
        FontChooserFragment.newInstance("Fx Font Chooser").show(host.getSupportFragmentManager(), "Fx Fonts");
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ((FontChooserFragment) host.getSupportFragmentManager().findFragmentByTag("Fx Fonts")).getDialog();
        // Item 11 of the list is the "Random" entry.
        assertEquals("Random", chooser.getListView().getAdapter().getItem(11));
        // Choosing item 5 calls the host's selectFont(5).
        chooser.getListView().performItemClick(null, 5, 5);
        assertEquals(5, host.font);

        // ProcessPhoenix's restart creates the Application anew.
        RuntimeEnvironment.getApplication().onCreate();
        String path = "fonts/" + ApplicationContextProvider.fontNames[5] + ".ttf";
        assertEquals(path, ApplicationContextProvider.getFontPath());
        Host restarted = Robolectric.buildActivity(Host.class).setup().get();
        TextView text = (TextView) LayoutInflater.from(restarted).inflate(R.layout.fx_page, null);
        // Views inflated in a new Host get the typeface loaded for the stored path.
        assertSame(TypefaceUtils.load(restarted.getAssets(), path), text.getTypeface());
    }

    @Test
    public void presetPageShowsItsPreset() {
        ViewPager pager = new ViewPager(host);
        // A fragment pager adds its pages to the pager by its id, so the pager needs one.
        pager.setId(R.id.preset_name);
        host.setContentView(pager);
        FxFragment rock = FxFragment.newInstance("Rock", 1);
        pager.setAdapter(new PresetPagerAdapter.PresetPagerBuilder(host.getSupportFragmentManager())
                .addFragment(FxFragment.newInstance("Normal", 0)).addFragment(rock).build());
        // Moving to item 1, then running the looper, creates Rock's page.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();

        assertSame(pager, rock.requireView().getParent());
        // The page's root view is a TextView showing the preset's name.
        assertEquals("Rock", ((TextView) rock.requireView()).getText().toString());
    }
}
