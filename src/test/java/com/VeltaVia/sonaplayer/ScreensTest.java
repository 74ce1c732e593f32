/*
 * Robolectric tests that open each secondary screen on a prepared intent, tap rows or press back,
 * then check the result code and extras the screen finishes with. Before each test, setUp installs
 * a fresh media folder through ListScreens.device. Tests that rename or retouch files reinstall it
 * with MediaDevice.install before ListScreens.startPlayer, so the library sees the change. open
 * runs the full activity setup and drains the main looper. header, list and result read the picker
 * header, the RecyclerView and the finished screen's result.
 */
package com.VeltaVia.sonaplayer;

import static com.VeltaVia.sonaplayer.ListScreens.row;
import static com.VeltaVia.sonaplayer.ListScreens.tap;
import static com.VeltaVia.sonaplayer.ListScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.VeltaVia.sonaplayer.AlbumListActivity.AlbumListActivity;
import com.VeltaVia.sonaplayer.FolderListActivity.FolderListActivity;
import com.VeltaVia.sonaplayer.PreferenceActivity.PreferenceActivity;
import com.VeltaVia.sonaplayer.QueueListActivity.QueueListActivity;
import com.VeltaVia.sonaplayer.RecentlyAddedActivity.RecentListActivity;
import com.VeltaVia.sonaplayer.videolist.VideoListActivity;
import com.techno.fx.video.media.player.ad.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import sonaplayer.device.MediaDevice;

