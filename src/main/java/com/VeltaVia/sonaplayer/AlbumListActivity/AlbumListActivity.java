package com.VeltaVia.sonaplayer.AlbumListActivity;

import com.VeltaVia.sonaplayer.PickerActivity;

/** The library's songs grouped by album. */
public class AlbumListActivity extends PickerActivity {
    @Override
    protected void show() {
        showGroups("Albums", false, item -> item.album);
    }
}
