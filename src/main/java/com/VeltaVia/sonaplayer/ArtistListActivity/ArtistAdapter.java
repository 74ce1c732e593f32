/*
 * Binds artist groups and their songs into expandable rows and passes row gestures to four
 * optional listeners. Each holder keeps the group, and for a song its child index, set in its last
 * bind, so the click lambdas made once in its constructor report whatever row the holder shows
 * now. Selection mode and the selected songs are static, so every child bind reads them to draw
 * its check box, and each change to them ends with notifyDataSetChanged to redraw all rows.
 */
package com.VeltaVia.sonaplayer.ArtistListActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import com.techno.fx.video.media.player.ad.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The artist screen's list: a row per artist (a tap expands or collapses it, a long press goes to
 * the GroupLongClickListener) and, under an expanded artist, a row per song (tap, long press and
 * menu button go to their listeners). The screen makes a new adapter for every search keystroke,
 * so the selection (media id to path) and selection mode are kept across adapters; leaving
 * selection mode clears them, and so does a re-created screen, which starts out of it.
 */
public class ArtistAdapter extends ExpandableRecyclerViewAdapter<ArtistAdapter.ArtistHolder, ArtistAdapter.SongHolder> {

   public interface GroupLongClickListener {
      void onGroupLongClick(ExpandableGroup group, int itemPosition);
   }

   public interface ItemClickListener {
      void onItemClick(ExpandableGroup group, int childPosition);
   }

   public interface ItemLongClickListener {
      void onItemLongClick(ExpandableGroup group, int childPosition);
   }

   public interface ItemMenuListener {
      void onItemMenuClick(ExpandableGroup group, int childPosition);
   }

   /**
    * Keyed by media id, so selecting a song that is already selected keeps one entry; the value is
    * the file path handed out by getSelectedMedia.
    */
   private static final Map<String, String> selected = new LinkedHashMap<>();
   /**
    * Read by each child bind to show or hide the check boxes.
    */
   private static boolean selectionMode;
   /**
    * Any listener may stay null; the holders then skip that gesture, though long presses are still
    * consumed.
    */
   private GroupLongClickListener groupLongClickListener;
   private ItemClickListener itemClickListener;
   private ItemLongClickListener itemLongClickListener;
   private ItemMenuListener itemMenuListener;

   public ArtistAdapter(List<ArtistItem> artists) {
      super(artists);
   }

   class ArtistHolder extends GroupViewHolder {
      final TextView name, count;
      /**
       * Reset on every bind because the holder is reused for other artists; the long-press lambda
       * reads it at press time.
       */
      ExpandableGroup group;

      ArtistHolder(View row) {
         super(row);
         name = row.findViewById(R.id.artist_name);
         count = row.findViewById(R.id.song_count);
         // Returns true even with no listener, so the long press is consumed and the group's tap
         // handling does not follow it.
         row.setOnLongClickListener(v -> {
            if (groupLongClickListener != null) {
               groupLongClickListener.onGroupLongClick(group, getAdapterPosition());
            }
            return true;
         });
      }
   }

   class SongHolder extends ChildViewHolder {
      final TextView title, album, duration;
      final CheckBox check;
      ExpandableGroup group;
      /**
       * Index of the song inside its artist's list, not the flat adapter position; set on every
       * bind.
       */
      int child;

      SongHolder(View row) {
         super(row);
         title = row.findViewById(R.id.title);
         album = row.findViewById(R.id.album);
         duration = row.findViewById(R.id.duration);
         check = row.findViewById(R.id.check);
         row.setOnClickListener(v -> {
            if (itemClickListener != null) {
               itemClickListener.onItemClick(group, child);
            }
         });
         row.setOnLongClickListener(v -> {
            if (itemLongClickListener != null) {
               itemLongClickListener.onItemLongClick(group, child);
            }
            return true;
         });
         // The menu button is its own view, so tapping it reaches only the menu listener, not the
         // row's tap listener.
         row.findViewById(R.id.menu_button).setOnClickListener(v -> {
            if (itemMenuListener != null) {
               itemMenuListener.onItemMenuClick(group, child);
            }
         });
      }
   }

