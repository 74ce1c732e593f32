package sonaplayer.device;

import android.media.audiofx.AudioEffect;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

/**
 * Stands in for the device's audio effect engine where Robolectric's AudioEffect shadow misses
 * SDK 35: its effect set-up has a newer signature, so without this an effect's session and
 * priority are not recorded and it is missing from ShadowAudioEffect.getAudioEffects(). Settings
 * are kept by the shadow, as before.
 */
@Implements(AudioEffect.class)
public class DeviceAudioEffect extends ShadowAudioEffect {
    @Implementation(minSdk = 34)
    protected int native_setup(Object effect, String type, String uuid, int priority, int audioSession,
                               int deviceType, String deviceAddress, int[] id, Object[] desc,
                               Parcel attributionSource, boolean probe) {
        return native_setup(effect, type, uuid, priority, audioSession, id, desc, null);
    }
}
