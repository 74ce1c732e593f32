package com.VeltaVia.sonaplayer.MediaListActivity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VeltaVia.sonaplayer.GlideImageLoader;
import com.VeltaVia.sonaplayer.MediaFileEntry;
import com.VeltaVia.sonaplayer.MediaItem;
import com.techno.fx.video.media.player.ad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the three list styles of MediaListActivity share: the shown list (items, which updateList
 * replaces when the screen filters or reloads), the selection (kept by item, so it outlives a
 * filter), the highlight of the current item and the first-letter sections of the fast scroller's
 * bubble. MediaListAdapter, MediaGridAdapter and MediaSmallGridAdapter differ only in their row.
 */
abstract class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> implements SectionIndexer {

    /** The items shown, in their order. */
    public List<MediaItem> items;
    private final Application application;
    private final int rowLayout;
    private final int titleId;
    private final Set<MediaItem> selected = new LinkedHashSet<>();
    private final Map<MediaItem, Long> ids = new IdentityHashMap<>();
    private boolean selectionMode;
    private int currentPosition = -1;

    MediaAdapter(List<MediaItem> items, Application application, int rowLayout, int titleId) {
        this.items = items;
        this.application = application;
        this.rowLayout = rowLayout;
        this.titleId = titleId;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, album, artist, duration;
        final CheckBox check;
        final ImageView thumbnail;

        Holder(View row, int titleId) {
            super(row);
            title = row.findViewById(titleId);
            album = row.findViewById(R.id.album);
            artist = row.findViewById(R.id.artist);
            duration = row.findViewById(R.id.duration);
            check = row.findViewById(R.id.check);
            thumbnail = row.findViewById(R.id.thumbnail);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The activity's inflater makes the menu button an AppCompatImageButton, which the screen
        // tells apart from the rest of the row.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false), titleId);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaItem item = items.get(position);
        holder.title.setText(item.title);
        holder.album.setText(item.album);
        holder.artist.setText(item.artist);
        holder.duration.setText(formatDuration(item.duration));
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected.contains(item));
        holder.itemView.setBackgroundColor(position == currentPosition ? 0x333F51B5 : Color.TRANSPARENT);
        if (holder.thumbnail != null)
            GlideImageLoader.with(application).asBitmap().load(item.path).placeholder(R.drawable.default_album).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Stable per item object: the same item keeps its id through filters and reloads. */
    @Override
    public long getItemId(int position) {
        return ids.computeIfAbsent(items.get(position), item -> (long) ids.size());
    }

    @SuppressLint("DefaultLocale")
    static String formatDuration(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("%02d:%02d", s / 60, s % 60);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** In the order they were selected. */
    public Collection<MediaItem> getSelectedItems() {
        return new ArrayList<>(selected);
    }

    public List<MediaFileEntry> getSelectedFiles() {
        List<MediaFileEntry> files = new ArrayList<>();
        for (MediaItem item : selected)
            files.add(new MediaFileEntry(item.path, item.id));
        return files;
    }

    /** true selects every shown item; false clears the whole selection. */
    @SuppressLint("NotifyDataSetChanged")
    public void selectAll(boolean select) {
        if (select)
            selected.addAll(items);
        else
            selected.clear();
        notifyDataSetChanged();
    }

    public CharSequence getSelectionText() {
        return selected.size() + " Selected";
    }

    /** Shows or hides the check boxes; leaving selection mode clears the selection. */
    public void setSelectionMode(boolean on) {
        selectionMode = on;
        if (!on)
            selected.clear();
    }

    /** position: in the shown list. */
    public void toggleSelection(int position) {
        MediaItem item = items.get(position);
        if (!selected.remove(item))
            selected.add(item);
        notifyItemChanged(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateList(List<MediaItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    /** Highlights the row at position (the item last played). */
    @SuppressLint("NotifyDataSetChanged")
    public void setCurrentPosition(int position) {
        currentPosition = position;
        notifyDataSetChanged();
    }

    private String letter(int position) {
        String title = items.get(position).title;
        return title != null && !title.isEmpty() && Character.isLetter(title.charAt(0)) ? title.substring(0, 1).toUpperCase() : "#";
    }

    /** The first letters of the shown titles, in list order ("#" for titles not starting with one). */
    @Override
    public Object[] getSections() {
        Set<String> letters = new LinkedHashSet<>();
        for (int i = 0; i < items.size(); i++)
            letters.add(letter(i));
        return letters.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        Object[] sections = getSections();
        for (int i = 0; section < sections.length && i < items.size(); i++)
            if (letter(i).equals(sections[section]))
                return i;
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return Arrays.asList(getSections()).indexOf(letter(position));
    }
}
