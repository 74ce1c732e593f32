package sonaplayer.device;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stands in for the device's visualizer engine where Robolectric's Visualizer shadow leaves its
 * limits out (null and 0): the platform's capture sizes of 128 to 1024 bytes and a top capture
 * rate of 20 Hz. Captures are the shadow's, as before.
 */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
