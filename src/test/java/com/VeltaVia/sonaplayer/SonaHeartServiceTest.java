package com.VeltaVia.sonaplayer;

import static com.VeltaVia.sonaplayer.ServiceRig.bundle;
import static com.VeltaVia.sonaplayer.ServiceRig.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SonaHeartServiceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File folder;
    private final ServiceRig rig = new ServiceRig();

    @Before
    public void files() throws Exception {
        folder = temp.newFolder("music");
        wav(folder, "a.wav", "Alpha", 3);
        wav(folder, "b.wav", "Bravo", 3);
        wav(folder, "c.wav", "Charlie", 3);
    }

    @Test
    public void libraryScanCountsTheFilesAndEndsTheLoadingDialog() throws Exception {
        Files.write(new File(folder, "clip.mp4").toPath(), new byte[100]);
        boolean[] dismissed = {false};
        PlaybackQueue.setListener(() -> dismissed[0] = true);
        rig.start(folder);
        assertEquals(8, rig.code);
        assertEquals("4", rig.reply.getString("trackCount"));
        assertTrue(PlaybackQueue.libraryLoaded && dismissed[0]);
        assertEquals(4, SonaHeartService.playlistSize);
        assertTrue(PlaybackQueue.allMedia.get(3).video);
        rig.send("scanMedia", null);
        assertEquals(7, rig.code);
        assertEquals("3", rig.reply.getString("audioCount"));
        assertEquals("1", rig.reply.getString("videoCount"));
        assertEquals("1/4", rig.reply.getString("ListMeta"));
        new File(folder, "clip.mp4").delete();
        PlaybackQueue.setListener(null);
    }

    @Test
    public void playPauseStopAndSeek() {
        rig.start(folder);
        MediaMetadataCompat meta = rig.controller.getMetadata();
        assertEquals("Alpha", rig.title());
        assertEquals("Composer Alpha", meta.getString(MediaMetadataCompat.METADATA_KEY_COMPOSER));
        assertEquals("a.wav", meta.getString("FILENAME"));
        assertEquals("false", meta.getString("VIDEO"));
        assertEquals(3000, meta.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, rig.state());
        assertTrue(rig.player().isReallyPlaying() && SonaHeartService.running);
        rig.transport().pause();
        rig.advance(600);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, rig.state());
        assertFalse(rig.player().isReallyPlaying());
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
}
