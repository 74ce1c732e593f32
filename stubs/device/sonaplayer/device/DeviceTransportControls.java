/*
 * Forwards each transport control to the callback of the session matching the owning controller's
 * token, posted on that session's handler.
 */
package sonaplayer.device;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

/**
 * Stands in for the transport half of the device's media session service (see
 * DeviceMediaSession): each control of a MediaController reaches its session's callback.
 */
@Implements(MediaController.TransportControls.class)
public class DeviceTransportControls {
    @RealObject
    private MediaController.TransportControls controls;

    private void send(Consumer<MediaSession.Callback> call) {
        MediaController controller = ReflectionHelpers.getField(controls, "this$0");
        DeviceMediaSession session = DeviceMediaSession.of(controller.getSessionToken());
        if (session != null) session.post(call);
    }

    @Implementation
    protected void prepare() {
        send(MediaSession.Callback::onPrepare);
    }

    @Implementation
    protected void play() {
        send(MediaSession.Callback::onPlay);
    }

    /**
     * An empty mediaId is forwarded here, unlike the platform, which throws
     * IllegalArgumentException.
     */
    @Implementation
    protected void playFromMediaId(String mediaId, Bundle extras) {
        send(c -> c.onPlayFromMediaId(mediaId, extras));
    }

    @Implementation
    protected void pause() {
        send(MediaSession.Callback::onPause);
    }

    @Implementation
    protected void stop() {
        send(MediaSession.Callback::onStop);
    }

    @Implementation
    protected void seekTo(long pos) {
        send(c -> c.onSeekTo(pos));
    }

    @Implementation
    protected void skipToNext() {
        send(MediaSession.Callback::onSkipToNext);
    }

    @Implementation
    protected void skipToPrevious() {
        send(MediaSession.Callback::onSkipToPrevious);
    }

    @Implementation
    protected void sendCustomAction(String action, Bundle args) {
        send(c -> c.onCustomAction(action, args));
    }
}