   @Override
   public ArtistHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
      return new ArtistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_group_row, parent, false));
   }

   @Override
   public SongHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
      return new SongHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_song_row, parent, false));
   }

   @Override
   public void onBindGroupViewHolder(ArtistHolder holder, int flatPosition, ExpandableGroup group) {
      holder.group = group;
      holder.name.setText(group.getTitle());
      // One song reads "1 Song", any other count reads e.g. "3 Songs".
      holder.count.setText(group.getItemCount() + (group.getItemCount() == 1 ? " Song" : " Songs"));
   }

   @Override
   public void onBindChildViewHolder(SongHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
      // The cast holds because the groups are the ArtistItems given to the constructor.
      SongItem song = ((ArtistItem) group).getItems().get(childIndex);
      holder.group = group;
      holder.child = childIndex;
      holder.title.setText(song.getTitle());
      holder.album.setText(song.getAlbum());
      // Duration is in ms: 125400 ms gives 125 s, shown as 02:05. Minutes do not wrap into hours,
      // so 3725 s shows as 62:05.
      long seconds = song.getDuration() / 1000;
      holder.duration.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
      holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
      // Checked state comes from the shared selection by id, so it survives scrolling and a new
      // adapter.
      holder.check.setChecked(selected.containsKey(song.getId()));
   }

   public void setOnGroupLongClickListener(GroupLongClickListener listener) {
      groupLongClickListener = listener;
   }

   public void setOnItemClickListener(ItemClickListener listener) {
      itemClickListener = listener;
   }

   public void setOnItemLongClickListener(ItemLongClickListener listener) {
      itemLongClickListener = listener;
   }

   public void setOnItemMenuListener(ItemMenuListener listener) {
      itemMenuListener = listener;
   }

   /** Shows or hides the check boxes; leaving selection mode clears the selection. */
   @SuppressLint("NotifyDataSetChanged")
   public void setSelectionMode(boolean on) {
      selectionMode = on;
      // Clearing on exit means entering selection mode again always starts with nothing selected.
      if (!on) {
         selected.clear();
      }
      notifyDataSetChanged();
   }

   /** Selects every song of the artist. */
   @SuppressLint("NotifyDataSetChanged")
   public void selectGroup(ExpandableGroup group) {
      for (SongItem song : ((ArtistItem) group).getItems()) {
         // put overwrites an existing entry, so selecting an artist whose songs are partly
         // selected adds only the missing ones.
         selected.put(song.getId(), song.getPath());
      }
      notifyDataSetChanged();
   }

   @SuppressLint("NotifyDataSetChanged")
   public void toggleSelection(ExpandableGroup group, int childPosition) {
      SongItem song = ((ArtistItem) group).getItems().get(childPosition);
      // remove returns the stored path for a selected song, ending its selection; a null return is
      // taken as not selected, so the song is added.
      if (selected.remove(song.getId()) == null) {
         selected.put(song.getId(), song.getPath());
      }
      notifyDataSetChanged();
   }

   /** true selects every song of the artists shown; false clears the whole selection. */
   @SuppressLint("NotifyDataSetChanged")
   public void selectAll(boolean select) {
      if (!select) {
         selected.clear();
      }
      // With select false the loop never runs; with true it covers only the artists this adapter
      // holds, e.g. those left by the search, and each selectGroup call redraws once more.
      for (int i = 0; select && i < getGroups().size(); i++) {
         selectGroup(getGroups().get(i));
      }
      notifyDataSetChanged();
   }

   public String getMarkCountText() {
      // E.g. three selected songs give "3 Selected".
      return selected.size() + " Selected";
   }

   public int getSelectedCount() {
      return selected.size();
   }

   /** Media id to file path of every selected song. */
   public HashMap<String, String> getSelectedMedia() {
      // Hands out a new map, so the caller's changes do not reach the shared selection; its
      // iteration order is that of a HashMap, not the order of selection.
      return new HashMap<>(selected);
   }

   @Override
   public void onRestoreInstanceState(Bundle savedInstanceState) {
      // Dropped before the library restores its expanded groups, so selection left in the static
      // fields by the earlier screen does not show in the new one.
      setSelectionMode(false);
      super.onRestoreInstanceState(savedInstanceState);
   }
}
