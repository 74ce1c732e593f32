package com.VeltaVia.sonaplayer.ArtistListActivity;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/** An artist of the library: a group titled with the artist's name, of the artist's songs. */
public class ArtistItem extends ExpandableGroup<SongItem> {
   public ArtistItem(String artist, List<SongItem> songs) {
      super(artist, songs);
   }
}
