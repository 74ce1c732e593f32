/*
 * Deletes one song chosen from the popup menu. A direct file delete is followed by removing the
 * media-store row by id; otherwise the work passes to the activity's SD-tree delete.
 * onDeleteComplete runs only when one of these succeeds, and it needs the progress dialog that
 * DeleteConfirmListener showed.
 */
package com.VeltaVia.sonaplayer.ArtistListActivity;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

class DeleteRunnable implements Runnable {
   final DeleteConfirmListener listener;

   DeleteRunnable(DeleteConfirmListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      File media = new File(this.listener.path);
      if (media.delete()) {
         long mediaId = Long.valueOf(this.listener.id);
         Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
         this.listener.activity.getContentResolver().delete(contentUri, null, null);
      } else {
         // Saved so that after the SD permission pick, onActivityResult can reopen the confirm
         // dialog for this same file.
         this.listener.activity.singleDeletePending = true;
         this.listener.activity.pendingDeleteId = this.listener.id;
         this.listener.activity.pendingDeletePath = this.listener.path;
         Log.d("FilePacked", "path:" + this.listener.path);
         if (!this.listener.activity.deleteMediaFile(ArtistListActivity.sdCardUri, media, this.listener.id)) {
            return;
         }
      }

      this.listener.activity.onDeleteComplete();
   }
}
