/*
 * Restyles a Material Snackbar with the app's dark primary background, accent action text and
 * white message text in the app's font. appTypeface chooses that font from
 * ApplicationContextProvider's settings and is also usable on its own within the package.
 */
package com.VeltaVia.sonaplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.techno.fx.video.media.player.ad.R;

import io.github.inflationx.calligraphy3.TypefaceUtils;

/** Gives the app's snackbars its colours and the chosen font. */
public class SnackbarHelper {

    public static void style(Context context, Snackbar snackbar) {
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        // The message TextView is reached through the Material library's own id, since the
        // Snackbar offers no setter for its text colour or typeface.
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        text.setTypeface(appTypeface(context));
    }

    /** The chosen font, or the system one. */
    static Typeface appTypeface(Context context) {
        // Calligraphy's TypefaceUtils loads the font file from the app's assets at the path
        // ApplicationContextProvider gives.
        return ApplicationContextProvider.useDefaultFont ? Typeface.DEFAULT
                : TypefaceUtils.load(context.getAssets(), ApplicationContextProvider.getFontPath());
    }
}
