package com.VeltaVia.sonaplayer.MediaListActivity;

import android.app.Application;

import com.VeltaVia.sonaplayer.MediaItem;
import com.techno.fx.video.media.player.ad.R;

import java.util.List;

/**
 * Style 2, two cells a line (GridLayoutManager): a thumbnail over the title (R.id.video_title); a
 * tap on a text of the cell opens the item's popup, a tap on the thumbnail picks it.
 */
public class MediaSmallGridAdapter extends MediaAdapter {
    public MediaSmallGridAdapter(List<MediaItem> items, Application application) {
        super(items, application, R.layout.media_small_grid_row, R.id.video_title);
    }
}
