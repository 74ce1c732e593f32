package sonaplayer.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

/**
 * Lets the platform's own VideoView play as on the device: Robolectric's VideoView shadow fakes
 * playback (no MediaPlayer, no prepared or completion callbacks). Here the window gives the view
 * its surface when it is first laid out in the window and takes it back when the view leaves the
 * window, so the VideoView opens its MediaPlayer (Robolectric's, with the duration MediaDevice
 * tells it), prepares, plays and seeks with the clock. Tests that play video register it
 * (@Config(shadows = ...)); the others keep Robolectric's fake.
 */
@Implements(VideoView.class)
public class DeviceVideoView extends ShadowSurfaceView {
    @RealObject
    private VideoView view;
    private boolean watching;
    private boolean created;

    // The VideoView asks for its holder when it is made; from then on its layouts are watched.
    @Implementation
    protected SurfaceHolder getHolder() {
        if (!watching) {
            watching = true;
            view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (created || !view.isAttachedToWindow()) return;
                created = true;
                for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(getFakeSurfaceHolder());
                    callback.surfaceChanged(getFakeSurfaceHolder(), PixelFormat.OPAQUE, right - left, bottom - top);
                }
            });
        }
        return getFakeSurfaceHolder();
    }

    @Implementation
    protected void onDetachedFromWindow() {
        reflector(VideoViewReflector.class, view).onDetachedFromWindow();
        if (!created) return;
        created = false;
        for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks()))
            callback.surfaceDestroyed(getFakeSurfaceHolder());
    }

    @ForType(VideoView.class)
    interface VideoViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
