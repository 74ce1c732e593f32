/*
 * Drives the playback service through a ServiceRig over three three-second WAV files, Alpha, Bravo
 * and Charlie, which are made fresh for every test in a temporary music folder. Each test starts
 * the service on that folder, then sends custom commands with rig.send or transport controls. It
 * lets the looper run with idle or advance before reading the reply code, session metadata,
 * playback state, players or audio effects. PlaybackQueue and SonaHeartService keep static fields,
 * so the test that sets static callbacks clears them before it ends.
 */
package com.VeltaVia.sonaplayer;

import static com.VeltaVia.sonaplayer.ServiceRig.bundle;
import static com.VeltaVia.sonaplayer.ServiceRig.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SonaHeartServiceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File folder;
    private final ServiceRig rig = new ServiceRig();

    /**
     * Runs before every test, so each starts with the same three files in this order; tests rely
     * on it when they name tracks by index, allMedia.get(2) being Charlie.
     */
    @Before
    public void files() throws Exception {
        folder = temp.newFolder("music");
        wav(folder, "a.wav", "Alpha", 3);
        wav(folder, "b.wav", "Bravo", 3);
        wav(folder, "c.wav", "Charlie", 3);
    }

    @Test
    public void libraryScanCountsTheFilesAndEndsTheLoadingDialog() throws Exception {
        // A 100-byte file of zeros with an .mp4 name: the scan still counts it as a fourth item
        // and marks it as video.
        Files.write(new File(folder, "clip.mp4").toPath(), new byte[100]);
        // A one-element array, because the lambda can only capture an effectively final variable
        // yet must record that it ran.
        boolean[] dismissed = {false};
        PlaybackQueue.setListener(() -> dismissed[0] = true);
        rig.start(folder);
        // After start the last reply carries code 8 and the track count as a string: three WAVs
        // plus the clip make "4", with the clip sorted last at index 3.
        assertEquals(8, rig.code);
        assertEquals("4", rig.reply.getString("trackCount"));
        assertTrue(PlaybackQueue.libraryLoaded && dismissed[0]);
        assertEquals(4, SonaHeartService.playlistSize);
        assertTrue(PlaybackQueue.allMedia.get(3).video);
        // scanMedia splits the count into 3 audio and 1 video, and ListMeta gives the current
        // position over the list size, 1/4 while Alpha plays.
        rig.send("scanMedia", null);
        assertEquals(7, rig.code);
        assertEquals("3", rig.reply.getString("audioCount"));
        assertEquals("1", rig.reply.getString("videoCount"));
        assertEquals("1/4", rig.reply.getString("ListMeta"));
        PlaybackQueue.setListener(null);
        // A tag edit of the current track: the player screen hears its new tags.
        MediaMetadataCompat[] changed = {null};
        PlaybackQueue.setActiveActivity(metadata -> changed[0] = metadata);
        AudioFile audio = AudioFileIO.read(new File(folder, "a.wav"));
        audio.getTag().setField(FieldKey.TITLE, "Alpha 2");
        audio.commit();
        // The rename flag with Alpha's id makes the service reread that file; as it is the current
        // track the new title reaches the active-activity callback, and the count stays 4, so the
        // file is not added twice.
        rig.send("scanMedia", bundle("rename", true, "renameId", PlaybackQueue.allMedia.get(0).id));
        assertEquals("Alpha 2", changed[0].getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("4", rig.reply.getString("trackCount"));
        // Cleared so the static callback does not keep writing into this test's array during later
        // tests.
        PlaybackQueue.setActiveActivity(null);
    }

    @Test
    public void autoResumeStartsWhereThePlayerLeftOff() {
        // searchId "2" names Bravo, the second file; prefs are written before start so the service
        // finds them as it starts.
        rig.prefs().edit().putString("searchId", "2").putLong("currentPosition", 1200).commit();
        rig.start(folder);
        assertEquals("Bravo", rig.title());
        // At least rather than equal, because playback may already have moved past the restored
        // 1200 ms when it is read.
        assertTrue(rig.player().getCurrentPositionRaw() >= 1200);
    }

    @Test
    public void playPauseStopAndSeek() {
        rig.start(folder);
        MediaMetadataCompat meta = rig.controller.getMetadata();
        assertEquals("Alpha", rig.title());
        // The WAV helper writes a composer tag; FILENAME and VIDEO are custom keys, VIDEO held as
        // the string "false", and the three-second file gives 3000 ms.
        assertEquals("Composer Alpha", meta.getString(MediaMetadataCompat.METADATA_KEY_COMPOSER));
        assertEquals("a.wav", meta.getString("FILENAME"));
        assertEquals("false", meta.getString("VIDEO"));
        assertEquals(3000, meta.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, rig.state());
        assertTrue(rig.player().isReallyPlaying() && SonaHeartService.running);
        NotificationManager manager = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The media notification has four action buttons; oreoStyle rebuilds it as a colorized
        // one.
        assertEquals(4, shadowOf(manager).getAllNotifications().get(0).actions.length);
        rig.send("oreoStyle", null);
        assertTrue(shadowOf(manager).getAllNotifications().get(0).extras.getBoolean(Notification.EXTRA_COLORIZED));
        // Headphones unplugging pauses playback after a fade-out, which the 600 ms run covers
        // before the state is read.
        rig.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        rig.advance(600);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, rig.state());
        assertFalse(rig.player().isReallyPlaying());
        // Seeking while paused moves both the session's reported position and the player itself to
        // 1500 ms.
        rig.transport().seekTo(1500);
        rig.idle();
        assertEquals(1500, rig.controller.getPlaybackState().getPosition());
        assertEquals(1500, rig.player().getCurrentPositionRaw());
        rig.transport().play();
        rig.idle();
        assertTrue(rig.player().isReallyPlaying());
        rig.transport().stop();
        rig.idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, rig.state());
        assertFalse(SonaHeartService.running);
    }

    @Test
    public void nextAndPreviousUnderShuffleAndEachRepeatMode() {
        rig.start(folder);
        // Repeat mode 0, no repeat. From Bravo, two previous steps go to Alpha and then wrap from
        // the first track to the last, Charlie.
        rig.send("repeat", bundle("repeat", 0));
        rig.transport().skipToNext();
        rig.idle();
        assertEquals("Bravo", rig.title());
        rig.transport().skipToPrevious();
        rig.transport().skipToPrevious();
        rig.idle();
        assertEquals("Charlie", rig.title());
        // 3100 ms runs past the end of the three-second Charlie; with no repeat the last track's
        // end stops playback instead of wrapping.
        rig.advance(3100);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, rig.state());
        // Mode 2 wraps the list: Charlie's end plays Alpha.
        rig.send("repeat", bundle("repeat", 2));
        rig.transport().play();
        rig.advance(3100);
        assertEquals("Alpha", rig.title());
        // Mode 1 repeats one track: Alpha plays again on a new player, which the growing player
        // count shows.
        rig.send("repeat", bundle("repeat", 1));
        int players = rig.players.size();
        rig.advance(3100);
        assertEquals("Alpha", rig.title());
        assertTrue(rig.players.size() > players && rig.player().isReallyPlaying());
        // With shuffle on, nextSong (code 5) reports the title chosen to come next, never the
        // current Alpha here; skipToNext plays exactly that title, and skipToPrevious returns to
        // Alpha rather than to a new random pick.
        rig.send("shuffle", bundle("shuffle", true));
        String next = rig.send("nextSong", null).getString("nextSong");
        assertEquals(5, rig.code);
        assertNotEquals("Alpha", next);
        rig.transport().skipToNext();
        rig.idle();
        assertEquals(next, rig.title());
        rig.transport().skipToPrevious();
        rig.idle();
        assertEquals("Alpha", rig.title());
    }

    @Test
    public void playFromMediaIdPlaysThatTrack() {
        rig.start(folder);
        // Paused first, so the check also shows that picking a track by id starts playback again.
        rig.transport().pause();
        rig.transport().playFromMediaId(PlaybackQueue.allMedia.get(2).id, null);
        rig.idle();
        assertEquals("Charlie", rig.title());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, rig.state());
    }

    @Test
    public void queueModePlaysTheQueue() {
        rig.start(folder);
        // Charlie then Bravo are put straight into the static queue before switching to it.
        PlaybackQueue.queue.add(PlaybackQueue.allMedia.get(2));
        PlaybackQueue.queue.add(PlaybackQueue.allMedia.get(1));
        PlaybackQueue.notifyQueueChanged();
        // Switching to the queue reports 0/2, no queued item played yet, with code 2, and the
        // playlist size becomes the queue's 2; two nexts then play Charlie and Bravo.
        assertEquals("0/2", rig.send("QueueToggle", bundle("QueueSwitch", true)).getString("ListMeta"));
        assertEquals(2, rig.code);
        assertEquals(2, SonaHeartService.playlistSize);
        rig.transport().skipToNext();
        rig.transport().skipToNext();
        rig.idle();
        assertEquals("Bravo", rig.title());
        // Switching back gives 2/3: Bravo's place in the three-file library.
        assertEquals("2/3", rig.send("QueueToggle", bundle("QueueSwitch", false)).getString("ListMeta"));
    }

    @Test
    public void trackNumberInfoAndPlay() {
        rig.start(folder);
        // trackId counts from 0, so 1 is Bravo; the reply uses code 10 and carries the title and
        // file name.
        Bundle info = rig.send("playTrackInfo", bundle("trackId", 1));
        assertEquals(10, rig.code);
        assertEquals("Bravo", info.getString("Title"));
        assertEquals("b.wav", info.getString("FileName"));
        // 3 is past the last index of three files and yields a placeholder title rather than an
        // error.
        assertEquals("Track Not Available!", rig.send("playTrackInfo", bundle("trackId", 3)).getString("Title"));
        rig.send("playTrackId", bundle("trackId", 2));
        assertEquals("Charlie", rig.title());
    }

    @Test
    public void sleepTimerRunsOutAndStopsPlayback() {
        rig.start(folder);
        // A 2000 ms timer; SleepSync (code 3) reports the time left, in (0, 2000] because some
        // time may already have passed.
        rig.send("SleepTimer", bundle("time", 2000L));
        long left = rig.send("SleepSync", null).getLong("sleepVal");
        assertEquals(3, rig.code);
        assertTrue(left > 0 && left <= 2000);
        // After 2100 ms the timer has fired, playback is stopped and the time left reads 0.
        rig.advance(2100);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, rig.state());
        assertEquals(0, rig.send("SleepSync", null).getLong("sleepVal"));
        rig.transport().play();
        // A 500 ms timer cancelled at once: 600 ms later playback still runs.
        rig.send("SleepTimer", bundle("time", 500L));
        rig.send("SleepStop", null);
        rig.advance(600);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, rig.state());
    }

    @Test
    public void effectCommandsChangeTheirEffects() {
        rig.start(folder);
        // Each command has its own key and value type, shorts except the int for loudness; values
        // are read back from the newest effect of each class, and bass is also saved to prefs.
        rig.send("BassBoost", bundle("BassValue", (short) 300));
        rig.send("Virtualizer", bundle("VirtualValue", (short) 700));
        rig.send("Loudness", bundle("LoudValue", 400));
        rig.send("Reverb", bundle("reverb", (short) 3));
        rig.send("TrableBoost", bundle("TrableValue", (short) 600));
        assertEquals(300, effect(BassBoost.class).getRoundedStrength());
        assertEquals(300, rig.prefs().getInt("BassValue", 0));
        assertEquals(700, effect(Virtualizer.class).getRoundedStrength());
        assertEquals(400f, effect(LoudnessEnhancer.class).getTargetGain(), 0f);
        assertEquals(3, effect(PresetReverb.class).getPreset());
        // The treble command sets equalizer band 4 to its value, 600.
        assertEquals(600, effect(Equalizer.class).getBandLevel((short) 4));
        // Equalizerx (code 4) selects preset 2 and replies with the preset names, index 2 being
        // "Dance", and an eLavel of 1500.
        Bundle eq = rig.send("Equalizerx", bundle("EqIndex", 2));
        assertEquals(4, rig.code);
        assertEquals(2, effect(Equalizer.class).getCurrentPreset());
        assertEquals(2, eq.getInt("EqIndex"));
        assertEquals("Dance", eq.getStringArray("EqName")[2]);
        assertEquals(1500, eq.getShort("eLavel"));
        // Runs past the fade-in, done within 600 ms as the fade test shows, so the left volume
        // read below is the balance's 0.5.
        rig.advance(600);
        rig.send("channelBalance", bundle("left", 0.5f, "right", 1f));
        assertEquals(0.5f, rig.player().getLeftVolume(), 0.001f);
        rig.send("Tempo", bundle("tempo", 1.5f));
        // Speed 1.5 is read from the last created player's playback params.
        assertEquals(1.5f, rig.players.get(rig.players.size() - 1).getPlaybackParams().getSpeed(), 0f);
        rig.send("AlterEqMode", bundle("alterEqMode", true));
        // AlterEqMode moves the equalizer to audio session 0, the global output mix, instead of
        // the player's own session.
        assertEquals(0, ((ShadowAudioEffect) Shadow.extract(effect(Equalizer.class))).getAudioSession());
    }

    /**
     * Searches every effect Robolectric recorded from the newest back, so when several of one
     * class exist the latest wins; fails the test when none of that class exists.
     */
    private static <T extends AudioEffect> T effect(Class<T> type) {
        List<AudioEffect> effects = ShadowAudioEffect.getAudioEffects();
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (type.isInstance(effects.get(i))) return type.cast(effects.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void fadeAndCrossfadeSettingsChangePlayback() {
        rig.start(folder);
        // Playback starts with a fade-in: volume under 0.5 at once, 1.0 after 600 ms.
        assertTrue(rig.player().getLeftVolume() < 0.5f);
        rig.advance(600);
        assertEquals(1f, rig.player().getLeftVolume(), 0f);
        // Crossfade length is read from prefs when the CrossfadeTime command arrives, so the pref
        // is written first.
        rig.prefs().edit().putInt("CrossfadeTime", 1000).commit();
        rig.send("CrossfadeTime", null);
        rig.send("CrossFade", bundle("crossFading", true));
        ShadowMediaPlayer first = rig.player();
        // At 2100 ms into Alpha's 3000 ms the 1000 ms crossfade has begun: Bravo is current while
        // the first player still plays, turned down.
        rig.advance(1500);
        assertEquals("Bravo", rig.title());
        assertTrue(first.isReallyPlaying() && first.getLeftVolume() < 1f);
        // At 3100 ms Alpha's file has ended and its player no longer plays.
        rig.advance(1000);
        assertFalse(first.isReallyPlaying());
        ShadowMediaPlayer second = rig.player();
        // A skip keeps the second player playing right after it, as it fades into the next track.
        rig.transport().skipToNext();
        rig.idle();
        assertTrue(second.isReallyPlaying());
        // With fading off a pause stops every player at once, so nothing plays after one idle.
        rig.send("FadingInOut", bundle("Fading", false));
        rig.transport().pause();
        rig.idle();
        assertFalse(rig.player().isReallyPlaying() || second.isReallyPlaying());
    }

    @Test
    public void albumArtFolderIsCounted() throws Exception {
        // Two images and a text file: only the .jpg and .png are counted.
        File art = temp.newFolder("art");
        Files.write(new File(art, "1.jpg").toPath(), new byte[10]);
        Files.write(new File(art, "2.png").toPath(), new byte[10]);
        Files.write(new File(art, "notes.txt").toPath(), new byte[10]);
        rig.prefs().edit().putString("customAlbumPath", art.getPath()).commit();
        rig.start(folder);
        // scanAlbums (code 9) reads the customAlbumPath pref on each call and fills MainActivity's
        // static path list.
        assertEquals(2, rig.send("scanAlbums", null).getInt("albumCount"));
        assertEquals(9, rig.code);
        assertEquals(2, MainActivity.albumArtPaths.size());
        // After a track change the metadata carries a CurrentArt entry.
        rig.transport().skipToNext();
        rig.idle();
        assertTrue(rig.controller.getMetadata().containsKey("CurrentArt"));
        // Pointing the pref at an empty folder and scanning again gives 0.
        rig.prefs().edit().putString("customAlbumPath", temp.newFolder("empty").getPath()).commit();
        assertEquals(0, rig.send("scanAlbums", null).getInt("albumCount"));
    }
}
