package sonaplayer.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.techno.fx.video.media.player.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app as its host does (README "Start"): Robolectric, in place of the device, creates
 * the application and then the launcher activity of the manifest through its launcher intent, with
 * MediaDevice serving the folder given as -Dmedia. The launcher does the host's part only: it
 * grants the runtime permissions the activity asks for (as the user's "Allow"), runs the main
 * looper frame by frame for -Dseconds (default 8) of simulated time, then prints what the main
 * screen shows, read from its views, and saves a screenshot (-Dscreenshot, default
 * target/screenshot.png). Surefire leaves it out of the normal test run (its name does not end in
 * Test); tests start the app through launch() and run().
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launcher {
    /** The label and value switchers of the main screen's rotating info lines. */
    private static final int[][] LINES = {{R.id.artistTextSwitcher, R.id.simpleTextSwitcher},
            {R.id.track_switcher, R.id.track_no_switcher}, {R.id.bitrateSwitcher, R.id.bitValueSwitcher},
            {R.id.statusTextSwitcher, R.id.statusValueSwitcher}};
    private static int served;
    private static final Object[] keptSnackbars = new Object[2];

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("media", "media")).getAbsoluteFile();
        File png = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        Activity activity = launch(folder).get();
        Map<String, String> lines = new LinkedHashMap<>();
        Set<String> snackbars = new LinkedHashSet<>();
        for (long ms = 0; ms < Long.getLong("seconds", 8) * 1000; ms += ShadowChoreographer.getFrameDelay().toMillis()) {
            frame();
            for (int[] line : LINES)
                lines.put(text(activity, line[0]).trim(), text(activity, line[1]));
            String snackbar = snackbar(activity);
            if (snackbar != null) snackbars.add(snackbar);
        }
        System.out.println("Sona Player on " + folder + " (" + served + " media files)");
        System.out.println("Title:    " + text(activity, R.id.song_name));
        System.out.println("Artist:   " + lines.getOrDefault("Artist:", "-"));
        System.out.println("Time:     " + text(activity, R.id.startTime) + " / " + text(activity, R.id.end_time));
        System.out.println("State:    " + ("btn_pause".equals(image(activity, R.id.PlayPause)) ? "playing" : "paused"));
        System.out.println("Tracks:   " + lines.getOrDefault("Track:", "-") + " (audio " + lines.getOrDefault("Audio:", "-")
                + ", video " + lines.getOrDefault("Video:", "-") + ")");
        System.out.println("Lines:    " + lines);
        System.out.println("Snackbar: " + String.join(" | ", snackbars));
        Screenshot.save(activity, png);
        System.out.println("Screenshot: " + png);
    }

    /**
     * Serves folder, then starts the launcher activity through its launcher intent and grants
     * the runtime permissions it asks for. Frames come only from run() and frame().
     */
    public static ActivityController<? extends Activity> launch(File folder) throws Exception {
        // A new process on the device: no snackbar queue left from a screen launched before in
        // this JVM (Robolectric keeps static state from test to test).
        snackbarManager().set(null, null);
        Arrays.fill(keptSnackbars, null);
        Application app = RuntimeEnvironment.getApplication();
        served = MediaDevice.install(app, folder);
        // Frames come with the clock, as on the device: unpaused, Robolectric would run the app's
        // endless animations (and the clock with them) inside a single idle().
        ShadowChoreographer.setPaused(true);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, intent).setup();
        Activity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return controller;
    }

    /** Runs the main looper for ms of simulated time, a frame at a time. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += ShadowChoreographer.getFrameDelay().toMillis())
            frame();
    }

    /** One frame: the clock moves on by the frame time, and what is due then runs. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        keepSnackbars();
    }

    // The snackbar manager holds the shown snackbar and the one queued behind it only weakly. On
    // the device they are on screen within a fraction of a second; here those frames take longer
    // in real time, and a garbage collection in between would drop them. The launcher holds them
    // until the manager lets them go.
    private static void keepSnackbars() {
        try {
            Object manager = snackbarManager().get(null);
            for (int i = 0; i < 2 && manager != null; i++) {
                Field field = manager.getClass().getDeclaredField(i == 0 ? "currentSnackbar" : "nextSnackbar");
                field.setAccessible(true);
                Object record = field.get(manager);
                Field callback = record == null ? null : record.getClass().getDeclaredField("callback");
                if (callback != null) callback.setAccessible(true);
                keptSnackbars[i] = callback == null ? null : ((WeakReference<?>) callback.get(record)).get();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field snackbarManager() throws ReflectiveOperationException {
        Field field = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        field.setAccessible(true);
        return field;
    }

    /** The text a TextView or TextSwitcher shows. */
    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view instanceof TextSwitcher) view = ((TextSwitcher) view).getCurrentView();
        return ((TextView) view).getText().toString();
    }

    /** The resource name of the picture an ImageView shows, or null. */
    public static String image(Activity activity, int id) {
        ImageView view = activity.findViewById(id);
        int res = view.getDrawable() == null ? 0 : Screenshot.resource(view.getDrawable());
        return res == 0 ? null : activity.getResources().getResourceEntryName(res);
    }

    /** The text of the snackbar on screen, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null || !text.isShown() ? null : text.getText().toString();
    }
}
