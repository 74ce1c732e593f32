package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VeltaVia.sonaplayer.ArtistListActivity.ArtistAdapter;
import com.VeltaVia.sonaplayer.ArtistListActivity.ArtistItem;
import com.VeltaVia.sonaplayer.ArtistListActivity.SongItem;
import com.VeltaVia.sonaplayer.MediaListActivity.MediaListAdapter;
import com.techno.fx.video.media.player.ad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * What the list screens MainActivity opens with request code 1 share (queue, videos, albums,
 * folders, recently added): a header over the screen's media, as MediaListAdapter's rows or as
 * ArtistAdapter's expandable groups. A tap on a media row returns its mediaId (RESULT_OK), as
 * MainActivity's onActivityResult case 1 reads it, and closes the screen.
 */
public abstract class PickerActivity extends AppCompatActivity implements ItemClickListener {

    protected RecyclerView list;
    private List<MediaItem> media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_list);
        list = findViewById(R.id.picker_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        show();
    }

    /** Puts the screen's items on the list with showMedia or showGroups. */
    protected abstract void show();

    /** The result a tap on the item with this id returns. */
    protected Intent result(String mediaId) {
        return new Intent().putExtra("mediaId", mediaId);
    }

    @SuppressLint("SetTextI18n")
    private void header(String title, int count) {
        ((TextView) findViewById(R.id.picker_header)).setText(title + " ( " + count + " )");
    }

    /** A row an item, in the given order. */
    protected MediaListAdapter showMedia(String title, List<MediaItem> items) {
        header(title, items.size());
        media = items;
        MediaListAdapter adapter = new MediaListAdapter(items, getApplication());
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerItemTouchListener(this, list, this));
        return adapter;
    }

    /**
     * A group per key (sorted, ignoring case), each of its items in library order, from
     * PlaybackQueue.allMedia (its videos too when withVideos).
     */
    protected void showGroups(String title, boolean withVideos, Function<MediaItem, String> key) {
        Map<String, List<SongItem>> songs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (MediaItem item : PlaybackQueue.allMedia) {
            if (withVideos || !item.video)
                songs.computeIfAbsent(Objects.toString(key.apply(item), ""), k -> new ArrayList<>())
                        .add(new SongItem(item.id, item.title, item.album, item.duration, item.path, item.albumId));
        }
        List<ArtistItem> groups = new ArrayList<>();
        for (Map.Entry<String, List<SongItem>> entry : songs.entrySet())
            groups.add(new ArtistItem(entry.getKey(), entry.getValue()));
        header(title, groups.size());
        ArtistAdapter adapter = new ArtistAdapter(groups);
        adapter.setOnItemClickListener((group, child) -> pick(((ArtistItem) group).getItems().get(child).getId()));
        list.setAdapter(adapter);
    }

    private void pick(String mediaId) {
        setResult(RESULT_OK, result(mediaId));
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        pick(media.get(position).id);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
