package com.VeltaVia.sonaplayer.MediaListActivity;

import android.app.Application;

import com.VeltaVia.sonaplayer.MediaItem;
import com.techno.fx.video.media.player.ad.R;

import java.util.List;

/**
 * One row a line: title, album, artist and duration, the menu button.
 */
public class MediaListAdapter extends MediaAdapter {
    public MediaListAdapter(List<MediaItem> items, Application application) {
        super(items, application, R.layout.media_list_row, R.id.title);
    }
}
