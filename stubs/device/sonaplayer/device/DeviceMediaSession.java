package sonaplayer.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stands in for the device's media session service (MediaSessionService in system_server), which
 * Robolectric lacks: a session's callback hears what its controllers send (DeviceMediaController,
 * DeviceTransportControls), and its metadata and playback state reach them; a media key the
 * foreground activity leaves goes to the active session (mediaKey).
 */
@Implements(MediaSession.class)
public class DeviceMediaSession extends ShadowMediaSession {
    private static final List<DeviceMediaSession> sessions = new ArrayList<>();
    @RealObject
    private MediaSession session;
    private MediaSession.Callback callback;
    private Handler handler;
    MediaMetadata metadata;
    PlaybackState state;

    static void clear() {
        sessions.clear();
        DeviceMediaController.controllers.clear();
    }

    /** The live session a token names, or null. */
    static DeviceMediaSession of(MediaSession.Token token) {
        for (DeviceMediaSession s : sessions) {
            if (s.session.getSessionToken().equals(token)) return s;
        }
        return null;
    }

    /** Runs call with the session's callback on the session's thread, as a binder call would. */
    void post(Consumer<MediaSession.Callback> call) {
        if (callback != null) handler.post(() -> call.accept(callback));
    }

    /**
     * A media key (e.g. KeyEvent.KEYCODE_HEADSETHOOK) pressed and let go, as the device routes it:
     * the foreground activity gets each event first; one it does not consume goes, as an
     * ACTION_MEDIA_BUTTON intent, to the active session set up last, through the session's binder
     * stub, as the system's session service sends it (from the system, uid 1000).
     */
    public static void mediaKey(Activity activity, int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            DeviceMediaSession target = null;
            for (DeviceMediaSession s : sessions) {
                if (s.session.isActive()) target = s;
            }
            if (activity.dispatchKeyEvent(event) || target == null) continue;
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(target.session, "mCbStub"), "onMediaButton",
                    ClassParameter.from(String.class, "android"), ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 1000), ClassParameter.from(Intent.class, intent),
                    ClassParameter.from(int.class, 0), ClassParameter.from(ResultReceiver.class, null));
        }
    }

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler != null ? handler : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        if (!sessions.contains(this)) sessions.add(this);
        reflector(SessionReflector.class, session).setCallback(callback, handler);
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        reflector(SessionReflector.class, session).setMetadata(metadata);
        this.metadata = metadata;
        for (DeviceMediaController c : DeviceMediaController.of(session.getSessionToken())) c.executeOnMetadataChanged(metadata);
    }

    @Implementation
    protected void setPlaybackState(PlaybackState state) {
        reflector(SessionReflector.class, session).setPlaybackState(state);
        this.state = state;
        for (DeviceMediaController c : DeviceMediaController.of(session.getSessionToken())) c.executeOnPlaybackStateChanged(state);
    }

    @Implementation
    protected void release() {
        sessions.remove(this);
        reflector(SessionReflector.class, session).release();
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setPlaybackState(PlaybackState state);

        @Direct
        void release();
    }
}
