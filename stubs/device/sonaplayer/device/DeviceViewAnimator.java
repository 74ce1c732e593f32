package sonaplayer.device;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own ViewAnimator (TextSwitcher, ImageSwitcher, ViewFlipper) run as on the
 * device. Robolectric's ViewAnimator shadow keeps the shown child in a field of its own, which
 * the platform's getNextView() does not read, so every TextSwitcher.setText() wrote into the
 * same child and every other text showed the one before.
 */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewGroup {
}
