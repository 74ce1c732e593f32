/*
 * Robolectric tests of MediaListActivity, started the way the player starts it and checked through
 * what the screen shows, returns, broadcasts and leaves on disk. setUp installs the ListScreens
 * library in a fresh temporary folder. open() starts the player once per test and keeps a copy of
 * PlaybackQueue.allMedia in library, so tests can compare rows, queue entries and file paths with
 * the library items by position. Rows are driven with the ListScreens helpers tap, longPress and
 * row. The checks read the header, the adapter, the "N Selected" count, result intents, the last
 * toast and the files left in the folder.
 */
package com.VeltaVia.sonaplayer.MediaListActivity;

import static com.VeltaVia.sonaplayer.ListScreens.lastToast;
import static com.VeltaVia.sonaplayer.ListScreens.longPress;
import static com.VeltaVia.sonaplayer.ListScreens.row;
import static com.VeltaVia.sonaplayer.ListScreens.tap;
import static com.VeltaVia.sonaplayer.ListScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VeltaVia.sonaplayer.InfoDialogFragment;
import com.VeltaVia.sonaplayer.ListScreens;
import com.VeltaVia.sonaplayer.MainActivity;
import com.VeltaVia.sonaplayer.MainScreen;
import com.VeltaVia.sonaplayer.MediaItem;
import com.VeltaVia.sonaplayer.PlaybackQueue;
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

