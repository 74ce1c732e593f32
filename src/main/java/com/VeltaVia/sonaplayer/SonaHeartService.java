/*
 * Runs playback inside a MediaBrowserServiceCompat. Session callbacks, notification button intents
 * and custom commands all lead into play, pause, stop, skip, previous and setTrack. The list
 * played is the user's queue or the library (list()), indexed by the shared
 * PlaybackQueue.position; nextIndex, a precomputed shuffle pick and a history stack choose tracks.
 * All players share one audio session, so effects built once stay attached, and a 50 ms handler
 * tick drives fades and the automatic crossfade. Settings are read from and written to the
 * preferences file the settings screen uses.
 */
package com.VeltaVia.sonaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.PlaybackParams;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.Formatter;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.techno.fx.video.media.player.ad.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The playback service. It reads the device's audio and video from MediaStore into
 * PlaybackQueue.allMedia, plays the library or the user's queue with a MediaPlayer behind a
 * MediaSessionCompat, and answers the player screen's custom commands (sendCommand) with the
 * result codes its ServiceResultReceiver reads.
 */
public class SonaHeartService extends MediaBrowserServiceCompat {
    /** Tracks in the list being played (library or queue). */
    public static int playlistSize = 0;
    /** Set while the service exists. */
    public static boolean isServiceRunning = false;
    /** Set while music plays. */
    public static boolean running = false;
    /** Set by the player screen when it is destroyed: the service ends once playback pauses or stops. */
    public static boolean stopRequested = false;
    /** Number of playback notifications shown (0 or 1). */
    public static int activeCount = 0;

    /**
     * The same file PreferenceActivity writes; its keys and defaults match the ones read here.
     */
    private static final String PREFS = "com.VeltaVia.sonaplayer";
    private static final String CHANNEL_ID = "SonaPlayer";
    /**
     * One id for the single playback notification, so each showNotification replaces it and stop
     * or onDestroy can cancel it.
     */
    private static final int NOTIFICATION_ID = 7;
    /**
     * fadeMode values: FADE_IN and FADE_CROSS ramp gain up, FADE_OUT ramps it down and pauses at
     * the end, and FADE_CROSS also ramps fadingPlayer down.
     */
    private static final int FADE_NONE = 0, FADE_IN = 1, FADE_OUT = 2, FADE_CROSS = 3;

    /**
     * Main-looper handler: the fade tick, the sleep timer and the media scan callback all run on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private MediaSessionCompat session;
    private SharedPreferences prefs;
    private AudioManager audioManager;
    private MediaPlayer player;
    /** The previous track while it fades out under a crossfade. */
    private MediaPlayer fadingPlayer;
    private MediaItem current;
    /**
     * The bitmap last chosen by publishMetadata, reused as the notification's large icon.
     */
    private Bitmap art;
    /**
     * The last state given to setState; showNotification reads it to choose Play or Pause and
     * whether to stay in the foreground.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    /**
     * Audio session id of the first player created; 0 means no player yet, and the effects are
     * built when it is first set.
     */
    private int audioSession = 0;

    /**
     * queueMode prefers the user's queue over the library.
     */
    private boolean queueMode, shuffle;
    /**
     * Repeat mode: 0 stops at the end of the list after a natural finish, 1 replays the track, any
     * other value wraps around (the default is 2).
     */
    private int repeat;
    /**
     * Index picked in advance for the next track under shuffle; with two or more tracks it never
     * equals the current position.
     */
    private int shuffleNext = 0;
    /** Tracks played before, for previous under shuffle. */
    private final ArrayList<Integer> history = new ArrayList<>();

    /**
     * In-memory copies of the settings switches; commands below update them when the settings
     * screen reports a change.
     */
    private boolean crossFade, fading, autoResume, wakeLock, alterEqMode, powerSaver, oreoStyle, customAlbum;
    private int crossfadeTime, manualFadeTime, fadeTime;
    /**
     * left and right scale each channel's volume (balance); tempo is the playback speed, applied
     * from API 23.
     */
    private float left, right, tempo;

    private int fadeMode = FADE_NONE;
    /**
     * fadeStart (uptime ms) and fadeLength define the running ramp; gain is the fade factor
     * applyVolume multiplies into left and right.
     */
    private long fadeStart;
    private int fadeLength;
    private float gain = 1f;

    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private LoudnessEnhancer loudness;
    private PresetReverb reverb;

    /**
     * Uptime at which the sleep timer fires, 0 when none is set; SleepSync derives the time left
     * from it.
     */
    private long sleepEnd = 0;
    /**
     * started: startForegroundService was called; noisyRegistered: the noisy receiver is
     * registered; resumeOnFocus: playback was paused by a transient focus loss.
     */
    private boolean started, noisyRegistered, resumeOnFocus;

    private final Runnable sleepRunnable = () -> {
        // sleepEnd is cleared first, so SleepSync reports 0 once the timer has fired.
        sleepEnd = 0;
        stop();
    };
    /**
     * One Runnable instance, so removeCallbacks in schedule can cancel a pending tick before
     * posting it again.
     */
    private final Runnable tick = this::step;

