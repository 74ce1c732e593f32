package sonaplayer.device;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Stands in for the device's equalizer engine, whose presets Robolectric's Equalizer shadow lacks
 * (it reports none): the platform's ten presets, five bands and a level range of -15..15 dB. Set
 * values are kept by the shadow, as before.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends DeviceAudioEffect {
    private static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value = ByteBuffer.allocate(Equalizer.PARAM_STRING_SIZE_MAX).order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                value.putShort((short) 5);
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                value.putShort((short) PRESETS.length);
                break;
            case Equalizer.PARAM_GET_PRESET_NAME:
                value.put(PRESETS[key.getInt(4)].getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
                break;
            case Equalizer.PARAM_LEVEL_RANGE:
                value.putShort((short) -1500).putShort((short) 1500);
                break;
            default:
                return super.getDefaultParameter(parameter);
        }
        value.flip();
        return Optional.of(value);
    }
}
