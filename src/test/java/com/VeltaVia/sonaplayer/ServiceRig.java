/*
 * Test rig that connects to SonaHeartService the way the player screen does, over a media folder
 * the test writes. wav writes tagged WAV files. start clears the app's static playback state,
 * installs the folder as the device's media and connects; it must run before the other methods.
 * After it, send, transport, title, state and player talk to the service. send resets code and
 * reply, sends a command, and drains the main looper so the reply is in place when it returns.
 * players collects every MediaPlayer created after start, so player() is the newest one.
 */
package com.VeltaVia.sonaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sonaplayer.device.MediaDevice;

/** The service as the player screen joins it, on a folder of media the test writes. */
class ServiceRig {
    /**
     * Kept in a static field because the logging system holds loggers only weakly; without it, the
     * OFF level could be lost when the logger is collected.
     */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    final Application app = RuntimeEnvironment.getApplication();
    final List<MediaPlayer> players = new ArrayList<>();
    MediaBrowserConnection connection;
    MediaControllerCompat controller;
    /**
     * -1 means no reply has arrived yet.
     */
    int code = -1;
    Bundle reply;

    /** A tagged 8 kHz mono WAV of the given length (no tags when title is null). */
    static File wav(File folder, String name, String title, int seconds) throws Exception {
        TAGGER_LOG.setLevel(Level.OFF);
        File file = new File(folder, name);
        // 8000 one-byte mono samples per second, so 20 seconds give 160000 data bytes.
        int bytes = 8000 * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, but WAV fields are little-endian, hence
            // reverseBytes. The RIFF size is 36 plus the data: "WAVE" (4), the fmt header (8), the
            // fmt body (16) and the data header (8).
            out.writeInt(Integer.reverseBytes(36 + bytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Read little-endian, 0x10001 gives two shorts: format 1, then 1 channel.
            out.writeInt(Integer.reverseBytes(0x10001));          // PCM, 1 channel
            out.writeInt(Integer.reverseBytes(8000));
            // Byte rate is sample rate times block size, so 8000 x 1.
            out.writeInt(Integer.reverseBytes(8000));
            // Read little-endian as two shorts: block align 1, then 8 bits per sample.
            out.writeInt(Integer.reverseBytes(0x80001));          // block 1, 8 bits
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(bytes));
            out.write(new byte[bytes]);
        }
        if (title != null) {
            // The tags are written into the finished file and committed back to disk.
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, "Artist " + title);
            tag.setField(FieldKey.COMPOSER, "Composer " + title);
            tag.setField(FieldKey.YEAR, "1999");
            audio.commit();
        }
        return file;
    }

    /** Serves folder, connects as MainActivity does (refreshMedia, then prepare and play). */
    ServiceRig start(File folder) {
        // These statics outlive a single test, so they are reset before every connection.
        PlaybackQueue.allMedia.clear();
        PlaybackQueue.queue.clear();
        PlaybackQueue.position = 0;
        PlaybackQueue.libraryLoaded = false;
        MainActivity.albumArtPaths.clear();
        SonaHeartService.stopRequested = false;
        // Seeded only when absent, so a test that stored shuffle before start keeps its own value.
        if (!prefs().contains("shuffle")) prefs().edit().putBoolean("shuffle", false).commit();
        MediaDevice.install(app, folder);
        // The listener is set before connecting, so every player the service creates is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        connection = new MediaBrowserConnection(app, SonaHeartService.class) {
            @Override
            protected void onConnected(MediaControllerCompat mediaController) {
                controller = mediaController;
                // The refresh triggers the children load, and onChildrenLoaded then prepares and
                // plays, as the player screen does.
                mediaController.sendCommand("refreshMedia", null, receiver());
            }

            @Override
            protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                getTransport().prepare();
                getTransport().play();
            }
        };
        connection.connect();
        // Draining the looper completes the connection, the refresh and the start of playback
        // before start returns.
        idle();
        return this;
    }

    private ResultReceiver receiver() {
        // Replies are posted to the main looper, so they land when idle() drains it.
        return new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code = resultCode;
                reply = resultData;
            }
        };
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("com.VeltaVia.sonaplayer", 0);
    }

    Bundle send(String command, Bundle extras) {
        // Cleared first so that a command with no reply returns null instead of an earlier reply.
        code = -1;
        reply = null;
        controller.sendCommand(command, extras, receiver());
        idle();
        return reply;
    }

    MediaControllerCompat.TransportControls transport() {
        return connection.getTransport();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String title() {
        return controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    int state() {
        return controller.getPlaybackState().getState();
    }

    /** The service's current player. */
    ShadowMediaPlayer player() {
        // The last player created is the current one; this throws if none has been created.
        return shadowOf(players.get(players.size() - 1));
    }

    static Bundle bundle(Object... pairs) {
        Bundle bundle = new Bundle();
        // Arguments alternate key and value. An odd count throws at pairs[i + 1], a value of any
        // other type fails the String cast, and a null value is stored as a null string.
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            String key = (String) pairs[i];
            if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Short) bundle.putShort(key, (Short) value);
            else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Long) bundle.putLong(key, (Long) value);
            else if (value instanceof Float) bundle.putFloat(key, (Float) value);
            else bundle.putString(key, (String) value);
        }
        return bundle;
    }
}
