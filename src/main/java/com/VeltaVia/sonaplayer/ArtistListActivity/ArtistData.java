package com.VeltaVia.sonaplayer.ArtistListActivity;

import com.VeltaVia.sonaplayer.MediaItem;
import com.VeltaVia.sonaplayer.PlaybackQueue;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The artist screen's lists. artistList is the songs (not the videos) of PlaybackQueue.allMedia
 * grouped by artist as they stand now: it regroups whenever the service has put in another
 * library, so the screen, which takes it once in onCreate, shows the loaded artists once the
 * library has loaded or been reloaded.
 * Artists are sorted by name, ignoring case; each keeps its songs in library order. defaultList,
 * shown while the library loads or when it is empty, has no artists.
 */
public class ArtistData {
   public static final List<ArtistItem> defaultList = Collections.emptyList();

   public static final List<ArtistItem> artistList = new AbstractList<ArtistItem>() {
      @Override
      public ArtistItem get(int index) {
         return groups().get(index);
      }

      @Override
      public int size() {
         return groups().size();
      }
   };

   private static List<MediaItem> source;
   private static int sourceSize;
   private static MediaItem sourceFirst, sourceLast;
   private static List<ArtistItem> groups = Collections.emptyList();

   private static List<ArtistItem> groups() {
      List<MediaItem> media = PlaybackQueue.allMedia;
      int size = media.size();
      // The service reloads the library with new items: a new first or last item tells of it.
      if (media != source || size != sourceSize || size > 0 && (media.get(0) != sourceFirst || media.get(size - 1) != sourceLast)) {
         Map<String, List<SongItem>> songsByArtist = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
         for (MediaItem item : media) {
            if (item.video) {
               continue;
            }
            songsByArtist.computeIfAbsent(item.artist == null ? "" : item.artist, artist -> new ArrayList<>())
                  .add(new SongItem(item.id, item.title, item.album, item.duration, item.path, item.albumId));
         }
         List<ArtistItem> artists = new ArrayList<>();
         for (Map.Entry<String, List<SongItem>> entry : songsByArtist.entrySet()) {
            artists.add(new ArtistItem(entry.getKey(), entry.getValue()));
         }
         groups = artists;
         source = media;
         sourceSize = size;
         sourceFirst = size > 0 ? media.get(0) : null;
         sourceLast = size > 0 ? media.get(size - 1) : null;
      }
      return groups;
   }
}
