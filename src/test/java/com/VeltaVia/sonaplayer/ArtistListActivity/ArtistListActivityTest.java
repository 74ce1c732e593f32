/*
 * Robolectric tests of ArtistListActivity against the fixture library that ListScreens provides:
 * two artists, Ann with two songs and Bob with one. They cover the loading state, expanding
 * artists into song rows, returning a tapped song's id, long-press selection with expand and
 * collapse all, search, sharing and deleting a selection, and each song popup action. Every test
 * opens the screen with open(), gets rows through row(), which lays the RecyclerView out by hand,
 * and idles the main looper after clicks so posted work has run before anything is checked.
 */
package com.VeltaVia.sonaplayer.ArtistListActivity;

import static com.VeltaVia.sonaplayer.ListScreens.lastToast;
import static com.VeltaVia.sonaplayer.ListScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.VeltaVia.sonaplayer.InfoDialogFragment;
import com.VeltaVia.sonaplayer.ListScreens;
import com.VeltaVia.sonaplayer.MediaItem;
import com.VeltaVia.sonaplayer.PlaybackQueue;
import com.roger.catloadinglibrary.CatLoadingView;
import com.techno.fx.video.media.player.ad.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArtistListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Copy of PlaybackQueue.allMedia from the first open(), used to find fixture files by index
     * even after deletions; setting it to an empty list beforehand keeps open() from starting the
     * player.
     */
    private List<MediaItem> library;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh temporary folder as the device root handed to ListScreens.
        ListScreens.device(folder.getRoot());
    }

    // As MainActivity's drawer (nav_artists) starts it, the player having loaded the library.
    private ArtistListActivity open() {
        // The player is started only while library is null, which lets a test open the screen
        // before the library has loaded.
        if (library == null) {
            ListScreens.startPlayer();
            library = new ArrayList<>(PlaybackQueue.allMedia);
        }
        ArtistListActivity activity = Robolectric.buildActivity(ArtistListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArtistListActivity.class)).setup().get();
        // Runs work the activity posted during setup before the caller looks at its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view_nested);
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = list(activity);
        // The list is measured and laid out at 480×2000 px on every lookup so the layout manager
        // has bound views for the rows on screen; without it findViewByPosition finds no views.
        // Repeating it after clicks picks up rows added or removed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void click(View view) {
        // The click's posted work runs when the main looper is idled straight after.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String header(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.artist_list_header);
    }

    private static String count(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.mark_count);
    }

    @Test
    public void loadingDialogUntilTheLibraryHasLoaded_thenArtistsWithTheirSongs() {
        // A non-null library keeps open() from starting the player, so the screen opens with no
        // media loaded.
        library = new ArrayList<>();
        ArtistListActivity activity = open();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof CatLoadingView);
        // The header shows N/A in place of a count while the library has not loaded, and the list
        // stays invisible.
        assertEquals("Artists ( N/A )", header(activity));
        assertEquals(0xFFFFFFFF, ListScreens.background(activity)); // the light theme's, behind its dark text
        assertEquals(View.INVISIBLE, list(activity).getVisibility());

        // Loading the library now has to remove the loading fragment and fill in the header and
        // rows.
        ListScreens.startPlayer();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("Artists ( 2 )", header(activity));
        assertEquals("Ann", text(row(activity, 0), R.id.artist_name));
        assertEquals("2 Songs", text(row(activity, 0), R.id.song_count));
        // Tapping Ann expands her: rows 1 and 2 are her songs, which moves Bob down to row 3.
        click(row(activity, 0));
        assertEquals("Gamma Tune", text(row(activity, 2), R.id.title));
        assertEquals("Bob", text(row(activity, 3), R.id.artist_name));
    }

    @Test
    public void tapOnASongReturnsItsMediaId() {
        ArtistListActivity activity = open();
        // Row 1 is Bob; expanding him puts his one song at row 2, whose media id is "2".
        click(row(activity, 1));
        click(row(activity, 2));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("2", shadowOf(activity).getResultIntent().getStringExtra("mediaId"));
    }

    @Test
    public void longPressOnAnArtistSelectsItsSongs_expandAndCollapseAll_backLeavesSelectionFirst() {
        ArtistListActivity activity = open();
        // Long-pressing Ann selects both her songs.
        row(activity, 0).performLongClick();
        assertEquals("2 Selected", count(activity));
        // Expanding all artists gives 2 artist rows plus 3 song rows, 5 in all; row 4 is then
        // Bob's song and row 1 Ann's first song.
        click(activity.findViewById(R.id.layout_up_down));
        assertEquals(5, list(activity).getAdapter().getItemCount());
        click(row(activity, 4));
        assertEquals("3 Selected", count(activity));
        // Tapping an already selected song in selection mode unselects it.
        click(row(activity, 1));
        assertEquals("2 Selected", count(activity));
        click(activity.findViewById(R.id.layout_up));
        // layout_up collapses every artist back to the two artist rows.
        assertEquals(2, list(activity).getAdapter().getItemCount());

        // The first back press only ends selection mode, removing the options bar; the second one
        // finishes the screen.
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.list_option_parent));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchByArtistOrSongTitle_closingRestores() {
        ArtistListActivity activity = open();
        SearchView search = activity.findViewById(R.id.album_search);
        search.setIconified(false);
        // Opening the search hides the header.
        assertEquals(View.GONE, activity.findViewById(R.id.artist_list_header).getVisibility());
        // Matching ignores case, so "BOB" finds the artist Bob.
        search.setQuery("BOB", false);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("Bob", text(row(activity, 0), R.id.artist_name));
        // A song title also matches: "tune" finds Gamma Tune, so its artist Ann is the one row
        // listed.
        search.setQuery("tune", false);
        assertEquals("Ann", text(row(activity, 0), R.id.artist_name));
        assertEquals(1, list(activity).getAdapter().getItemCount());

        // Clearing and closing the search brings back the header and both artists.
        search.setQuery("", false);
        search.setIconified(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.artist_list_header).getVisibility());
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    /**
     * Presses the latest dialog's positive button, then lets 3 s of looper time pass so delayed
     * work after the confirmation has run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void shareAndDeleteTheSelection() {
        ArtistListActivity activity = open();
        row(activity, 0).performLongClick();
        click(activity.findViewById(R.id.option_send_parent));
        // The share intent is wrapped in a chooser; the send intent itself is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        click(activity.findViewById(R.id.option_delete_parent));
        confirm();
        // Ann's two files, library items 0 and 2, are gone and Bob's remains, so afterwards only
        // Bob is listed.
        assertFalse(new File(library.get(0).path).exists() || new File(library.get(2).path).exists());
        assertTrue(new File(library.get(1).path).exists());
        assertEquals("Media Files Deleted", lastToast());
        assertNull(activity.findViewById(R.id.list_option_parent));
        assertEquals("Artists ( 1 )", header(activity));
        assertEquals("Bob", text(row(activity, 0), R.id.artist_name));
    }

    /**
     * Taps the menu button of the given song row and returns the content of the popup window that
     * opened.
     */
    private static View popup(Activity activity, int songRow) {
        click(row(activity, songRow).findViewById(R.id.menu_button));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void songPopupMarksSendsSetsTheRingtoneDeletesAndShowsAndSavesInfo() {
        ArtistListActivity activity = open();
        // Expands Ann so that rows 1 and 2 are her songs.
        click(row(activity, 0));
        View popup = popup(activity, 2);
        assertEquals("Gamma Tune", text(popup, R.id.popup_header_title));
        assertEquals("First - Ann", text(popup, R.id.popup_header_subtitle));
        assertTrue(text(popup, R.id.popup_header_meta).startsWith("00:01 | MP3 | "));
        // Marking from the popup selects just this one song.
        click(popup.findViewById(R.id.popup_mark_text));
        assertEquals("1 Selected", count(activity));

        // Sending from the popup shares only Ann's first song and ends the selection made just
        // before.
        click(popup(activity, 1).findViewById(R.id.popup_send_text));
        assertNull(activity.findViewById(R.id.list_option_parent));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/alpha.mp3"));

        // After confirming, the default ringtone is the MediaStore audio Uri of Ann's first song,
        // id 1.
        click(popup(activity, 1).findViewById(R.id.popup_ringtone_text));
        confirm();
        assertEquals("content://media/external/audio/media/1",
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE).toString());

        // Deleting Gamma Tune removes its file and leaves Ann with one song.
        click(popup(activity, 2).findViewById(R.id.popup_delete_text));
        confirm();
        assertFalse(new File(library.get(2).path).exists());
        assertEquals("Media Files Deleted", lastToast());
        assertEquals("1 Song", text(row(activity, 0), R.id.song_count));

        // Ann's row is tapped so that row 1 holds her remaining song, Alpha Song.
        click(row(activity, 0));
        click(popup(activity, 1).findViewById(R.id.popup_info_text));
        InfoDialogFragment info = (InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Fx Fonts");
        // The info dialog shows the remaining song's duration and its title tag.
        assertTrue(text(info.requireView(), R.id.info_details).contains("Duration: 00:03"));
        assertEquals("Alpha Song", text(info.requireView(), R.id.info_tag_title));
        // Saved tags: the screen waits for the library to reload and shows the list again.
        click(info.requireView().findViewById(R.id.info_edit));
        click(info.requireView().findViewById(R.id.info_save));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("Artists ( 2 )", header(activity));
    }
}
