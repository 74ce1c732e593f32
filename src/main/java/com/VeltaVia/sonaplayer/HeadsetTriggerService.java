package com.VeltaVia.sonaplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;

/**
 * Headset watchdog: runs while the player is in the background with nothing playing (and after the
 * sleep timer has closed it). Plugging in a headset starts the player and ends the watchdog.
 */
public class HeadsetTriggerService extends Service {
    private final BroadcastReceiver plugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered at registration is the present state, not a plug-in.
            if (isInitialStickyBroadcast() || intent.getIntExtra("state", 0) != 1) return;
            Intent player = new Intent(context, MainActivity.class);
            player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(player);
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(plugReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(plugReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
