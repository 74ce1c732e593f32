/*
 * Adds each constructed controller to a shared list, seeds it with its session's metadata and
 * state, and routes sendCommand to that session's callback.
 */
package sonaplayer.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the controller side of the device's media session service (see
 * DeviceMediaSession): a MediaController's commands reach its session's callback, and the
 * session's metadata and playback state reach the controller's callbacks.
 */
@Implements(MediaController.class)
public class DeviceMediaController extends ShadowMediaController {
    static final List<DeviceMediaController> controllers = new ArrayList<>();
    @RealObject
    private MediaController controller;

    static List<DeviceMediaController> of(MediaSession.Token token) {
        List<DeviceMediaController> out = new ArrayList<>();
        for (DeviceMediaController c : controllers) {
            if (token.equals(c.controller.getSessionToken())) out.add(c);
        }
        return out;
    }

    @Override
    @Implementation
    protected void __constructor__(Context context, MediaSession.Token token) {
        super.__constructor__(context, token);
        controllers.add(this);
        DeviceMediaSession session = DeviceMediaSession.of(token);
        if (session != null) {
            setMetadata(session.metadata);
            setPlaybackState(session.state);
        }
    }

    @Override
    @Implementation
    protected void registerCallback(MediaController.Callback callback, Handler handler) {
        super.registerCallback(callback, handler);
        reflector(ControllerReflector.class, controller).registerCallback(callback, handler);
    }

    @Override
    @Implementation
    protected void unregisterCallback(MediaController.Callback callback) {
        super.unregisterCallback(callback);
        reflector(ControllerReflector.class, controller).unregisterCallback(callback);
    }

    /**
     * A null or empty command is posted here, unlike the platform, which throws
     * IllegalArgumentException.
     */
    @Implementation
    protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
        DeviceMediaSession session = DeviceMediaSession.of(controller.getSessionToken());
        if (session != null) session.post(c -> c.onCommand(command, args, cb));
    }

    @ForType(MediaController.class)
    interface ControllerReflector {
        @Direct
        void registerCallback(MediaController.Callback callback, Handler handler);

        @Direct
        void unregisterCallback(MediaController.Callback callback);
    }
}
