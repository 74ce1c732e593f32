package com.VeltaVia.sonaplayer.QueueListActivity;

import android.content.Intent;
import android.view.View;

import com.VeltaVia.sonaplayer.MediaListActivity.MediaListActivity;
import com.VeltaVia.sonaplayer.PickerActivity;
import com.VeltaVia.sonaplayer.PlaybackQueue;
import com.techno.fx.video.media.player.ad.R;

/**
 * The user's queue (PlaybackQueue.queue); a tap plays the item with queue mode on (queueStatus).
 * Mark opens the media list in MARK mode in its place: leaving that list reopens the queue
 * through MainActivity.
 */
public class QueueListActivity extends PickerActivity {
    @Override
    protected void show() {
        showMedia("Queue", PlaybackQueue.queue);
        View mark = findViewById(R.id.queue_mark);
        mark.setVisibility(View.VISIBLE);
        mark.setOnClickListener(v -> {
            startActivity(new Intent(this, MediaListActivity.class).putExtra("MARK", true));
            finish();
        });
    }

    @Override
    protected Intent result(String mediaId) {
        return super.result(mediaId).putExtra("queueStatus", true);
    }
}
