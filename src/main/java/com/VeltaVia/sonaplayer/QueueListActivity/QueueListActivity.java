package com.VeltaVia.sonaplayer.QueueListActivity;

import android.content.Intent;

import com.VeltaVia.sonaplayer.PickerActivity;
import com.VeltaVia.sonaplayer.PlaybackQueue;

/** The user's queue (PlaybackQueue.queue); a tap plays the item with queue mode on (queueStatus). */
public class QueueListActivity extends PickerActivity {
    @Override
    protected void show() {
        showMedia("Queue", PlaybackQueue.queue);
    }

    @Override
    protected Intent result(String mediaId) {
        return super.result(mediaId).putExtra("queueStatus", true);
    }
}
