package sonaplayer.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for the device's hardware renderer, which Robolectric lacks (its TextureView has no
 * layer and is never drawn): as on the device, a TextureView gets its SurfaceTexture once it is
 * attached, shown and laid out with a size, and its listener hears onSurfaceTextureAvailable. The
 * platform's own TextureView does the rest (size changes, and onSurfaceTextureDestroyed when it
 * leaves the window). Tests that draw on a TextureView register it (@Config(shadows = ...)).
 */
@Implements(TextureView.class)
public class DeviceTextureView extends ShadowTextureView {
    @RealObject
    private TextureView view;

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
        if (view.isAvailable() || width == 0 || height == 0 || !view.isAttachedToWindow() || !view.isShown()) return;
        SurfaceTexture texture = new SurfaceTexture(false);
        view.setSurfaceTexture(texture);
        if (view.getSurfaceTextureListener() != null)
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, width, height);
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
