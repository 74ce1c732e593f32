/*
 * Handles the positive button of the single-file delete confirmation. It shows the activity's
 * progress dialog, then after 500 ms runs DeleteRunnable, which reads the path, id and activity
 * kept here.
 */
package com.VeltaVia.sonaplayer.ArtistListActivity;

import android.content.DialogInterface;
import android.os.Handler;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
   final ArtistListActivity activity;
   final String path;
   final String id;

   DeleteConfirmListener(ArtistListActivity activity, String path, String id) {
      this.activity = activity;
      this.path = path;
      this.id = id;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.showDeletingProgress();
      (new Handler()).postDelayed(new DeleteRunnable(this), 500L);
   }
}