    /**
     * Headphones unplugged (ACTION_AUDIO_BECOMING_NOISY) pause playback; the receiver is
     * registered only from play until pause or stop.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pause();
        }
    };

    private final AudioManager.OnAudioFocusChangeListener focusListener = change -> {
        // On regain, playback restarts only if a transient loss paused it and auto resume is on;
        // the flag is cleared either way.
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            if (resumeOnFocus && autoResume) play();
            resumeOnFocus = false;
        } else if (running) {
            // A transient loss (a call, a notification sound) is resumed on regain; a full loss is not.
            resumeOnFocus = change != AudioManager.AUDIOFOCUS_LOSS;
            pause();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceRunning = true;
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Defaults: shuffle on, repeat 2 (wrap around), queue mode off.
        shuffle = prefs.getBoolean("shuffle", true);
        repeat = prefs.getInt("repeat", 2);
        queueMode = prefs.getBoolean("QueueFlag", false);
        crossFade = prefs.getBoolean("mCrossFade", false);
        fading = prefs.getBoolean("FadeInFadeOut", true);
        autoResume = prefs.getBoolean("autoResume", true);
        wakeLock = prefs.getBoolean("playerWakeLock", false);
        alterEqMode = prefs.getBoolean("alterEqMode", false);
        powerSaver = prefs.getBoolean("powerFlag", true);
        oreoStyle = prefs.getBoolean("oreoStyle", false);
        readTimes();
        left = prefs.getFloat("left", 1f);
        right = prefs.getFloat("right", 1f);
        tempo = prefs.getFloat("tempo", 1f);
        customAlbum = prefs.getBoolean("customAlbum", false);
        // The custom pictures are listed now, so the first publishMetadata can already pick one.
        if (customAlbum) scanAlbums();

        session = new MediaSessionCompat(this, "SonaHeartService");
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPrepare() {
                prepareCurrent();
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onStop() {
                stop();
            }

            @Override
            public void onSeekTo(long pos) {
                // Ignored until a player exists; a negative position is clamped to 0 and the
                // session reports the new position at once.
                if (player != null) {
                    pos = Math.max(0, pos);
                    player.seekTo((int) pos);
                    setState(state, pos);
                }
            }

            @Override
            public void onSkipToNext() {
                // Manual skips use nextIndex(false), so outside shuffle the end of the list wraps
                // to the first track even with repeat off.
                skip(nextIndex(false));
            }

            @Override
            public void onSkipToPrevious() {
                previous();
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // An id in the library but not in the list being played switches to the library
                // list first, so skip can find it; an id in neither gives -1 and skip does
                // nothing.
                if (indexOf(list(), mediaId) < 0 && indexOf(PlaybackQueue.allMedia, mediaId) >= 0) {
                    queueMode = false;
                    listChanged(null);
                }
                skip(indexOf(list(), mediaId));
            }

            @Override
            public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                // Null extras become an empty Bundle, so command can read its defaults without
                // null checks.
                command(command, extras == null ? new Bundle() : extras, cb);
            }
        });
        // The session's activity is MainActivity, with an immutable PendingIntent from API 23.
        session.setSessionActivity(PendingIntent.getActivity(this, 0, playerIntent(), immutable()));
        session.setActive(true);
        // Publishing the token lets MediaBrowserCompat clients connect to this session.
        setSessionToken(session.getSessionToken());
        // Queue edits in queue mode recompute the list size and position, keeping the current
        // track at wherever it now sits.
        PlaybackQueue.setQueueObserver(() -> {
            if (queueMode) listChanged(current == null ? null : current.id);
        });
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every caller gets the same root; onLoadChildren does not look at its id.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The library is loaded on the first browse; later calls list PlaybackQueue.allMedia as it
        // stands.
        if (!PlaybackQueue.libraryLoaded) loadLibrary();
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        for (MediaItem item : PlaybackQueue.allMedia) {
            children.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(item.id).setTitle(item.title).setSubtitle(item.artist).build(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(children);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification's buttons.
        String action = intent == null ? null : intent.getAction();
        // Each action string matches one built by action() for the notification; a missing or
        // unknown action does nothing.
        if ("play".equals(action)) play();
        else if ("pause".equals(action)) pause();
        else if ("next".equals(action)) skip(nextIndex(false));
        else if ("previous".equals(action)) previous();
        else if ("close".equals(action)) {
            stop();
            // Without power saver, close only stops playback and leaves the player screen open.
            if (powerSaver) {
                // Power saver: closing the notification also closes the player screen.
                sendBroadcast(new Intent("killActivity").setPackage(getPackageName()));
                stopSelf();
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service on
        // its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The position is saved while the player still exists, so auto resume can restore it next
        // time.
        if (current != null) savePosition();
        handler.removeCallbacksAndMessages(null);
        releaseFading();
        release(player);
        player = null;
        releaseEffects();
        unregisterNoisy();
        abandonFocus();
        session.release();
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // Detaches the queue observer, so queue edits no longer reach this destroyed instance.
        PlaybackQueue.setQueueObserver(null);
        isServiceRunning = false;
        running = false;
        activeCount = 0;
        super.onDestroy();
    }

    // ---- Library ----

    /** Reads the library from MediaStore; the current track stays current. */
    private void loadLibrary() {
        List<MediaItem> media = new ArrayList<>();
        // Audio first, then video, each sorted by title, so allMedia holds the audio block before
        // the video block.
        readMedia(media, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false);
        readMedia(media, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        // allMedia is refilled in place rather than replaced, so anything holding
        // PlaybackQueue.allMedia sees the new content.
        PlaybackQueue.allMedia.clear();
        PlaybackQueue.allMedia.addAll(media);
        // Queue entries are replaced by the fresh items; those no longer in the library drop out.
        List<MediaItem> queue = new ArrayList<>();
        for (MediaItem item : PlaybackQueue.queue) {
            int index = indexOf(media, item.id);
            if (index >= 0) queue.add(media.get(index));
        }
        PlaybackQueue.queue.clear();
        PlaybackQueue.queue.addAll(queue);
        // current is swapped for the fresh object with the same id, so changed tags reach it; if
        // the track is gone, the old object stays current and listChanged sets the position to -1.
        int index = current == null ? -1 : indexOf(media, current.id);
        if (index >= 0) current = media.get(index);
        listChanged(current == null ? null : current.id);
        PlaybackQueue.onLibraryLoaded();
    }

    @SuppressWarnings("deprecation")
    private void readMedia(List<MediaItem> out, Uri uri, boolean video) {
        // Column order matters: indices 0 to 8 are read by position below. For video the last
        // column is _ID again and is not read; null is passed as the album id.
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE,
                MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED,
                video ? MediaStore.MediaColumns._ID : MediaStore.Audio.AudioColumns.ALBUM_ID};
        // Audio rows are limited to those MediaStore flags as music.
        String selection = video ? null : MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";
        try (Cursor cursor = getContentResolver().query(uri, projection, selection, null,
                MediaStore.MediaColumns.TITLE + " ASC")) {
            // A null cursor ends the loop at once, adding nothing.
            while (cursor != null && cursor.moveToNext()) {
                MediaItem item = new MediaItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getLong(5),
                        Formatter.formatFileSize(this, cursor.getLong(6)), video ? null : cursor.getString(8));
                // The file size is formatted for display once, when the library is read.
                item.video = video;
                item.dateAdded = cursor.getLong(7);
                out.add(item);
            }
        } catch (RuntimeException e) {
            // No storage permission yet, or no media provider: the library stays empty.
            Log.e("SonaHeartService", "readMedia: " + e);
        }
    }

    /** The list being played: the user's queue in queue mode, else the library. */
    private List<MediaItem> list() {
        // An empty queue falls back to the library even in queue mode.
        return queueMode && !PlaybackQueue.queue.isEmpty() ? PlaybackQueue.queue : PlaybackQueue.allMedia;
    }

    private static int indexOf(List<MediaItem> list, String id) {
        // A null id matches nothing and gives -1.
        for (int i = 0; id != null && i < list.size(); i++) {
            if (id.equals(list.get(i).id)) return i;
        }
        return -1;
    }

    /** The list or its content changed: the current track keeps its place, or none is current in it. */
    private void listChanged(String keepId) {
        List<MediaItem> list = list();
        playlistSize = list.size();
        // With a kept id, the position is its index in the list, or -1 if absent. Without one, the
        // position is clamped to the last index, giving -1 for an empty list. Example: position 9
        // in a 4-item list becomes 3.
        PlaybackQueue.position = keepId == null ? Math.min(PlaybackQueue.position, list.size() - 1) : indexOf(list, keepId);
        // History indices belong to the old list, so they are dropped, and the shuffle pick is
        // redrawn for the new size.
        history.clear();
        pickShuffleNext();
    }

    /**
     * Counts come from a pass over allMedia; audioCount is everything not flagged as video. They
     * are strings, as the metadata fields built from them are.
     */
    private Bundle counts() {
        int videos = 0;
        for (MediaItem item : PlaybackQueue.allMedia) {
            if (item.video) videos++;
        }
        Bundle counts = new Bundle();
        counts.putString("trackCount", String.valueOf(PlaybackQueue.allMedia.size()));
        counts.putString("audioCount", String.valueOf(PlaybackQueue.allMedia.size() - videos));
        counts.putString("videoCount", String.valueOf(videos));
        counts.putString("ListMeta", listMeta());
        return counts;
    }

    private String listMeta() {
        // One-based for display: position 0 of 12 gives "1/12"; with no current track (position
        // -1) it gives "0/12".
        return (PlaybackQueue.position + 1) + "/" + list().size();
    }

    /** Fills MainActivity.albumArtPaths with the pictures of the custom album-art folder. */
    private void scanAlbums() {
        // The list is cleared first, so a missing, unset or unreadable folder leaves no pictures.
        MainActivity.albumArtPaths.clear();
        String folder = prefs.getString("customAlbumPath", null);
        // listFiles gives null for a path that is not a readable directory, which ends the scan.
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files == null) return;
        // Sorting keeps the picture indices stable between scans of an unchanged folder.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            // The lower-cased name matches .jpg, .jpeg, .png, .webp, .bmp and .gif; subfolders are
            // skipped.
            if (file.isFile() && name.matches(".*\\.(jpe?g|png|webp|bmp|gif)")) MainActivity.albumArtPaths.add(file.getPath());
        }
    }

    // ---- Playback ----

    /** The next track: the chosen shuffle pick, else the following one; at the end, the first one
     * unless a track ended by itself with repeat off (-1). */
    private int nextIndex(boolean ended) {
        List<MediaItem> list = list();
        if (list.isEmpty()) return -1;
        // Under shuffle the precomputed pick is returned even at the end of the list, whatever the
        // repeat mode.
        if (shuffle) return shuffleNext;
        int next = PlaybackQueue.position + 1;
        if (next < list.size()) return next;
        // Example: 5 tracks at position 4: a natural end with repeat 0 gives -1 (stop); any other
        // case gives 0.
        return ended && repeat == 0 ? -1 : 0;
    }

    private void pickShuffleNext() {
        int size = list().size();
        // Draws from size-1 slots and shifts values at or above the current position up by one,
        // skipping the current track. Example: size 5, position 2: draws 0 to 3 map to 0, 1, 3, 4.
        // A list of 0 or 1 tracks gives 0.
        shuffleNext = size < 2 ? 0 : random.nextInt(size - 1);
        if (shuffleNext >= PlaybackQueue.position && PlaybackQueue.position >= 0) shuffleNext++;
    }

    /** Plays track index of the list, after the current one (which previous returns to under shuffle). */
    private void skip(int index) {
        // Out-of-range indices, including -1 from nextIndex, are ignored and nothing is
        // remembered.
        if (index < 0 || index >= list().size()) return;
        remember();
        // Manual changes crossfade over manualFadeTime only when crossfade is on; otherwise the
        // switch is immediate.
        setTrack(index, true, crossFade ? manualFadeTime : 0);
    }

    /** Notes the current track for previous under shuffle (the last 100). */
    private void remember() {
        // A position of -1 (no current track) is not recorded.
        if (PlaybackQueue.position >= 0) history.add(PlaybackQueue.position);
        if (history.size() > 100) history.remove(0);
    }

    /** Back to the previous track: under shuffle the one played before, else the one above. */
    private void previous() {
        List<MediaItem> list = list();
        if (list.isEmpty()) return;
        // At the first track, or with no current track (-1), previous wraps to the last one.
        int previous = PlaybackQueue.position <= 0 ? list.size() - 1 : PlaybackQueue.position - 1;
        // Under shuffle the last history entry is popped, so repeated presses walk back through
        // the played tracks until the history runs out, then fall back to the track above.
        if (shuffle && !history.isEmpty()) previous = history.remove(history.size() - 1);
        setTrack(previous, true, crossFade ? manualFadeTime : 0);
    }

    /** Makes track index current and starts it when start is set. With crossMs > 0 a playing track
     * fades out over that time while the new one fades in. */
    private void setTrack(int index, boolean start, int crossMs) {
        List<MediaItem> list = list();
        if (index < 0 || index >= list.size()) return;
        PlaybackQueue.position = index;
        current = list.get(index);
        // The new player is built before the old one is let go, so a crossfade can keep the old
        // one sounding.
        MediaPlayer old = player;
        player = createPlayer(current);
        // Any earlier fading player is released first, so no more than two players exist at once.
        releaseFading();
        // The old player is kept for fading only if it is playing and a crossfade length was
        // given; otherwise it is released at once.
        if (crossMs > 0 && old != null && old.isPlaying()) fadingPlayer = old;
        else release(old);
        // Fade state is reset, so the new track starts at full gain unless play or startFade below
        // sets a ramp.
        fadeMode = FADE_NONE;
        gain = 1f;
        publishMetadata();
        pickShuffleNext();
        if (start) play();
        else setState(PlaybackStateCompat.STATE_PAUSED, 0);
        // Started after play so the crossfade replaces play's own fade-in: the new track ramps up
        // while the old one ramps down over crossMs.
        if (fadingPlayer != null) startFade(FADE_CROSS, crossMs);
    }

    private MediaPlayer createPlayer(MediaItem item) {
        MediaPlayer mp = new MediaPlayer();
        if (audioSession == 0) {
            // The first player's session id is kept and the effects are attached to it once.
            audioSession = mp.getAudioSessionId();
            createEffects();
        } else {
            // Every track plays on one audio session, so the effects stay on through track changes.
            mp.setAudioSessionId(audioSession);
        }
        // The partial wake lock is held by the player only when the setting is on.
        if (wakeLock) mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mp.setOnCompletionListener(this::onCompletion);
        try {
            mp.setDataSource(item.path);
            // prepare is synchronous, so the calling main thread waits until the file is ready.
            mp.prepare();
        } catch (Exception e) {
            // A file that fails to open is only logged; the unprepared player is still returned.
            Log.e("SonaHeartService", "createPlayer: " + item.path + ": " + e);
        }
        return mp;
    }

    private void onCompletion(MediaPlayer mp) {
        // The fading player finishing on its own is simply released.
        if (mp == fadingPlayer) releaseFading();
        // Completions from any player other than the current one go no further.
        if (mp != player) return;
        // Repeat one replays the same index; otherwise ended set to true lets repeat 0 stop at the
        // end of the list.
        int next = repeat == 1 ? PlaybackQueue.position : nextIndex(true);
        // With nothing next, playback stops in place: the player is kept, the state becomes
        // STOPPED and the notification is updated.
        if (next < 0) {
            running = false;
            setState(PlaybackStateCompat.STATE_STOPPED, 0);
            showNotification();
        } else {
            // Replaying the same track is not added to the history.
            if (next != PlaybackQueue.position) remember();
            // No crossfade here; with crossfade on, step normally switches tracks before the end
            // is reached.
            setTrack(next, true, 0);
        }
    }

    /** Loads the track to start with, or tells a newly connected screen the present one. */
    private void prepareCurrent() {
        // A screen connecting while a track is loaded gets its metadata and state again instead of
        // a reload.
        if (current != null) {
            publishMetadata();
            setState(state, position());
            return;
        }
        if (!PlaybackQueue.libraryLoaded) loadLibrary();
        List<MediaItem> list = list();
        if (list.isEmpty()) return;
        // Clamps the stored position into the list: -1 becomes 0, an index past the end becomes
        // the last.
        int index = Math.max(0, Math.min(PlaybackQueue.position, list.size() - 1));
        long seek = 0;
        // With auto resume on, the id and position savePosition stored bring back the last track
        // where it stopped.
        int resumed = autoResume ? indexOf(list, prefs.getString("searchId", null)) : -1;
        if (resumed >= 0) {
            index = resumed;
            seek = prefs.getLong("currentPosition", 0);
        }
        setTrack(index, false, 0);
        // The saved position is applied after setTrack reported paused at 0, and the state is
        // reported again with it.
        if (seek > 0 && player != null) {
            player.seekTo((int) seek);
            setState(PlaybackStateCompat.STATE_PAUSED, seek);
        }
    }

    private void play() {
        // With nothing loaded, prepareCurrent loads the first or resumed track; after stop
        // released the player, the current track gets a new one.
        if (player == null && current == null) prepareCurrent();
        else if (player == null) player = createPlayer(current);
        // Does nothing with no player, while already playing, or when audio focus is refused.
        // During a fade-out running is already false while the player still sounds, so play takes
        // over and fades back in.
        if (player == null || (running && player.isPlaying()) || !requestFocus()) return;
        try {
            player.start();
        } catch (IllegalStateException e) {
            Log.e("SonaHeartService", "play: " + e);
            return;
        }
        if (!started) {
            // Started as well as bound, so playback goes on when the screen unbinds.
            ContextCompat.startForegroundService(this, new Intent(this, SonaHeartService.class));
            started = true;
        }
        applyTempo();
        // With fading on, each start ramps up from silence over fadeTime; otherwise the volume
        // goes straight to the balance at full gain.
        if (fading) startFade(FADE_IN, fadeTime);
        else {
            fadeMode = FADE_NONE;
            gain = 1f;
            applyVolume();
        }
        // The flag keeps the receiver from being registered twice.
        if (!noisyRegistered) {
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            noisyRegistered = true;
        }
        running = true;
        setState(PlaybackStateCompat.STATE_PLAYING, position());
        showNotification();
        // Starts the tick when crossfade is on or a fade was just started.
        schedule();
    }

    private void pause() {
        // Only acts while running, so a second pause during a fade-out does nothing.
        if (player == null || !running) return;
        running = false;
        // A running crossfade is cut: the old track stops at once.
        releaseFading();
        // With fading the player keeps sounding while the gain ramps to zero and step pauses it at
        // the end; otherwise it pauses now.
        if (fading && fadeTime > 0) startFade(FADE_OUT, fadeTime);
        else player.pause();
        // Saved on every pause, for auto resume.
        savePosition();
        unregisterNoisy();
        setState(PlaybackStateCompat.STATE_PAUSED, position());
        showNotification();
        // Once the player screen is gone, pausing ends the service.
        if (stopRequested) stopSelf();
    }

    private void stop() {
        // Saved before the player is released, since position() reads from it.
        if (current != null) savePosition();
        fadeMode = FADE_NONE;
        releaseFading();
        release(player);
        player = null;
        running = false;
        unregisterNoisy();
        abandonFocus();
        setState(PlaybackStateCompat.STATE_STOPPED, 0);
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        activeCount = 0;
        // Reset so the next play calls startForegroundService again.
        started = false;
        // A service that is also bound keeps running until its clients unbind.
        stopSelf();
    }

    private long position() {
        try {
            // getCurrentPosition can throw in some player states; 0 is reported then.
            return player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    private void setState(int newState, long position) {
        state = newState;
        // Every state offers the same actions; the speed is tempo while playing and 0 otherwise,
        // so controllers advance the position only during playback.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackStateCompat.ACTION_PREPARE)
                .setState(newState, position, newState == PlaybackStateCompat.STATE_PLAYING ? tempo : 0f)
                .build());
    }

    private void savePosition() {
        // Needs current to be non-null, which callers check; apply writes in the background.
        prefs.edit().putLong("currentPosition", position()).putString("searchId", current.id).apply();
    }

    private static void release(MediaPlayer mp) {
        if (mp != null) mp.release();
    }

    private void releaseFading() {
        release(fadingPlayer);
        fadingPlayer = null;
    }

    @SuppressWarnings("deprecation")
    private boolean requestFocus() {
        // The listener form of requestAudioFocus; AUDIOFOCUS_GAIN asks for long-term focus on the
        // music stream.
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @SuppressWarnings("deprecation")
    private void abandonFocus() {
        audioManager.abandonAudioFocus(focusListener);
    }

    private void unregisterNoisy() {
        if (noisyRegistered) {
            unregisterReceiver(noisyReceiver);
            noisyRegistered = false;
        }
    }

    // ---- Fades and crossfades: volume = channel balance x fade gain ----

    private void startFade(int mode, int length) {
        fadeMode = mode;
        fadeStart = SystemClock.uptimeMillis();
        fadeLength = length;
        // Fade-in and crossfade start from silence and fade-out from full gain, applied at once so
        // nothing jumps before the first tick.
        gain = mode == FADE_OUT ? 1f : 0f;
        applyVolume();
        schedule();
    }

    /** Runs every 50 ms while a fade runs, or while music plays with crossfade on. */
    private void schedule() {
        // Removing first keeps at most one tick pending.
        handler.removeCallbacks(tick);
        if (fadeMode != FADE_NONE || (crossFade && running)) handler.postDelayed(tick, 50);
    }

    private void step() {
        if (fadeMode != FADE_NONE) {
            // p is the elapsed fraction of the fade, capped at 1; a length of 0 or less finishes
            // at once. Example: length 500 and 200 ms elapsed give p 0.4, so gain 0.4 for fade-in
            // or 0.6 for fade-out, and the fading player plays at 0.6 of its balance.
            float p = fadeLength <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - fadeStart) / (float) fadeLength);
            gain = fadeMode == FADE_OUT ? 1f - p : p;
            if (fadingPlayer != null) fadingPlayer.setVolume(left * (1f - p), right * (1f - p));
            if (p >= 1f) {
                // At the end of a fade-out the player is paused; at the end of a crossfade the old
                // player is released.
                if (fadeMode == FADE_OUT && player != null) player.pause();
                releaseFading();
                fadeMode = FADE_NONE;
            }
            applyVolume();
        } else if (crossFade && running && player != null) {
            // Crossfade: the next track starts as this one enters its last crossfadeTime.
            int remaining = player.getDuration() - player.getCurrentPosition();
            // The same choice as onCompletion, so a crossfaded switch lands on the track a natural
            // end would have chosen.
            int next = repeat == 1 ? PlaybackQueue.position : nextIndex(true);
            // Example: crossfadeTime 5000, duration 200000, position 196000: remaining 4000 is
            // within it, so the next track starts and the old one fades over 4000 ms. Math.max
            // keeps the length at least 1, so setTrack still crossfades at the very end.
            if (remaining <= crossfadeTime && next >= 0) {
                if (next != PlaybackQueue.position) remember();
                setTrack(next, true, Math.max(remaining, 1));
            }
        }
        // Re-posts itself; schedule lets the loop lapse once no fade runs and crossfade is off or
        // playback stopped.
        schedule();
    }

    private void applyVolume() {
        // Each channel's volume is balance times fade gain, e.g. left 0.8 at gain 0.5 gives 0.4.
        if (player != null) player.setVolume(left * gain, right * gain);
    }

    private void applyTempo() {
        // PlaybackParams exists from API 23; the speed is set only while running.
        if (Build.VERSION.SDK_INT >= 23 && player != null && running) {
            try {
                player.setPlaybackParams(new PlaybackParams().setSpeed(tempo));
            } catch (RuntimeException e) {
                Log.e("SonaHeartService", "applyTempo: " + e);
            }
        }
    }

    private void readTimes() {
        crossfadeTime = prefs.getInt("CrossfadeTime", 5000);
        manualFadeTime = prefs.getInt("ManualFadeTime", 1000);
        fadeTime = prefs.getInt("FadeTime", 500);
    }

    // ---- Effects, on the players' audio session (or the global mix in alternate EQ mode) ----

    private void createEffects() {
        // Old effects are released first, so a rebuild (alternate EQ mode) leaves no effects on
        // the previous session.
        releaseEffects();
        // Session 0 attaches the effects to the global output mix instead of the players' session.
        int session = alterEqMode ? 0 : audioSession;
        try {
            // Each effect sits in its own try, so one the device cannot create leaves the others
            // working.
            equalizer = new Equalizer(1000, session);
            // The stored preset is capped to the device's last preset, e.g. stored 5 with 5
            // presets uses 4.
            equalizer.usePreset((short) Math.min(prefs.getInt("Equalizer", 5), equalizer.getNumberOfPresets() - 1));
            equalizer.setEnabled(true);
            setTreble((short) prefs.getInt("TrableValue", 0));
        } catch (RuntimeException e) {
            Log.e("SonaHeartService", "Equalizer: " + e);
        }
        try {
            bassBoost = new BassBoost(1000, session);
            // Strength runs 0 to 1000; the stored default is the top of that range.
            bassBoost.setStrength((short) prefs.getInt("BassValue", 1000));
            bassBoost.setEnabled(true);
        } catch (RuntimeException e) {
            Log.e("SonaHeartService", "BassBoost: " + e);
        }
        try {
            virtualizer = new Virtualizer(1000, session);
            virtualizer.setStrength((short) prefs.getInt("VirtualValue", 1000));
            virtualizer.setEnabled(true);
        } catch (RuntimeException e) {
            Log.e("SonaHeartService", "Virtualizer: " + e);
        }
        try {
            loudness = new LoudnessEnhancer(session);
            // Target gain in millibels; the default 0 adds nothing.
            loudness.setTargetGain(prefs.getInt("LoudValue", 0));
            loudness.setEnabled(true);
        } catch (RuntimeException e) {
            Log.e("SonaHeartService", "LoudnessEnhancer: " + e);
        }
        // setReverb creates no reverb for PRESET_NONE.
        setReverb((short) prefs.getInt("reverb", 0));
    }

    private void releaseEffects() {
        if (equalizer != null) equalizer.release();
        if (bassBoost != null) bassBoost.release();
        if (virtualizer != null) virtualizer.release();
        if (loudness != null) loudness.release();
        if (reverb != null) reverb.release();
        // Fields are nulled after release, so later calls see no effect rather than a released
        // one.
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
        loudness = null;
        reverb = null;
    }

    /** Treble: a positive level raises the two highest bands; otherwise the preset comes back. */
    private void setTreble(short level) {
        if (equalizer == null) return;
        short bands = equalizer.getNumberOfBands();
        if (level > 0) {
            // Bands are indexed from 0, so bands-1 and bands-2 are the two highest; with 5 bands,
            // bands 4 and 3 are set.
            equalizer.setBandLevel((short) (bands - 1), level);
            equalizer.setBandLevel((short) (bands - 2), level);
        } else {
            // Reapplying the current preset restores the band levels a treble boost overwrote.
            equalizer.usePreset(equalizer.getCurrentPreset());
        }
    }

    private void setReverb(short preset) {
        // The old reverb is always released first, so each call leaves at most one.
        if (reverb != null) reverb.release();
        reverb = null;
        if (preset == PresetReverb.PRESET_NONE) return;
        try {
            // Uses the same session choice as createEffects: the global mix in alternate EQ mode,
            // else the players' session.
            reverb = new PresetReverb(1, alterEqMode ? 0 : audioSession);
            reverb.setPreset(preset);
            reverb.setEnabled(true);
        } catch (RuntimeException e) {
            Log.e("SonaHeartService", "PresetReverb: " + e);
        }
    }

    private Bundle equalizerState() {
        Bundle bundle = new Bundle();
        if (equalizer == null) return bundle;
        short presets = equalizer.getNumberOfPresets();
        String[] names = new String[presets];
        for (short i = 0; i < presets; i++) names[i] = equalizer.getPresetName(i);
        bundle.putStringArray("EqName", names);
        bundle.putShort("Eqnum", presets);
        bundle.putInt("EqIndex", equalizer.getCurrentPreset());
        // Only the top of the band level range (millibels) is sent, under "eLavel".
        bundle.putShort("eLavel", equalizer.getBandLevelRange()[1]);
        return bundle;
    }

    // ---- Commands (MediaControllerCompat.sendCommand) ----

    private void command(String command, Bundle extras, ResultReceiver cb) {
        Bundle reply = new Bundle();
        // A code of -1 means no reply is sent; commands that only change state leave it so.
        int code = -1;
        // Edits collect in one editor and are applied after the switch, unless a RuntimeException
        // ends the command first.
        SharedPreferences.Editor editor = prefs.edit();
        try {
            switch (command) {
                case "refreshMedia":
                case "scanMedia":
                case "scanVideoMedia":
                    loadLibrary();
                    final String renameId = extras.getString("renameId");
                    // With rename set, the id is looked up in the library just reloaded.
                    int renamed = extras.getBoolean("rename") ? indexOf(PlaybackQueue.allMedia, renameId) : -1;
                    if (renamed >= 0) {
                        // MediaStore reads the edited file again; once it has, the library takes its
                        // new tags, and so does the player screen if it is the current track.
                        MediaScannerConnection.scanFile(this, new String[]{PlaybackQueue.allMedia.get(renamed).path}, null,
                                (path, uri) -> handler.post(() -> {
                                    // Posted to the main handler, so the reload runs on the main
                                    // thread with the rest of the service's work.
                                    loadLibrary();
                                    if (current != null && current.id.equals(renameId)) PlaybackQueue.onMediaInfoChanged(publishMetadata());
                                }));
                    }
                    reply = counts();
                    // Result codes: refreshMedia 8, scanMedia 7, scanVideoMedia 6.
                    code = command.equals("refreshMedia") ? 8 : command.equals("scanMedia") ? 7 : 6;
                    break;
                case "ListMeta":
                    reply.putString("ListMeta", listMeta());
                    code = 2;
                    break;
                case "QueueToggle":
                    queueMode = extras.getBoolean("QueueSwitch");
                    editor.putBoolean("QueueFlag", queueMode);
                    // Switching lists keeps the current track's place if the new list has it;
                    // otherwise the position becomes -1.
                    listChanged(current == null ? null : current.id);
                    reply.putString("ListMeta", listMeta());
                    code = 2;
                    break;
                case "shuffle":
                    shuffle = extras.getBoolean("shuffle");
                    // A new shuffle mode empties the history and draws a new pick.
                    history.clear();
                    pickShuffleNext();
                    break;
                case "repeat":
                    // Kept in memory only here; onCreate reads the stored "repeat" value.
                    repeat = extras.getInt("repeat");
                    break;
                case "nextSong":
                    int next = nextIndex(false);
                    // The title of the track a manual next would play; an empty string only for an
                    // empty list.
                    reply.putString("nextSong", next < 0 ? "" : list().get(next).title);
                    code = 5;
                    break;
                case "playTrackId":
                    // An index into the list being played; skip ignores one out of range.
                    skip(extras.getInt("trackId"));
                    break;
                case "playTrackInfo":
                    int track = extras.getInt("trackId");
                    boolean valid = track >= 0 && track < list().size();
                    reply.putString("Title", valid ? list().get(track).title : "Track Not Available!");
                    reply.putString("FileName", valid ? new File(list().get(track).path).getName() : "");
                    code = 10;
                    break;
                case "SleepTimer":
                    // Falls back to the stored sleepTime, default 300000 ms (5 minutes).
                    long time = extras.getLong("time", prefs.getLong("sleepTime", 300000));
                    // A new timer replaces any pending one.
                    handler.removeCallbacks(sleepRunnable);
                    sleepEnd = SystemClock.uptimeMillis() + time;
                    handler.postDelayed(sleepRunnable, time);
                    break;
                case "SleepStop":
                    handler.removeCallbacks(sleepRunnable);
                    sleepEnd = 0;
                    break;
                case "SleepSync":
                    // Time left in ms, never negative; 0 when no timer is set.
                    reply.putLong("sleepVal", sleepEnd == 0 ? 0 : Math.max(0, sleepEnd - SystemClock.uptimeMillis()));
                    code = 3;
                    break;
                case "Equalizerx":
                    if (equalizer != null) {
                        equalizer.usePreset((short) extras.getInt("EqIndex"));
                        // A preset sets every band, so the stored treble is cleared with it.
                        editor.putInt("Equalizer", extras.getInt("EqIndex")).putInt("TrableValue", 0);
                    }
                    // fall through: the new state goes back
                case "Equalizer":
                    reply = equalizerState();
                    code = 4;
                    break;
                case "BassBoost":
                    if (bassBoost != null) bassBoost.setStrength(extras.getShort("BassValue"));
                    // Stored even when the effect could not be created, so createEffects applies
                    // it on a later build.
                    editor.putInt("BassValue", extras.getShort("BassValue"));
                    break;
                case "Virtualizer":
                    if (virtualizer != null) virtualizer.setStrength(extras.getShort("VirtualValue"));
                    editor.putInt("VirtualValue", extras.getShort("VirtualValue"));
                    break;
                case "TrableBoost":
                    setTreble(extras.getShort("TrableValue"));
                    editor.putInt("TrableValue", extras.getShort("TrableValue"));
                    break;
                case "Loudness":
                    if (loudness != null) loudness.setTargetGain(extras.getInt("LoudValue"));
                    editor.putInt("LoudValue", extras.getInt("LoudValue"));
                    break;
                case "Reverb":
                    setReverb(extras.getShort("reverb"));
                    editor.putInt("reverb", extras.getShort("reverb"));
                    break;
                case "channelBalance":
                    left = extras.getFloat("left", 1f);
                    right = extras.getFloat("right", 1f);
                    editor.putFloat("left", left).putFloat("right", right);
                    // Applied at once, scaled by the current fade gain.
                    applyVolume();
                    break;
                case "Tempo":
                    tempo = extras.getFloat("tempo", 1f);
                    editor.putFloat("tempo", tempo);
                    applyTempo();
                    break;
                case "TempoX":
                    // The stored tempo and balance again (after a video handed playback back).
                    tempo = prefs.getFloat("tempo", 1f);
                    left = prefs.getFloat("left", 1f);
                    right = prefs.getFloat("right", 1f);
                    applyTempo();
                    applyVolume();
                    break;
                case "CrossFade":
                    crossFade = extras.getBoolean("crossFading");
                    // Turning crossfade on starts the tick at once if playing; turning it off lets
                    // the tick lapse.
                    schedule();
                    break;
                case "FadingInOut":
                    fading = extras.getBoolean("Fading");
                    break;
                case "AutoResume":
                    autoResume = extras.getBoolean("autoResume");
                    break;
                case "CrossfadeTime":
                case "ManualFadeTime":
                case "FadeTime":
                    // The settings screen stores the times before returning, so they are read back
                    // from the preferences.
                    readTimes();
                    break;
                case "PowerSaver":
                    // Read from the preferences rather than from extras.
                    powerSaver = prefs.getBoolean("powerFlag", true);
                    break;
                case "WakeLock":
                    wakeLock = extras.getBoolean("playerWakeLock");
                    if (wakeLock && player != null) player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                    break;
                case "AlterEqMode":
                    alterEqMode = extras.getBoolean("alterEqMode");
                    // Rebuilt only once a session exists; otherwise createPlayer later builds them
                    // with the new mode.
                    if (audioSession != 0) createEffects();
                    break;
                case "scanAlbums":
                    // Answers with the number of pictures found, under code 9.
                    customAlbum = true;
                    scanAlbums();
                    reply.putInt("albumCount", MainActivity.albumArtPaths.size());
                    code = 9;
                    break;
                case "clearAlbums":
                    customAlbum = false;
                    MainActivity.albumArtPaths.clear();
                    // Metadata is republished so the custom picture drops out.
                    if (current != null) publishMetadata();
                    break;
                case "oreoStyle":
                    // Toggled rather than set from extras, then stored.
                    oreoStyle = !oreoStyle;
                    editor.putBoolean("oreoStyle", oreoStyle);
                    showNotification();
                    break;
                case "MainPaused":
                    if (current != null) savePosition();
                    break;
            }
        } catch (RuntimeException e) {
            // An effect the device cannot set, or a value out of its range.
            Log.e("SonaHeartService", command + ": " + e);
            // Returning here skips editor.apply, so nothing from the failed command is stored and
            // no reply is sent.
            return;
        }
        editor.apply();
        // Replies only for commands that set a code, and only when a receiver was passed.
        if (cb != null && code >= 0) cb.send(code, reply);
    }

    // ---- Metadata and notification ----

    @SuppressWarnings("deprecation")
    private MediaMetadataCompat publishMetadata() {
        // Needs current to be non-null; callers check it or reach this through setTrack.
        MediaItem item = current;
        String name = new File(item.path).getName();
        // The extension after the last dot, upper-cased: song.flac gives FLAC; a name without a
        // dot gives an empty format.
        int dot = name.lastIndexOf('.');
        Bundle counts = counts();
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.album)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.duration)
                .putString("SONGPATH", item.path)
                .putString("VIDEO", String.valueOf(item.video))
                .putString("FILENAME", name)
                .putString("SONGFORMAT", dot < 0 ? "" : name.substring(dot + 1).toUpperCase(Locale.ROOT))
                .putString("SIZE", item.size)
                .putString("AUDIOCOUNT", counts.getString("audioCount"))
                .putString("VIDEOCOUNT", counts.getString("videoCount"))
                .putString("TRACKCOUNT", counts.getString("trackCount"));
        // Cleared, so a track with no embedded art does not keep the previous track's picture.
        art = null;
        if (item.video) readVideoDetails(builder, item.path);
        else readAudioDetails(builder, item.path);
        // Custom art replaces embedded art with a random picture, whose index goes in CurrentArt.
        if (customAlbum && !MainActivity.albumArtPaths.isEmpty()) {
            int index = random.nextInt(MainActivity.albumArtPaths.size());
            art = decodeArt(null, MainActivity.albumArtPaths.get(index));
            builder.putLong("CurrentArt", index);
        }
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
        MediaMetadataCompat metadata = builder.build();
        session.setMetadata(metadata);
        // The notification is refreshed only if one is showing.
        if (activeCount > 0) showNotification();
        return metadata;
    }

    private void readAudioDetails(MediaMetadataCompat.Builder builder, String path) {
        try {
            // jaudiotagger reads the header and tags from the file itself; any failure leaves only
            // the MediaStore fields.
            AudioFile file = AudioFileIO.read(new File(path));
            AudioHeader header = file.getAudioHeader();
            builder.putString("BITRATE", header.getBitRate() + " kbps")
                    .putString("SAMPLERATE", header.getSampleRate() + " Hz")
                    .putString("CHANNEL", header.getChannels());
            Tag tag = file.getTag();
            if (tag == null) return;
            // The file's own tags: fresh after a tag edit, before MediaStore has read the file again.
            putTag(builder, MediaMetadataCompat.METADATA_KEY_TITLE, tag.getFirst(FieldKey.TITLE));
            putTag(builder, MediaMetadataCompat.METADATA_KEY_ARTIST, tag.getFirst(FieldKey.ARTIST));
            putTag(builder, MediaMetadataCompat.METADATA_KEY_ALBUM, tag.getFirst(FieldKey.ALBUM));
            putTag(builder, MediaMetadataCompat.METADATA_KEY_COMPOSER, tag.getFirst(FieldKey.COMPOSER));
            putTag(builder, MediaMetadataCompat.METADATA_KEY_GENRE, tag.getFirst(FieldKey.GENRE));
            putTag(builder, "YEAR", tag.getFirst(FieldKey.YEAR));
            Artwork artwork = tag.getFirstArtwork();
            if (artwork != null) art = decodeArt(artwork.getBinaryData(), null);
        } catch (Exception e) {
            Log.e("SonaHeartService", "readAudioDetails: " + path + ": " + e);
        }
    }

    private static void putTag(MediaMetadataCompat.Builder builder, String key, String value) {
        // A missing or empty value leaves the MediaStore value in place.
        if (value != null && !value.isEmpty()) builder.putString(key, value);
    }

    private void readVideoDetails(MediaMetadataCompat.Builder builder, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        MediaExtractor extractor = new MediaExtractor();
        try {
            retriever.setDataSource(path);
            putTag(builder, "WIDTH", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            putTag(builder, "HEIGHT", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // The retriever's bit rate is in bits per second: 1536000 gives 1536 kbps.
            if (bitrate != null) builder.putString("BITRATE", Long.parseLong(bitrate) / 1000 + " kbps");
            // The frame count is available from API 28.
            if (Build.VERSION.SDK_INT >= 28) {
                String frames = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (frames != null && duration != null && Long.parseLong(duration) > 0) {
                    // Frames per millisecond times 1000, rounded: 1800 frames over 60000 ms gives
                    // 30 fps.
                    builder.putString("FRAMERATE", Math.round(Long.parseLong(frames) * 1000.0 / Long.parseLong(duration)) + " fps");
                }
            }
            // The sound track's sample rate and channels, in the forms readAudioDetails gives them.
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Non-audio tracks are skipped, and the break below stops at the first audio
                // track.
                if (!format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) continue;
                builder.putString("SAMPLERATE", format.getInteger(MediaFormat.KEY_SAMPLE_RATE) + " Hz")
                        .putString("CHANNEL", format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) < 2 ? "Mono" : "Stereo");
                break;
            }
        } catch (IOException | RuntimeException e) {
            Log.e("SonaHeartService", "readVideoDetails: " + path + ": " + e);
        } finally {
            try {
                // release is wrapped so that an exception from it still lets the extractor be
                // released.
                retriever.release();
            } catch (Exception ignored) {
            }
            extractor.release();
        }
    }

    /** Decodes a picture (bytes or a file) scaled to at most about 1000 px a side. */
    private static Bitmap decodeArt(byte[] data, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, allocating no pixels.
        options.inJustDecodeBounds = true;
        if (data != null) BitmapFactory.decodeByteArray(data, 0, data.length, options);
        else BitmapFactory.decodeFile(path, options);
        // inSampleSize doubles until the longer side divided by it is at most 1000: 4000 px gives
        // 4, 1500 px gives 2. An unreadable picture reports -1, so no loop runs and the decode
        // gives null.
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1000) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options) : BitmapFactory.decodeFile(path, options);
    }

    private Intent playerIntent() {
        return new Intent(this, MainActivity.class);
    }

    private static int immutable() {
        // FLAG_IMMUTABLE exists from API 23; earlier versions get no flags.
        return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private NotificationCompat.Action action(int icon, String title, String action) {
        // The request code comes from the action string, and the action routes the intent to
        // onStartCommand.
        return new NotificationCompat.Action(icon, title, PendingIntent.getService(this, action.hashCode(),
                new Intent(this, SonaHeartService.class).setAction(action), immutable()));
    }

    /** The notification with the session's controls: in the foreground while playing. "oreoStyle"
     * switches between the plain media style and the colorized one. */
    @SuppressWarnings("deprecation")
    private void showNotification() {
        // No notification before a track is loaded.
        if (current == null) return;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from API 26 and are created once, with low importance so updates make no
        // sound.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
        }
        // The Play or Pause button and the foreground choice both follow this state.
        boolean playing = state == PlaybackStateCompat.STATE_PLAYING;
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.btn_play)
                .setContentTitle(current.title)
                .setContentText(current.artist)
                .setLargeIcon(art)
                .setContentIntent(PendingIntent.getActivity(this, 0, playerIntent(), immutable()))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setColorized(oreoStyle)
                .setColor(0xFF263238)
                .addAction(action(R.drawable.btn_prev, "Previous", "previous"))
                .addAction(playing ? action(R.drawable.btn_pause, "Pause", "pause") : action(R.drawable.btn_play, "Play", "play"))
                .addAction(action(R.drawable.btn_next, "Next", "next"))
                .addAction(action(R.drawable.btn_close_track, "Close", "close"))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(session.getSessionToken()).setShowActionsInCompactView(0, 1, 2))
                .build();
        if (playing) {
            // While playing, the service stays in the foreground with this notification.
            startForeground(NOTIFICATION_ID, notification);
        } else {
            // Paused or stopped: the service leaves the foreground, but false keeps the
            // notification, which is then updated.
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        }
        activeCount = 1;
    }
}
