/*
 * Robolectric tests of MainActivity's navigation and background work. Each test starts the player
 * with MainScreen.start or launch on a temporary folder holding five tracks, with A Long Song (id
 * 5) first and playing. Tests open screens and check them with opened(), answer them with pick(),
 * choose options with menu() and answer dialogs with press(). The clock is moved with
 * Launcher.run, so posted playback, scans and snackbars take effect. assertRestartsOn,
 * assertStopped and assertScreenReceivers check what a restart or exit leaves behind: stopped
 * services, a ProcessPhoenix start and how many screen receivers remain registered.
 */
package com.VeltaVia.sonaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sonaplayer.device.Launcher.run;
import static sonaplayer.device.Launcher.snackbar;
import static sonaplayer.device.Launcher.text;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.VeltaVia.sonaplayer.AlbumListActivity.AlbumListActivity;
import com.VeltaVia.sonaplayer.ArtistListActivity.ArtistListActivity;
import com.VeltaVia.sonaplayer.FolderListActivity.FolderListActivity;
import com.VeltaVia.sonaplayer.MediaListActivity.MediaListActivity;
import com.VeltaVia.sonaplayer.PreferenceActivity.PreferenceActivity;
import com.VeltaVia.sonaplayer.QueueListActivity.QueueListActivity;
import com.VeltaVia.sonaplayer.RecentlyAddedActivity.RecentListActivity;
import com.VeltaVia.sonaplayer.videolist.VideoListActivity;
import com.google.android.material.navigation.NavigationView;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.techno.fx.video.media.player.ad.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import sonaplayer.device.DeviceMediaSession;
import sonaplayer.device.Launcher;

