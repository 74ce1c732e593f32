/*
 * Shows a toast whose view is a white-on-dark TextView with 12 dp padding and the typeface from
 * SnackbarHelper.appTypeface, so it looks like the app's snackbars.
 */
package com.VeltaVia.sonaplayer;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.techno.fx.video.media.player.ad.R;

/** A toast in the snackbars' style (SnackbarHelper). */
public class ToastUtil {

    /** duration: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static void show(Context context, String message, int duration) {
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        // 12 dp in pixels, rounded because setPadding takes whole pixels: at density 2.0 that is
        // 24 px on every side.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTypeface(SnackbarHelper.appTypeface(context));
        // A Toast made with new and given a view by setView shows that view in place of the
        // platform's default layout; duration must be set before show().
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(duration);
        toast.show();
    }
}
