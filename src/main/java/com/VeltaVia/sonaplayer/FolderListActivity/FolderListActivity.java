package com.VeltaVia.sonaplayer.FolderListActivity;

import com.VeltaVia.sonaplayer.PickerActivity;

import java.io.File;

/** The library's media grouped by the folder (path) they are in. */
public class FolderListActivity extends PickerActivity {
    @Override
    protected void show() {
        showGroups("Folders", true, item -> new File(item.path).getParent());
    }
}
