package com.VeltaVia.sonaplayer.MediaListActivity;

import android.app.Application;

import com.VeltaVia.sonaplayer.MediaItem;
import com.techno.fx.video.media.player.ad.R;

import java.util.List;

/**
 * Style 1: a larger two-line card a row (title above album, artist and duration), the menu
 * button.
 */
public class MediaGridAdapter extends MediaAdapter {
    public MediaGridAdapter(List<MediaItem> items, Application application) {
        super(items, application, R.layout.media_grid_row, R.id.title);
    }
}
