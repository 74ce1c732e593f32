package com.VeltaVia.sonaplayer.MediaListActivity;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

/**
 * Deletes one file and its MediaStore row. When File.delete fails (a file on the SD card), the
 * file becomes the activity's pending single delete and goes through the SD tree grant; without
 * a grant the activity asks for one and, once it comes, shows this file's confirm dialog again.
 */
class DeleteRunnable implements Runnable {
    final DeleteConfirmListener listener;

    DeleteRunnable(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MediaListActivity activity = listener.activity;
        File file = new File(listener.path);
        if (file.delete()) {
            String type = URLConnection.guessContentTypeFromName(listener.path);
            Uri table = type != null && type.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            activity.getContentResolver().delete(ContentUris.withAppendedId(table, Long.parseLong(listener.id)), null, null);
        } else {
            activity.hasPendingDelete = true;
            activity.pendingDeletePath = listener.path;
            activity.pendingDeleteMediaId = listener.id;
            if (!activity.deleteViaDocumentTree(MediaListActivity.sdCardUri, file, listener.id))
                return;
        }
        activity.refreshAfterDelete();
    }
}
