/*
 * Connects a screen to a media browser service and hands it a controller on the service's session.
 * connect builds the MediaBrowserCompat once and starts it; ConnectionCallback.onConnected then
 * makes the controller from the session token and registers every stored callback. It then calls
 * the onConnected hook and subscribes to the browser's root, whose children reach
 * onChildrenLoaded. disconnect unregisters the callbacks and drops both objects, so a later
 * connect starts afresh.
 */
package com.VeltaVia.sonaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection of a screen to the playback service: a MediaBrowserCompat bound to the given
 * service and, once connected, a MediaControllerCompat on the service's session. Subclasses hear
 * of the connection (onConnected) and of the service's media list (onChildrenLoaded).
 */
public class MediaBrowserConnection {
    private final Context context;
    private final Class<? extends MediaBrowserServiceCompat> serviceClass;
    /**
     * Never cleared by disconnect, so each callback is registered again on the new controller
     * after a reconnect.
     */
    private final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;

    public MediaBrowserConnection(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public void connect() {
        // While a browser exists, a repeated connect does nothing, even if that browser is still
        // connecting.
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass),
                    new ConnectionCallback(), null);
            mediaBrowser.connect();
        }
    }

    public void disconnect() {
        if (mediaController != null) {
            for (MediaControllerCompat.Callback callback : callbacks) {
                mediaController.unregisterCallback(callback);
            }
            mediaController = null;
        }
        if (mediaBrowser != null) {
            // disconnect may come before the connection finishes, so only a connected browser is
            // told to disconnect; dropping it lets the next connect build a new one.
            if (mediaBrowser.isConnected()) mediaBrowser.disconnect();
            mediaBrowser = null;
        }
    }

    /** The callback hears each later change of the session's metadata and playback state. */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        callbacks.add(callback);
        // A callback added before connection waits in the list until onConnected registers it.
        if (mediaController != null) mediaController.registerCallback(callback);
    }

    public MediaControllerCompat getMediaController() {
        return mediaController;
    }

    public MediaControllerCompat.TransportControls getTransport() {
        // Needs onConnected to have run: before that, or after disconnect, mediaController is
        // null.
        return mediaController.getTransportControls();
    }

    protected void onConnected(MediaControllerCompat mediaController) {
    }

    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
    }

    private class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            try {
                mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            } catch (RemoteException e) {
                Log.e("MediaBrowserConnection", "onConnected: " + e);
                // Without a controller, neither the hook nor the subscription runs.
                return;
            }
            for (MediaControllerCompat.Callback callback : callbacks) {
                mediaController.registerCallback(callback);
            }
            // Callbacks are registered before the hook, so changes the hook causes are heard.
            MediaBrowserConnection.this.onConnected(mediaController);
            mediaBrowser.subscribe(mediaBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                    MediaBrowserConnection.this.onChildrenLoaded(parentId, children);
                }
            });
        }
    }
}
