package sonaplayer.device;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stands in for the Android device's media side under Robolectric, which has no media provider
 * and plays no files: given a folder, it registers MediaStoreProvider for the "media" authority
 * with one row per audio or video file (read from the file's tags with jaudiotagger, a video's
 * length from its movie header), and tells Robolectric's MediaPlayer and MediaMetadataRetriever
 * shadows each file's duration and tags.
 * Bound services are real (robolectric.bindRealServices), so a MediaBrowserCompat reaches the
 * app's service. The shadows registered in robolectric.properties do the rest: DeviceMediaSession,
 * DeviceMediaController and DeviceTransportControls (the system's session service),
 * DeviceMediaPlayer (playback speed) and DeviceEqualizer (the effect engine's presets). Tests
 * that play video or draw on a TextureView also register DeviceVideoView and DeviceTextureView.
 */
public final class MediaDevice {
    private static final Map<String, String> AUDIO = Map.of("mp3", "audio/mpeg", "m4a", "audio/mp4",
            "aac", "audio/aac", "flac", "audio/flac", "ogg", "audio/ogg", "opus", "audio/opus",
            "wav", "audio/x-wav", "wma", "audio/x-ms-wma");
    private static final Map<String, String> VIDEO = Map.of("mp4", "video/mp4", "3gp", "video/3gpp",
            "mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/avi", "mov", "video/quicktime");

    /** Held, so that the level set on it stays (loggers are only weakly kept). */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    /** The media provider of the last install, which DeviceMediaScanner updates. */
    static MediaStoreProvider provider;

    private MediaDevice() {
    }

    /** Serves the media files under folder (searched recursively); returns how many it found. */
    public static int install(Context context, File folder) {
        System.setProperty("robolectric.bindRealServices", "true");
        TAGGER_LOG.setLevel(Level.OFF);
        DeviceMediaSession.clear();
        List<File> files = new ArrayList<>();
        collect(folder, files);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        provider = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
        long id = 0;
        for (File file : files) {
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            boolean video = VIDEO.containsKey(extension);
            Map<String, Object> row = new HashMap<>();
            row.put("_id", ++id);
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("_size", file.length());
            row.put("mime_type", video ? VIDEO.get(extension) : AUDIO.get(extension));
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("is_music", video ? 0L : 1L);
            scan(file, row);
            provider.add(video ? "video" : "audio", row);
            Uri uri = Uri.withAppendedPath(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            for (DataSource source : new DataSource[]{DataSource.toDataSource(file.getAbsolutePath()),
                    DataSource.toDataSource(context, uri)}) {
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(((Long) row.get("duration")).intValue(), 0));
                tell(source, MediaMetadataRetriever.METADATA_KEY_DURATION, row.get("duration"));
                tell(source, MediaMetadataRetriever.METADATA_KEY_TITLE, row.get("title"));
                tell(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, row.get("artist"));
                tell(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, row.get("album"));
                tell(source, MediaMetadataRetriever.METADATA_KEY_COMPOSER, row.get("composer"));
                tell(source, MediaMetadataRetriever.METADATA_KEY_GENRE, row.get("genre"));
                tell(source, MediaMetadataRetriever.METADATA_KEY_YEAR, row.get("year"));
                tell(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, row.get("mime_type"));
                tell(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, row.get("bitrate"));
                tell(source, video ? MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO : MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            }
        }
        return files.size();
    }

    /**
     * The media scanner's part for one file: its row's tags, length and album read from the file.
     * No title tag gives the file name, no album the folder's name.
     */
    static void scan(File file, Map<String, Object> row) {
        String name = file.getName();
        row.keySet().removeAll(Arrays.asList("title", "artist", "album", "composer", "genre", "year"));
        readTags(file, row);
        if (row.get("is_music").equals(0L) || row.get("title") == null) row.put("title", name.substring(0, name.lastIndexOf('.')));
        if (row.get("artist") == null) row.put("artist", "<unknown>");
        if (row.get("album") == null) row.put("album", file.getParentFile().getName());
        provider.albums.putIfAbsent((String) row.get("album"), (long) provider.albums.size() + 1);
        row.put("album_id", provider.albums.get((String) row.get("album")));
    }

    private static void collect(File folder, List<File> out) {
        File[] children = folder.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File child : children) {
            String name = child.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (child.isDirectory()) collect(child, out);
            else if (name.contains(".") && (AUDIO.containsKey(extension) || VIDEO.containsKey(extension))) out.add(child);
        }
    }

    /** Tags and length, as the device's media scanner reads them; what jaudiotagger cannot read stays out. */
    private static void readTags(File file, Map<String, Object> row) {
        row.put("duration", 0L);
        try {
            AudioFile audio = AudioFileIO.read(file);
            row.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            row.put("bitrate", audio.getAudioHeader().getBitRateAsNumber() * 1000);
            Tag tag = audio.getTag();
            if (tag == null) return;
            String[][] fields = {{"title", tag.getFirst(FieldKey.TITLE)}, {"artist", tag.getFirst(FieldKey.ARTIST)},
                    {"album", tag.getFirst(FieldKey.ALBUM)}, {"composer", tag.getFirst(FieldKey.COMPOSER)},
                    {"genre", tag.getFirst(FieldKey.GENRE)}, {"year", tag.getFirst(FieldKey.YEAR)}};
            for (String[] field : fields) {
                if (!field[1].isEmpty()) row.put(field[0], field[1]);
            }
        } catch (Exception e) {
            // Not a file jaudiotagger reads (most videos): no tags; the length an MP4's movie
            // header gives, else 0, as for an unreadable file.
            row.put("duration", movieLength(file));
        }
    }

    /** The length in ms in the movie header (mvhd) of an MP4, 3GP or MOV file; 0 without one. */
    private static long movieLength(File file) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            while (true) {
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(in.readNBytes(4), StandardCharsets.US_ASCII);
                if (type.equals("mvhd")) {
                    boolean wide = in.readInt() >>> 24 == 1;
                    in.skipNBytes(wide ? 16 : 8);
                    long scale = in.readInt() & 0xFFFFFFFFL;
                    return (wide ? in.readLong() : in.readInt() & 0xFFFFFFFFL) * 1000 / scale;
                }
                // The movie box is entered; any other box is passed over.
                if (!type.equals("moov")) in.skipNBytes(size - 8);
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static void tell(DataSource source, int key, Object value) {
        if (value != null) ShadowMediaMetadataRetriever.addMetadata(source, key, String.valueOf(value));
    }
}