/** MainActivity's lists, drawer, options menu, broadcasts, background watchdog and ads. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {
    /**
     * The broadcast actions MainActivity listens for; assertScreenReceivers counts one
     * registration per action found.
     */
    private static final String[] ACTIONS = {"killActivity", "QueueToggle", "refreshLibrary", "saveTagResult"};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The test's own Application, whose shadow records started and stopped activities, services
     * and receivers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app writes, so tests can seed shuffle and read back QueueFlag,
     * oreoStyle and searchId.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.VeltaVia.sonaplayer", 0);

    // The screen started for result, with its request code.
    private static Intent opened(Activity activity, Class<?> screen, int requestCode) {
        // Pops the oldest screen started for a result, checks its class and request code, and
        // returns its intent so pick() can answer that exact start.
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    // The screen opened by intent returns a pick.
    private static void pick(Activity activity, Intent intent, String mediaId, boolean queue) {
        // queueStatus true also turns the queue on, as the "Queue Enabled" snackbar in the first
        // test shows. The 1 s run lets the player switch to the picked track before its name is
        // read.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("mediaId", mediaId).putExtra("queueStatus", queue));
        run(1000);
    }

    private static void menu(MainActivity activity, int id) {
        // Calls the handler directly with the toolbar's own menu item, as a tap on the overflow
        // entry would. The short run lets the option's dialog or snackbar appear.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id));
        run(300);
    }

    /**
     * Clicks a button on the latest AlertDialog and runs 500 ms, so the chosen action has taken
     * effect.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        run(500);
    }

    /**
     * The play-list button opens the media list at the playing track: scrollId "5" is A Long
     * Song's id. A long click opens the videos instead. Each pick plays its id, and a pick with
     * queueStatus switches to the queue, after which the same button opens the queue screen.
     */
    @Test
    public void playlistButtonOpensTheLists_thePickPlays() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        activity.findViewById(R.id.play_list).performClick();
        assertEquals("5", opened(activity, MediaListActivity.class, 1).getStringExtra("scrollId"));
        activity.findViewById(R.id.play_list).performLongClick();
        Intent videos = opened(activity, VideoListActivity.class, 1);
        pick(activity, videos, "1", false);
        assertEquals("Alpha Song - alpha.mp3", text(activity, R.id.song_name));
        pick(activity, videos, "4", true);
        assertEquals("Queue Enabled", snackbar(activity));
        assertEquals("Gamma Tune - gamma.mp3", text(activity, R.id.song_name));
        activity.findViewById(R.id.play_list).performClick();
        opened(activity, QueueListActivity.class, 1);
    }

    @Test
    public void drawerOpensItsScreens_thePickPlays_adsShowNothing() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        // The order below must match the drawer's menu, since item i is expected to open
        // screens[i].
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // nav_queue, nav_recent, nav_folders, nav_artists, nav_albums, nav_videos, all_songs
        Class<?>[] screens = {QueueListActivity.class, RecentListActivity.class, FolderListActivity.class, ArtistListActivity.class,
                AlbumListActivity.class, VideoListActivity.class, MediaListActivity.class};
        assertEquals(screens.length, drawer.size());
        // Drops the starts made while launching, so the loop sees only the drawer's.
        shadowOf(app).clearNextStartedActivities();
        Intent[] opened = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            assertTrue(activity.onNavigationItemSelected(drawer.getItem(i)));
            opened[i] = opened(activity, screens[i], 1);
        }
        // Each item asked for an interstitial, which never fills: nothing else is started.
        int started = 0;
        while (shadowOf(activity).getNextStartedActivity() != null) started++;
        assertEquals(screens.length, started);
        assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0).getVisibility());
        // Any list screen's pick plays through the same path; here the artist list picks id 2,
        // Beta.
        pick(activity, opened[3], "2", false);
        assertEquals("Beta - beta.mp3", text(activity, R.id.song_name));
    }

    /**
     * The queue screen's mark finishes it and starts the media list in selection mode. Rows 1 and
     * 3 are Alpha Song and Gamma Tune, which sit below A Long Song. After they are added, back
     * makes the player open the queue screen again, and that screen now lists those two.
     */
    @Test
    public void queueScreensMarkOpensTheMediaListToMarkSongs_backReopensTheQueue() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_queue));
        QueueListActivity queue = Robolectric.buildActivity(QueueListActivity.class, opened(activity, QueueListActivity.class, 1)).setup().get();
        queue.findViewById(R.id.queue_mark).performClick();
        assertTrue(queue.isFinishing());
        MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class, shadowOf(queue).getNextStartedActivity()).setup().get();
        run(500);
        assertEquals("0 Selected", text(list, R.id.mark_count));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        ListScreens.tap(ListScreens.row(rows, 1));
        ListScreens.tap(ListScreens.row(rows, 3));
        list.findViewById(R.id.add_queue_parent).performClick();
        list.onBackPressed();
        run(500);
        queue = Robolectric.buildActivity(QueueListActivity.class, opened(activity, QueueListActivity.class, 1)).setup().get();
        run(500);
        assertEquals("Queue ( 2 )", text(queue, R.id.picker_header));
        rows = queue.findViewById(R.id.picker_list);
        assertEquals("Alpha Song", ListScreens.text(ListScreens.row(rows, 0), R.id.title));
        assertEquals("Gamma Tune", ListScreens.text(ListScreens.row(rows, 1), R.id.title));
    }

    @Test
    public void drawerListsOpenWithoutMedia() throws Exception {
        // A folder that does not exist gives an empty library; the list screens must still open
        // from the drawer.
        MainActivity activity = MainScreen.launch(new File(folder.getRoot(), "missing"));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        activity.onNavigationItemSelected(drawer.findItem(R.id.nav_videos));
        opened(activity, VideoListActivity.class, 1);
        activity.onNavigationItemSelected(drawer.findItem(R.id.all_songs));
        opened(activity, MediaListActivity.class, 1);
    }

    @Test
    public void refreshReadsTheLibraryAgain() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        // Removing one entry means a size of 5 proves that the refresh read the folder again.
        PlaybackQueue.allMedia.remove(1);
        menu(activity, R.id.action_refresh_media);
        assertEquals("Refreshing...", snackbar(activity));
        run(1000);
        assertEquals("5 Tracks Scanned", snackbar(activity));
        assertEquals(5, PlaybackQueue.allMedia.size());
    }

    /**
     * Item 3 of the font list is saved and the restart is accepted. Calling app.onCreate stands in
     * for the restarted process, which must read font index 3 and stop using the default font.
     */
    @Test
    public void fontPickRestarts_theNextStartReadsIt() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        menu(activity, R.id.action_sona_font);
        ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        fonts.performItemClick(fonts.getAdapter().getView(3, null, fonts), 3, 3);
        run(500);
        assertEquals("Font DejaVuSansMono-Oblique Selected", snackbar(activity));
        assertRestartsOn(activity, DialogInterface.BUTTON_POSITIVE);
        app.onCreate(); // the new process
        assertFalse(ApplicationContextProvider.useDefaultFont);
        assertEquals(3, ApplicationContextProvider.getFontIndex());
    }

    // The dialog button stops playback and the service, and ProcessPhoenix (declared) starts again.
    private void assertRestartsOn(MainActivity activity, int button) {
        // Makes Robolectric check that each started activity is declared in the manifest, so
        // ProcessPhoenix can only be started if it is declared.
        shadowOf(app).checkActivities(true);
        press(button);
        assertTrue(activity.isFinishing());
        assertStopped(SonaHeartService.class);
        assertEquals(ProcessPhoenix.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Pops stopped services until it finds one of this class, skipping stops of other services,
     * and fails if the list runs out.
     */
    private void assertStopped(Class<?> service) {
        Intent stopped;
        do stopped = shadowOf(app).getNextStoppedService();
        while (stopped != null && !stopped.getComponent().getClassName().equals(service.getName()));
        assertNotNull(service.getName(), stopped);
    }

    @Test
    public void notificationStyleChanges() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        menu(activity, R.id.toggle_notyfication);
        assertEquals("Colorized Style Set", snackbar(activity));
        assertTrue(prefs.getBoolean("oreoStyle", false));
    }

    /**
     * Settings opens for request code 4, not 1. The returned flags clear FLAG_KEEP_SCREEN_ON at
     * once, and within 2 s the library is scanned again.
     */
    @Test
    public void settingsChangesAreApplied() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        menu(activity, R.id.action_settings);
        Intent settings = opened(activity, PreferenceActivity.class, 4);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("screenOnFlag", true)
                .putExtra("screenStatus", false).putExtra("audioReject", true));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        run(2000);
        assertEquals("5 Tracks Scanned", snackbar(activity));
    }

    /**
     * Cancel closes the dialog and leaves the service running. OK ends the process with status 0
     * after finishing the screen and stopping the service. On a fresh launch, the neutral button
     * restarts through ProcessPhoenix.
     */
    @Test
    public void terminateSuspendsKillsOrRestarts() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        menu(activity, R.id.action_terminate);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SonaHeartService.running);
        menu(activity, R.id.action_terminate);
        assertEquals(0, MainScreen.exitStatus(() -> press(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(activity.isFinishing());
        assertStopped(SonaHeartService.class);
        activity = MainScreen.launch(folder.getRoot());
        menu(activity, R.id.action_terminate);
        assertRestartsOn(activity, DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void broadcastsReachTheScreen_andEndWithIt() throws Exception {
        // With shuffle off, the SkipNext below moves from A Long Song to the next track in library
        // order, Alpha Song.
        prefs.edit().putBoolean("shuffle", false).commit();
        MainActivity activity = MainScreen.start(folder.getRoot());
        assertScreenReceivers(4);
        // A list screen saved Beta's tags: the library is read again, and the list finds Beta.
        app.sendBroadcast(new Intent("saveTagResult").putExtra("renameId", "2"));
        run(1000);
        assertEquals("5 Tracks Scanned", snackbar(activity));
        assertEquals("2", prefs.getString("searchId", null));
        PlaybackQueue.allMedia.remove(0);
        app.sendBroadcast(new Intent("refreshLibrary"));
        run(500);
        assertEquals(5, PlaybackQueue.allMedia.size());
        // A QueueToggle with every flag set opens the queue screen, sets QueueFlag and skips to
        // the next track.
        app.sendBroadcast(new Intent("QueueToggle").putExtra("StartActivity", true).putExtra("StartQueue", true)
                .putExtra("QueueSwitch", true).putExtra("SkipNext", true));
        run(500);
        opened(activity, QueueListActivity.class, 1);
        assertTrue(prefs.getBoolean("QueueFlag", false));
        assertEquals("Alpha Song - alpha.mp3", text(activity, R.id.song_name));
        // Destroying the screen unregisters all four receivers, and a new launch registers them
        // again.
        MainScreen.controller.pause().stop().destroy();
        assertScreenReceivers(0);
        activity = MainScreen.launch(folder.getRoot());
        assertScreenReceivers(4);
        assertEquals(0, MainScreen.exitStatus(() -> {
            // killActivity is sent to the app's own package, as a receiver that only takes the
            // app's own broadcasts requires.
            app.sendBroadcast(new Intent("killActivity").setPackage(app.getPackageName()));
            run(100);
        }));
        assertTrue(activity.isFinishing());
        assertStopped(SonaHeartService.class);
    }

    // count receivers of the four actions, each for the app's own broadcasts only.
    private void assertScreenReceivers(int count) {
        int found = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            for (String action : ACTIONS) {
                if (!receiver.intentFilter.hasAction(action)) continue;
                found++;
                assertEquals(action, Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        assertEquals(count, found);
    }

    /**
     * The track is playing after start, so the first headset press pauses and the second resumes.
     * Pausing and resuming the screen while music plays starts no service.
     */
    @Test
    public void backgroundStartsTheWatchdogWhenNothingPlays_headsetButtonTogglesPlay() throws Exception {
        MainActivity activity = MainScreen.start(folder.getRoot());
        // Music: the screen leaves the headset button to the system, which hands it to the session.
        for (int state : new int[]{PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_PLAYING}) {
            DeviceMediaSession.mediaKey(activity, KeyEvent.KEYCODE_HEADSETHOOK);
            run(500);   // the session waits out a double press
            assertEquals(state, MainScreen.controller(activity).getPlaybackState().getState());
        }
        assertEquals("btn_pause", Launcher.image(activity, R.id.PlayPause));
        shadowOf(app).clearStartedServices();
        MainScreen.controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedService());
        View playPause = activity.findViewById(R.id.PlayPause);
        // A down and up on PlayPause pauses playback, after which SonaHeartService no longer
        // reports itself running.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            playPause.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        run(500);
        assertFalse(SonaHeartService.running);
        // With nothing playing, sending the screen to the background starts HeadsetTriggerService,
        // and coming back stops it.
        MainScreen.controller.pause();
        assertEquals(HeadsetTriggerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        MainScreen.controller.resume();
        assertStopped(HeadsetTriggerService.class);
    }
}
