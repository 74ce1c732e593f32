/*
 * Lists only the video items of PlaybackQueue.allMedia, in library order, and when one has the id
 * given in the "scrollId" extra, marks it as current and scrolls the list to it.
 */
package com.VeltaVia.sonaplayer.videolist;

import com.VeltaVia.sonaplayer.MediaItem;
import com.VeltaVia.sonaplayer.MediaListActivity.MediaListAdapter;
import com.VeltaVia.sonaplayer.PickerActivity;
import com.VeltaVia.sonaplayer.PlaybackQueue;

import java.util.ArrayList;
import java.util.List;

/** The library's videos, the one of the "scrollId" extra highlighted and scrolled to. */
public class VideoListActivity extends PickerActivity {
    @Override
    protected void show() {
        List<MediaItem> videos = new ArrayList<>();
        String scrollId = getIntent().getStringExtra("scrollId");
        int current = -1;
        for (MediaItem item : PlaybackQueue.allMedia) {
            if (!item.video)
                continue;
            // The index is taken in the videos list, not in allMedia: its size before the add is
            // this item's position, so the third video found gives 2.
            if (item.id.equals(scrollId))
                current = videos.size();
            videos.add(item);
        }
        MediaListAdapter adapter = showMedia("Videos", videos);
        // Still -1 when the extra is absent or no video has that id; then nothing is highlighted
        // or scrolled.
        if (current >= 0) {
            adapter.setCurrentPosition(current);
            list.scrollToPosition(current);
        }
    }
}