/** The screens MainActivity opens besides the media and artist lists, on the intents it sends. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * A new root for every test, so renamed or retouched files never carry over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set in setUp and used by the tests that move files or change their dates.
     */
    private File dir;

    // Library (PlaybackQueue.allMedia): Alpha Song 1, Beta 2, Gamma Tune 4 (songs, by title), clip 3 (video).
    @Before
    public void setUp() throws Exception {
        dir = folder.getRoot();
        ListScreens.device(dir);
    }

    /**
     * setClass changes the caller's intent to target the screen. idleMainLooper then runs work
     * posted during setup, such as filling the list, before any row is read.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String header(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.picker_header);
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.picker_list);
    }

    /**
     * The checks that the screen is finishing and that the code matches come first, so a screen
     * that never finishes fails here rather than at the extras.
     */
    private static Intent result(Activity activity, int code) {
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void queueListsTheQueue_tapPlaysInQueueMode() {
        // The player is started before the queue is filled, so the queue screen finds the entries
        // added here.
        ListScreens.startPlayer();
        // By the library order above, the queue becomes Gamma Tune (id 4) then Alpha Song (id 1),
        // so tapping row 1 must return "1" and flag queue mode.
        PlaybackQueue.queue.add(PlaybackQueue.allMedia.get(2));
        PlaybackQueue.queue.add(PlaybackQueue.allMedia.get(0));
        QueueListActivity activity = open(QueueListActivity.class, new Intent());
        assertEquals("Queue ( 2 )", header(activity));
        tap(row(list(activity), 1).findViewById(R.id.title));
        Intent data = result(activity, Activity.RESULT_OK);
        assertEquals("1", data.getStringExtra("mediaId"));
        assertTrue(data.getBooleanExtra("queueStatus", false));
    }

    @Test
    public void videoListShowsOnlyVideos_tapReturnsTheId() {
        ListScreens.startPlayer();
        // Only clip is a video, so the list has one row and tapping it returns id "3".
        VideoListActivity activity = open(VideoListActivity.class, new Intent().putExtra("FOCUS", false).putExtra("scrollId", "3"));
        assertEquals("Videos ( 1 )", header(activity));
        tap(row(list(activity), 0).findViewById(R.id.title));
        assertEquals("3", result(activity, Activity.RESULT_OK).getStringExtra("mediaId"));
    }

    @Test
    public void albumListGroupsSongsByAlbum_tapOnASongReturnsItsId() {
        ListScreens.startPlayer();
        AlbumListActivity activity = open(AlbumListActivity.class, new Intent());
        assertEquals("Albums ( 2 )", header(activity));
        // Row 0 is the album holding two songs. Tapping it expands it, so its songs follow as rows
        // 1 and 2, and row 2 is Gamma Tune with id 4.
        assertEquals("2 Songs", text(row(list(activity), 0), R.id.song_count));
        tap(row(list(activity), 0));
        assertEquals("Gamma Tune", text(row(list(activity), 2), R.id.title));
        tap(row(list(activity), 2));
        assertEquals("4", result(activity, Activity.RESULT_OK).getStringExtra("mediaId"));
    }

    @Test
    public void folderListGroupsAllMediaByFolder() throws Exception {
        File sub = new File(dir, "sub");
        // Moving beta.mp3 into a subfolder gives two folders. The reinstall that follows makes the
        // library see the new path.
        assertTrue(sub.mkdir() && new File(dir, "beta.mp3").renameTo(new File(sub, "beta.mp3")));
        MediaDevice.install(RuntimeEnvironment.getApplication(), dir);
        ListScreens.startPlayer();
        FolderListActivity activity = open(FolderListActivity.class, new Intent());
        assertEquals("Folders ( 2 )", header(activity));
        assertEquals(dir.getPath(), text(row(list(activity), 0), R.id.artist_name));
        // The root still holds alpha, gamma and clip, so its count of 3 includes the video.
        assertEquals("3 Songs", text(row(list(activity), 0), R.id.song_count)); // the video too
        // Tapping the subfolder expands it. Beta, at its new path, is expected to come back with
        // id 4.
        tap(row(list(activity), 1));
        assertEquals("Beta", text(row(list(activity), 2), R.id.title));
        tap(row(list(activity), 2));
        assertEquals("4", result(activity, Activity.RESULT_OK).getStringExtra("mediaId"));
    }

    @Test
    public void recentListIsNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        String[] files = {"beta.mp3", "clip.mp4", "alpha.mp3", "gamma.mp3"};
        // The file at position i is made i minutes older: beta is newest, then clip, alpha and
        // gamma. Each setLastModified must succeed, or the order would not be set.
        for (int i = 0; i < files.length; i++)
            assertTrue(new File(dir, files[i]).setLastModified(now - i * 60_000L));
        MediaDevice.install(RuntimeEnvironment.getApplication(), dir);
        ListScreens.startPlayer();
        RecentListActivity activity = open(RecentListActivity.class, new Intent());
        assertEquals("Recently Added ( 4 )", header(activity));
        assertEquals("clip", text(row(list(activity), 1), R.id.title));
        assertEquals("Gamma Tune", text(row(list(activity), 3), R.id.title));
        // The newest row is beta, so tapping row 0 returns its id "2".
        tap(row(list(activity), 0).findViewById(R.id.title));
        assertEquals("2", result(activity, Activity.RESULT_OK).getStringExtra("mediaId"));
    }

    @Test
    public void settingsReturnWhatChangedWithItsValueAndStoreIt() {
        // Same preferences file the settings screen writes, so stored values can be checked after
        // it closes.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
        PreferenceActivity activity = open(PreferenceActivity.class, new Intent());
        // With nothing stored, the crossfade field shows 5000.
        assertEquals("5000", ((EditText) activity.findViewById(R.id.crossfade_time)).getText().toString());
        // Only the cross-fade switch and the fade time are changed. The result must flag just
        // those two, together with their new values.
        activity.findViewById(R.id.cross_fade).performClick();
        ((EditText) activity.findViewById(R.id.fade_time)).setText("800");
        activity.onBackPressed();
        Intent data = result(activity, Activity.RESULT_OK);
        assertTrue(data.getBooleanExtra("crossFlag", false) && data.getBooleanExtra("mCrossFade", false));
        assertTrue(data.getBooleanExtra("fadeTimeFlag", false));
        // The fading and crossfade-time flags stay false because neither setting was touched.
        assertFalse(data.getBooleanExtra("fadingFlag", false) || data.getBooleanExtra("crossTimeFlag", false));
        assertTrue(data.getBooleanExtra("FadeInFadeOut", false));
        assertTrue(prefs.getBoolean("mCrossFade", false));
        // The default of 500 differs from 800, so reading 800 proves the value was written.
        assertEquals(800, prefs.getInt("FadeTime", 500));
    }

    @Test
    public void fullscreenVideoPlaysFromThePositionWithItsABRepeat_backReturnsThem() {
        // A stored brightness of 120 must come back in the result as "bright".
        RuntimeEnvironment.getApplication().getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE).edit().putInt("brightness", 120).commit();
        // Playback starts at 4000 ms, with A-B repeat from 2000 to 9000.
        Intent intent = new Intent().putExtra("VideoUri", new File(dir, "clip.mp4").getPath()).putExtra("Title", "clip")
                .putExtra("seekPos", 4000).putExtra("repeatABflag", true).putExtra("repeatStartTime", 2000).putExtra("repeatEndTime", 9000);
        FullscreenVideoActivity activity = open(FullscreenVideoActivity.class, intent);
        VideoView video = activity.findViewById(R.id.fullscreen_video);
        assertEquals(4000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        // Seeking to B and letting 200 ms pass must send playback back to A, at 2000.
        video.seekTo(9000);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(2000, video.getCurrentPosition());
        // After a seek to 5000, pressing back must return that position and the unchanged A-B
        // settings.
        video.seekTo(5000);
        activity.onBackPressed();
        Intent data = result(activity, Activity.RESULT_OK);
        assertEquals(5000, data.getIntExtra("seekPos", 0));
        assertEquals(120, data.getIntExtra("bright", 0));
        assertTrue(data.getBooleanExtra("repeatABflag", false));
        assertEquals(2000, data.getIntExtra("repeatStartTime", 0));
        assertEquals(9000, data.getIntExtra("repeatEndTime", 0));
    }

    @Test
    public void slideshowStartsAtArtIndex_swipeShowsTheNext_backReturnsIt() throws Exception {
        // albumArtPaths is static and shared across tests, so it is cleared before the three
        // pictures are added.
        MainActivity.albumArtPaths.clear();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            try (FileOutputStream out = new FileOutputStream(folder.newFile(name))) {
                // A small 4x4 PNG is enough for the pager to load each picture.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MainActivity.albumArtPaths.add(new File(folder.getRoot(), name).getPath());
        }
        // artIndex 1 makes the slideshow open on b.png, the middle picture.
        SlideshowActivity activity = open(SlideshowActivity.class, new Intent().putExtra("artIndex", 1));
        ViewPager pager = activity.findViewById(R.id.slideshow_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.beginFakeDrag();
        // Dragging left by 70% of the width passes the page threshold. The one-second idle lets
        // the pager settle on page 2, which back then returns.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertEquals(2, result(activity, Activity.RESULT_OK).getIntExtra("artIndex", 0));
    }
}