import sonaplayer.device.Launcher;
import sonaplayer.device.MediaDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs under Robolectric, so activities, dialogs, popups and broadcasts are shadowed, and the main
 * looper only moves when a test idles it or runs the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListActivityTest {
    /**
     * A new root folder for each test, which serves as the device's media folder, so deletes and
     * tag edits in one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Null until the first open() in a test, so only use it after open(); index i is compared with
     * the row at position i, as the queue and delete tests do.
     */
    private List<MediaItem> library;

    /**
     * Runs before each test, so open() always finds a library; tests that need a different folder
     * install it again after this.
     */
    @Before
    public void setUp() throws Exception {
        ListScreens.device(folder.getRoot());
    }

    // As MainActivity.openMediaList starts it.
    private MediaListActivity open(int style, boolean mark) {
        // The player is started only on the first open() of a test; a second open() in the same
        // test reuses the running player and the saved library.
        if (library == null) {
            ListScreens.startPlayer();
            library = new ArrayList<>(PlaybackQueue.allMedia);
        }
        // A negative style writes nothing, so the screen uses whatever listStyle is already
        // stored, either from nothing at all or from a style click earlier in the test. 0 gives
        // MediaListAdapter, as the search test's cast shows.
        if (style >= 0)
            RuntimeEnvironment.getApplication().getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE).edit().putInt("listStyle", style).commit();
        // The extras MainActivity passes; MARK true opens the screen already in selection mode
        // with "0 Selected".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaListActivity.class)
                .putExtra("FOCUS", false).putExtra("scrollId", "2").putExtra("MARK", mark);
        // setup() takes the activity through create, start and resume. The idle after it runs
        // posted work, so rows are bound before the test reads them.
        MediaListActivity activity = Robolectric.buildActivity(MediaListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The one RecyclerView that every list style swaps its adapter and layout manager into.
     */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    /**
     * With nothing stored, the four library items give a header count of 4 and one adapter item
     * each, and Beta sits at position 1.
     */
    @Test
    public void opensWithTheHeaderAndARowAnItem() {
        MediaListActivity activity = open(-1, false);
        assertEquals("All Media ( 4 )", text(activity.getWindow().getDecorView(), R.id.all_media_header));
        assertEquals(4, list(activity).getAdapter().getItemCount());
        assertEquals(0xFFFFFFFF, ListScreens.background(activity)); // the light theme's, behind its dark text
        assertEquals("Beta", text(row(list(activity), 1), R.id.title));
    }

    /**
     * An empty folder replaces the library before the player starts, so the header counts 0, the
     * list hides and the style button is disabled.
     */
    @Test
    public void withoutMediaShowsTheEmptyState() throws Exception {
        MediaDevice.install(RuntimeEnvironment.getApplication(), folder.newFolder());
        MediaListActivity activity = open(-1, false);
        assertEquals("All Media ( 0 )", text(activity.getWindow().getDecorView(), R.id.all_media_header));
        assertEquals(View.GONE, list(activity).getVisibility());
        assertNull(activity.findViewById(R.id.viewStub_no_music)); // inflated in its place
        assertFalse(activity.findViewById(R.id.layout_style).isEnabled());
    }

    /**
     * With no stored style the screen opens as a grid, and each click moves on: grid, small grid,
     * list.
     */
    @Test
    public void styleButtonCyclesListGridAndSmallGridAndIsRemembered() {
        MediaListActivity activity = open(-1, false);
        assertTrue(list(activity).getAdapter() instanceof MediaGridAdapter);
        activity.findViewById(R.id.layout_style).performClick();
        // Idling lets the swapped adapter bind its rows, so row 1 can be read; small-grid rows put
        // the title in video_title rather than title.
        ShadowLooper.idleMainLooper();
        assertTrue(list(activity).getAdapter() instanceof MediaSmallGridAdapter);
        assertTrue(list(activity).getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Beta", text(row(list(activity), 1), R.id.video_title));
        activity.findViewById(R.id.layout_style).performClick();
        assertTrue(list(activity).getAdapter() instanceof MediaListAdapter);

        // The reopened screen passes -1, so it gets the list only because the click stored it.
        assertTrue(list(open(-1, false)).getAdapter() instanceof MediaListAdapter);
    }

    /**
     * Opening the search hides the header. Queries match in any letter case: "first" leaves 2
     * items, "BOB" 1 and "tune" the Gamma Tune item. Clearing the query and closing the search
     * brings back the header and all 4 items.
     */
    @Test
    public void searchFiltersByTitleAlbumAndArtist_closingRestores() {
        MediaListActivity activity = open(0, false);
        SearchView search = activity.findViewById(R.id.song_search);
        search.setIconified(false);
        assertEquals(View.GONE, activity.findViewById(R.id.all_media_header).getVisibility());
        search.setQuery("first", false);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        search.setQuery("BOB", false);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        search.setQuery("tune", false);
        assertEquals("Gamma Tune", ((MediaListAdapter) list(activity).getAdapter()).items.get(0).title);

        search.setQuery("", false);
        search.setIconified(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.all_media_header).getVisibility());
        assertEquals(4, list(activity).getAdapter().getItemCount());
    }

    /**
     * Outside selection mode a tap picks: the row at position 2 carries media id "4", and the
     * screen finishes with RESULT_OK.
     */
    @Test
    public void tapReturnsTheItemsMediaId() {
        MediaListActivity activity = open(1, false);
        tap(row(list(activity), 2).findViewById(R.id.title));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("4", shadowOf(activity).getResultIntent().getStringExtra("mediaId"));
    }

    /**
     * The selection counter's text, for example "2 Selected".
     */
    private static String count(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.mark_count);
    }

    /**
     * A long press starts selection with one row. After that, taps toggle rows instead of picking,
     * and a long press selects the range from the last tapped row. Here the range runs from row 1
     * to row 3, adding rows 2 and 3 for 4 in all. Tapping row 3 again drops it to 3. Select-all
     * picks all 4, and its long click clears to 0.
     */
    @Test
    public void longPressSelects_tapsRangesAndSelectAllChangeTheCount_backLeavesSelection() {
        MediaListActivity activity = open(0, false);
        longPress(row(list(activity), 0));
        assertEquals("1 Selected", count(activity));
        tap(row(list(activity), 1).findViewById(R.id.title));
        assertFalse(activity.isFinishing());
        assertEquals("2 Selected", count(activity));
        longPress(row(list(activity), 3)); // from the last tap (1) on: 2 and 3
        assertEquals("4 Selected", count(activity));
        tap(row(list(activity), 3));
        assertEquals("3 Selected", count(activity));
        CheckBox all = activity.findViewById(R.id.mark_all);
        all.performClick();
        assertEquals("4 Selected", count(activity));
        all.performLongClick();
        assertEquals("0 Selected", count(activity));

        // Back only leaves selection mode: the option bar is removed and the screen stays, so the
        // next tap picks again and returns row 0's id "1".
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.list_option_parent));
        assertFalse(activity.isFinishing());
        tap(row(list(activity), 0));
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("mediaId"));
    }

    /**
     * Walks the sent broadcasts from the newest back and returns the latest one with the action,
     * or null if none was sent.
     */
    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction()))
                return sent.get(i);
        return null;
    }

    /**
     * Rows are queued in the order they were selected (2 and then 0), not in list order. The
     * selection clears, and QueueToggle asks to start the queue and switch to it, but not to open
     * a screen.
     */
    @Test
    public void addToQueueByTap_andByLongPressWhichOpensTheQueue() {
        MediaListActivity activity = open(0, false);
        longPress(row(list(activity), 2));
        tap(row(list(activity), 0));
        activity.findViewById(R.id.add_queue_parent).performClick();
        assertEquals(Arrays.asList(library.get(2), library.get(0)), PlaybackQueue.queue);
        assertEquals("2 Items Added", lastToast());
        assertEquals("0 Selected", count(activity));
        Intent toggle = lastBroadcast("QueueToggle");
        assertFalse(toggle.getBooleanExtra("StartActivity", true));
        assertTrue(toggle.getBooleanExtra("StartQueue", false) && toggle.getBooleanExtra("QueueSwitch", false));

        // The long click appends row 1 after the two queued rows and asks, through QueueToggle,
        // for the player screen, and this screen finishes.
        tap(row(list(activity), 1));
        activity.findViewById(R.id.add_queue_parent).performLongClick();
        assertEquals(library.get(1), PlaybackQueue.queue.get(2));
        assertTrue(lastBroadcast("QueueToggle").getBooleanExtra("StartActivity", false));
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks the latest AlertDialog's positive button. The idle then runs main-looper work due
     * within 3 s of clock, so the confirmed delete or ringtone change has finished before the
     * asserts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs only tasks that fall due within 3 s of clock, not the whole queue.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /**
     * Send wraps an ACTION_SEND_MULTIPLE with one stream Uri for each selected row. The first Uri
     * opens to exactly alpha.mp3's bytes. Delete removes only the two selected files, leaves
     * selection mode and rereads the list, so the header shows 2 and Gamma Tune moves to row 0.
     */
    @Test
    public void shareAndDeleteTheSelection() throws Exception {
        MediaListActivity activity = open(0, false);
        longPress(row(list(activity), 0));
        tap(row(list(activity), 1));
        activity.findViewById(R.id.option_send_parent).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).toString(), streams.get(0).toString().endsWith("/alpha.mp3"));
        assertArrayEquals(Files.readAllBytes(new File(library.get(0).path).toPath()),
                activity.getContentResolver().openInputStream(streams.get(0)).readAllBytes());

        activity.findViewById(R.id.option_delete_parent).performClick();
        assertEquals("         Selected: 2", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        confirm();
        assertFalse(new File(library.get(0).path).exists() || new File(library.get(1).path).exists());
        assertTrue(new File(library.get(2).path).exists());
        assertEquals("Media Files Deleted", lastToast());
        assertNull(activity.findViewById(R.id.list_option_parent));
        assertEquals("All Media ( 2 )", text(activity.getWindow().getDecorView(), R.id.all_media_header));
        assertEquals("Gamma Tune", text(row(list(activity), 0), R.id.title));
    }

    @Test
    public void aBatchStoppedAtAFileThatWouldNotDeleteRunsAgainAfterTheGrant() throws Exception {
        // Clears any tree grant left by an earlier test, so the failing delete has to ask for one.
        MediaListActivity.sdCardUri = null;
        MediaListActivity activity = open(0, false);
        longPress(row(list(activity), 0));
        tap(row(list(activity), 1));
        File beta = new File(library.get(1).path);
        byte[] betaBytes = Files.readAllBytes(beta.toPath());
        // beta will not delete (a folder with a file in it), as on an SD card without the grant.
        assertTrue(beta.delete() && beta.mkdir() && new File(beta, "held").createNewFile());
        // The batch deletes alpha, stops at beta, and then shows a dialog asking for the grant.
        activity.findViewById(R.id.option_delete_parent).performClick();
        confirm();
        assertFalse(new File(library.get(0).path).exists());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The grant: beta deletes now.
        assertTrue(new File(beta, "held").delete() && beta.delete());
        // Beta becomes a plain file again with its old content, so the rerun after the grant can
        // delete it.
        Files.write(beta.toPath(), betaBytes);
        // The positive button starts the tree picker; its result is then delivered with a
        // primary-storage tree Uri, and the stopped batch reruns and deletes beta.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A")));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(beta.exists());
        assertEquals("Media Files Deleted", lastToast());
        assertEquals("All Media ( 2 )", text(activity.getWindow().getDecorView(), R.id.all_media_header));
    }

    /**
     * Taps the row's menu button and returns the content of the popup window the app showed last.
     */
    private static View popup(Activity activity, int position) {
        tap(row(list(activity), position).findViewById(R.id.menu_button));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Clicks a popup entry and idles, so dialogs, toasts and started activities from the entry
     * exist before the asserts.
     */
    private static void choose(View popup, int entry) {
        popup.findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The popup header shows title and artist, and its meta line shows duration, format and the
     * item's size. Mark starts selection with that row. Send from another row leaves selection and
     * shares a single EXTRA_STREAM. Ringtone refuses the video at row 3. For row 2 it asks first,
     * then sets media id 4 as the default ringtone. Info opens InfoDialogFragment under the tag
     * "Fx Fonts" with the file's audio details and tags.
     */
    @Test
    public void rowPopupMarksSharesSetsTheRingtoneAndShowsDetails() {
        MediaListActivity activity = open(2, false);
        View popup = popup(activity, 1);
        assertEquals("Beta - Bob", text(popup, R.id.popup_header_title));
        assertEquals("00:02 | MP3 | " + library.get(1).size, text(popup, R.id.popup_header_meta));
        choose(popup, R.id.popup_mark_text);
        assertEquals("1 Selected", count(activity));

        choose(popup(activity, 0), R.id.popup_send_text);
        assertNull(activity.findViewById(R.id.list_option_parent));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/alpha.mp3"));

        choose(popup(activity, 3), R.id.popup_ringtone_text);
        assertEquals("Unavailable for Videos", lastToast());
        choose(popup(activity, 2), R.id.popup_ringtone_text);
        confirm();
        assertEquals("content://media/external/audio/media/4",
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE).toString());

        choose(popup(activity, 0), R.id.popup_info_text);
        View info = ((InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Fx Fonts")).requireView();
        assertTrue(text(info, R.id.info_details).contains("Sample rate: 44.1KHz\nFormat: MP3\nChannel: Mono\n"));
        assertTrue(text(info, R.id.info_details).contains("Duration: 00:03"));
        assertEquals("Alpha Song", text(info, R.id.info_tag_title));
        assertEquals("Ann", text(info, R.id.info_tag_artist));
    }

    // Info, Edit, a new title and Save on the row at position; then the time of the rescan.
    private static void retitle(MediaListActivity activity, int position, String title) {
        // Info opens the same tagged fragment as the popup test; info_edit makes its title field
        // editable before Save.
        choose(popup(activity, position), R.id.popup_info_text);
        View info = ((InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Fx Fonts")).requireView();
        info.findViewById(R.id.info_edit).performClick();
        ((EditText) info.findViewById(R.id.info_tag_title)).setText(title);
        info.findViewById(R.id.info_save).performClick();
        Launcher.run(3000);
    }

    /**
     * MainScreen.start adds A Long Song, which sorts first and is playing. The list is built from
     * the intent the play-list button started, so it opens exactly as the player opens it.
     */
    @Test
    public void savedTagEditsReachTheListAfterTheRescan() throws Exception {
        MainActivity player = MainScreen.start(folder.getRoot()); // A Long Song (id 5) plays
        player.findViewById(R.id.play_list).performClick();
        MediaListActivity activity = Robolectric.buildActivity(MediaListActivity.class,
                shadowOf(player).getNextStartedActivityForResult().intent).setup().get();
        Launcher.run(500);
        // Retitling the current track reaches the row, PlaybackQueue.allMedia and the player's
        // song line, which reads "title - file name".
        retitle(activity, 0, "A Longer Song");
        assertEquals("A Longer Song", text(row(list(activity), 0), R.id.title));
        assertEquals("A Longer Song", PlaybackQueue.allMedia.get(0).title);
        assertEquals("A Longer Song - long.mp3", text(player.getWindow().getDecorView(), R.id.song_name));
        retitle(activity, 2, "Beta Live"); // not the current track
        assertEquals("Beta Live", text(row(list(activity), 2), R.id.title));
        assertEquals("Beta Live", PlaybackQueue.allMedia.get(2).title);
    }

    /**
     * A single row's delete confirms with "Selected: 1" and leaves the other 3 items.
     */
    @Test
    public void rowPopupDeletesOneFileAfterItsConfirmDialog() {
        MediaListActivity activity = open(1, false);
        choose(popup(activity, 0), R.id.popup_delete_text);
        assertEquals("         Selected: 1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        confirm();
        assertFalse(new File(library.get(0).path).exists());
        assertEquals("Media Files Deleted", lastToast());
        assertEquals(3, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void markModeFromTheIntentStartsSelecting_backReturnsToThePlayer() {
        MediaListActivity activity = open(1, true);
        assertEquals("0 Selected", count(activity));
        tap(row(list(activity), 1));
        assertEquals("1 Selected", count(activity));
        activity.onBackPressed();
        assertTrue(lastBroadcast("QueueToggle").getBooleanExtra("StartActivity", false));
        assertTrue(activity.isFinishing());
    }
}
