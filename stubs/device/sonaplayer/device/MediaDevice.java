package sonaplayer.device;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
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
 * length from its movie header), and tells Robolectric's MediaPlayer, MediaMetadataRetriever and
 * MediaExtractor shadows each file's duration, tags and tracks, and a video's size, frame count,
 * bitrate and frame.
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
    /** The MIME types a device's extractor gives the common sample entries of an MP4 track. */
    private static final Map<String, String> CODECS = Map.of("avc1", "video/avc", "hvc1", "video/hevc",
            "hev1", "video/hevc", "mp4v", "video/mp4v-es", "s263", "video/3gpp", "mp4a", "audio/mp4a-latm",
            "samr", "audio/3gpp");
    /** The AAC sampling frequencies by their index in an AudioSpecificConfig. */
    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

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
            AudioHeader header = scan(file, row);
            provider.add(video ? "video" : "audio", row);
            Map<Integer, Object> picture = new HashMap<>();
            List<MediaFormat> tracks = tracks(file, row, header, picture);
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
                for (Map.Entry<Integer, Object> key : picture.entrySet()) tell(source, key.getKey(), key.getValue());
                for (MediaFormat track : tracks) {
                    ShadowMediaExtractor.addTrack(source, track, new byte[0]);
                    // A blank frame of the video's size, at the time the shadow's getFrameAtTime() asks for.
                    if (track.containsKey(MediaFormat.KEY_WIDTH)) ShadowMediaMetadataRetriever.addFrame(source, 1,
                            Bitmap.createBitmap(track.getInteger(MediaFormat.KEY_WIDTH), track.getInteger(MediaFormat.KEY_HEIGHT), Bitmap.Config.ARGB_8888));
                }
            }
        }
        return files.size();
    }

    /**
     * The media scanner's part for one file: its row's tags, length and album read from the file.
     * No title tag gives the file name, no album the folder's name. Returns jaudiotagger's audio
     * header of the file, null where it cannot read the file.
     */
    static AudioHeader scan(File file, Map<String, Object> row) {
        String name = file.getName();
        row.keySet().removeAll(Arrays.asList("title", "artist", "album", "composer", "genre", "year"));
        AudioHeader header = readTags(file, row);
        // A video's bitrate is the whole file's, as a device's retriever gives it: its bits over its length.
        if (row.get("is_music").equals(0L) && (long) row.get("duration") > 0) row.put("bitrate", file.length() * 8000 / (long) row.get("duration"));
        if (row.get("is_music").equals(0L) || row.get("title") == null) row.put("title", name.substring(0, name.lastIndexOf('.')));
        if (row.get("artist") == null) row.put("artist", "<unknown>");
        if (row.get("album") == null) row.put("album", file.getParentFile().getName());
        provider.albums.putIfAbsent((String) row.get("album"), (long) provider.albums.size() + 1);
        row.put("album_id", provider.albums.get((String) row.get("album")));
        return header;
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

    /**
     * Tags and length, as the device's media scanner reads them; what jaudiotagger cannot read stays
     * out. Returns jaudiotagger's audio header, null where it cannot read the file.
     */
    private static AudioHeader readTags(File file, Map<String, Object> row) {
        row.put("duration", 0L);
        try {
            AudioFile audio = AudioFileIO.read(file);
            row.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            row.put("bitrate", audio.getAudioHeader().getBitRateAsNumber() * 1000);
            Tag tag = audio.getTag();
            if (tag == null) return audio.getAudioHeader();
            String[][] fields = {{"title", tag.getFirst(FieldKey.TITLE)}, {"artist", tag.getFirst(FieldKey.ARTIST)},
                    {"album", tag.getFirst(FieldKey.ALBUM)}, {"composer", tag.getFirst(FieldKey.COMPOSER)},
                    {"genre", tag.getFirst(FieldKey.GENRE)}, {"year", tag.getFirst(FieldKey.YEAR)}};
            for (String[] field : fields) {
                if (!field[1].isEmpty()) row.put(field[0], field[1]);
            }
            return audio.getAudioHeader();
        } catch (Exception e) {
            // Not a file jaudiotagger reads (most videos): no tags; the length an MP4's movie
            // header gives, else 0, as for an unreadable file.
            row.put("duration", movieLength(file));
            return null;
        }
    }

    /**
     * The file's tracks as a device's extractor reports them: an audio file's one track with its
     * sample rate and channel count; an MP4, 3GP or MOV file's tracks in the file's order, a video
     * track with its size and frame rate, an audio track with its sample rate and channel count.
     * The audio track comes from header, the scan's audio header of the file (null where
     * jaudiotagger cannot read it). None, or those read so far, where neither jaudiotagger nor the
     * movie's boxes can be read. A video track's width, height and frame count go into picture, by
     * the retriever's keys.
     */
    private static List<MediaFormat> tracks(File file, Map<String, Object> row, AudioHeader header, Map<Integer, Object> picture) {
        List<MediaFormat> tracks = new ArrayList<>();
        try {
            if (row.get("is_music").equals(1L)) {
                if (header == null) return tracks;
                // An MP3 names its channel mode ("Mono", "Joint Stereo", ...); other formats give the count.
                String channels = header.getChannels();
                tracks.add(MediaFormat.createAudioFormat((String) row.get("mime_type"), header.getSampleRateAsNumber(),
                        channels.matches("\\d+") ? Integer.parseInt(channels) : channels.equals("Mono") ? 1 : 2));
                return tracks;
            }
            for (ByteBuffer track : boxes(movieBox(file), "trak")) {
                ByteBuffer media = boxes(track, "mdia").get(0);
                ByteBuffer table = boxes(boxes(media, "minf").get(0), "stbl").get(0);
                // The first sample description: its box header at 8, its contents from 16.
                ByteBuffer entry = boxes(table, "stsd").get(0);
                String handler = name(boxes(media, "hdlr").get(0), 8), codec = name(entry, 12), mime = CODECS.getOrDefault(codec, codec);
                if (handler.equals("vide")) {
                    ByteBuffer times = boxes(table, "stts").get(0);
                    long samples = 0;
                    for (int i = 0; i < times.getInt(4); i++) samples += times.getInt(8 + 8 * i) & 0xFFFFFFFFL;
                    MediaFormat format = MediaFormat.createVideoFormat(mime, entry.getShort(40) & 0xFFFF, entry.getShort(42) & 0xFFFF);
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) Math.round(samples * 1000 / millis(boxes(media, "mdhd").get(0))));
                    tracks.add(format);
                    picture.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, format.getInteger(MediaFormat.KEY_WIDTH));
                    picture.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, format.getInteger(MediaFormat.KEY_HEIGHT));
                    picture.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, samples);
                } else if (handler.equals("soun")) {
                    // The entry's sample rate (16.16 fixed point) and channel count, unless an AAC
                    // decoder config (an esds box after the entry's 28 bytes) gives the track's own.
                    List<ByteBuffer> config = boxes(entry.slice(44, entry.getInt(8) - 36), "esds");
                    int[] audio = config.isEmpty() ? new int[]{entry.getInt(40) >>> 16, entry.getShort(32) & 0xFFFF} : aacConfig(config.get(0));
                    tracks.add(MediaFormat.createAudioFormat(mime, audio[0], audio[1]));
                }
            }
        } catch (Exception e) {
            // Not a file jaudiotagger reads, no movie box, or a box missing or cut short.
        }
        return tracks;
    }

    /**
     * The sample rate and channel count in the AudioSpecificConfig of an esds box, which a device
     * reads in place of the sample entry's, where 2 channels stand for any count.
     */
    private static int[] aacConfig(ByteBuffer esds) {
        // The descriptors, past the box's version and flags: each a tag and a length in 7-bit
        // groups. The ES descriptor (3) and the decoder config (4) hold the others after their own
        // fields; the decoder specific info (5) is the config.
        int at = 4;
        for (int tag = 0; tag != 5; ) {
            tag = esds.get(at++);
            int length = 0, part;
            do {
                part = esds.get(at++);
                length = length << 7 | part & 0x7F;
            } while (part < 0);
            if (tag == 3) {
                int flags = esds.get(at + 2);
                at += 3;
                if ((flags & 0x80) != 0) at += 2; // the ES id it depends on
                if ((flags & 0x40) != 0) at += 1 + (esds.get(at) & 0xFF); // a URL
                if ((flags & 0x20) != 0) at += 2; // an OCR ES id
            } else if (tag == 4) at += 13;
            else if (tag != 5) at += length;
        }
        // The config's first 8 bytes as bits from the top: the object type (5 bits, 11 when
        // escaped), the frequency index (4 bits, then 24 bits of frequency when 15), the channels.
        long bits = 0;
        for (int i = 0; i < 8; i++) bits = bits << 8 | (at + i < esds.limit() ? esds.get(at + i) & 0xFF : 0);
        int left = (bits >>> 59 == 31 ? 53 : 59) - 4;
        int index = (int) (bits >>> left) & 15;
        int rate = index == 15 ? (int) (bits >>> (left -= 24)) & 0xFFFFFF : AAC_RATES[index];
        int channels = (int) (bits >>> (left - 4)) & 15;
        // Channel configuration 7 is 7.1.
        return new int[]{rate, channels == 7 ? 8 : channels};
    }

    /** The length in ms in the movie header (mvhd) of an MP4, 3GP or MOV file; 0 without one. */
    private static long movieLength(File file) {
        try {
            return (long) millis(boxes(movieBox(file), "mvhd").get(0));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The contents of the movie box (moov) of an MP4, 3GP or MOV file. */
    private static ByteBuffer movieBox(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            while (true) {
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(in.readNBytes(4), StandardCharsets.US_ASCII);
                if (type.equals("moov")) return ByteBuffer.wrap(in.readNBytes((int) size - 8));
                in.skipNBytes(size - 8);
            }
        }
    }

    /** The contents of the boxes of the given type directly inside contents, in their order. */
    private static List<ByteBuffer> boxes(ByteBuffer contents, String type) {
        List<ByteBuffer> found = new ArrayList<>();
        for (int at = 0; at + 8 <= contents.limit(); ) {
            // A size under the header's 8 bytes, or past the end, throws.
            ByteBuffer box = contents.slice(at + 8, contents.getInt(at) - 8);
            if (name(contents, at + 4).equals(type)) found.add(box);
            at += box.limit() + 8;
        }
        return found;
    }

    /** The four-letter name (a box type, handler or sample entry) at index in contents. */
    private static String name(ByteBuffer contents, int index) {
        byte[] name = new byte[4];
        contents.get(index, name);
        return new String(name, StandardCharsets.US_ASCII);
    }

    /** The length in ms that a movie or media header (mvhd, mdhd) gives, from its time scale and duration. */
    private static double millis(ByteBuffer header) {
        boolean wide = header.get(0) == 1;
        return (wide ? header.getLong(24) : header.getInt(16) & 0xFFFFFFFFL) * 1000.0 / (header.getInt(wide ? 20 : 12) & 0xFFFFFFFFL);
    }

    private static void tell(DataSource source, int key, Object value) {
        if (value != null) ShadowMediaMetadataRetriever.addMetadata(source, key, String.valueOf(value));
    }
}
