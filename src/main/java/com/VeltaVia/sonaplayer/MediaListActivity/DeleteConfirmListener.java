package com.VeltaVia.sonaplayer.MediaListActivity;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * DELETE button of the single-file confirm dialog (the row popup's delete): shows the progress
 * dialog, then runs DeleteRunnable 500 ms later on the main thread.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final MediaListActivity activity;
    final String path;
    final String id;

    DeleteConfirmListener(MediaListActivity activity, String path, String id) {
        this.activity = activity;
        this.path = path;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showDeleteProgress();
        new Handler().postDelayed(new DeleteRunnable(this), 500L);
    }
}
