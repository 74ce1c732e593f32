/*
 * Checks that the headset service opens MainActivity when a headset is plugged in (state 1) and
 * not when one is unplugged (state 0).
 */
package com.VeltaVia.sonaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeadsetTriggerServiceTest {
    @Test
    public void pluggingInAHeadsetStartsThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and started before any broadcast, so its handling is in place in
        // time.
        Robolectric.buildService(HeadsetTriggerService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Runs the main looper so that the broadcast is delivered before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Unplugging (state 0) opens no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.VeltaVia.sonaplayer.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
