/*
 * Shows the whole library through PickerActivity's list display, with the most recently added
 * media first.
 */
package com.VeltaVia.sonaplayer.RecentlyAddedActivity;

import com.VeltaVia.sonaplayer.MediaItem;
import com.VeltaVia.sonaplayer.PickerActivity;
import com.VeltaVia.sonaplayer.PlaybackQueue;

import java.util.ArrayList;
import java.util.List;

/** The library, newest first by the date MediaStore added it. */
public class RecentListActivity extends PickerActivity {
    @Override
    protected void show() {
        // Sorting a copy leaves PlaybackQueue.allMedia, which the service indexes into, in its own
        // order; comparing b to a sorts newest first.
        List<MediaItem> recent = new ArrayList<>(PlaybackQueue.allMedia);
        recent.sort((a, b) -> Long.compare(b.dateAdded, a.dateAdded));
        showMedia("Recently Added", recent);
    }
}
