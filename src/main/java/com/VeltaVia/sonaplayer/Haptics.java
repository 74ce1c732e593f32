/*
 * Vibrates the device for the given milliseconds through the system vibrator of the app context,
 * and does nothing where no vibrator is present.
 */
package com.VeltaVia.sonaplayer;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/** Short vibrations for taps and long presses: Haptics.INSTANCE.vibrate(ms). */
public final class Haptics {

    public static final Haptics INSTANCE = new Haptics();

    private Haptics() {
    }

    public void vibrate(long ms) {
        Vibrator vibrator = (Vibrator) ApplicationContextProvider.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator())
            return;
        // VibrationEffect exists from API 26; older versions take the plain duration.
        if (Build.VERSION.SDK_INT >= 26)
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            vibrator.vibrate(ms);
    }
}
