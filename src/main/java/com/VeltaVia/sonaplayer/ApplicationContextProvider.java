package com.VeltaVia.sonaplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * The Application. It keeps the app context for code that has none, and the font the user picked
 * in the font chooser: MainActivity.selectFont stores the pick in the preferences
 * "com.VeltaVia.sonaplayer" (fontIndex, systemFont, Random) and restarts the process, and onCreate
 * reads it back and installs it through ViewPump and Calligraphy, so every activity that wraps its
 * base context with ViewPumpContextWrapper shows its text in that font.
 */
public class ApplicationContextProvider extends Application {

    /**
     * Index 0 names the system font; 1 to 10 name the font files, each at fonts/NAME.ttf in the
     * assets (copies of DejaVu fonts).
     */
    public static String[] fontNames = {"Default", "DejaVuSansMono", "DejaVuSansMono-Bold",
            "DejaVuSansMono-Oblique", "DejaVuSansMono-BoldOblique", "DejaVuSerif", "DejaVuSerif-Bold",
            "DejaVuSerif-Italic", "DejaVuSerifCondensed", "DejaVuSerifCondensed-Bold", "DejaVuSans-ExtraLight"};
    /** True while the system font is chosen; the asset font is then not applied. */
    public static boolean useDefaultFont;

    private static Context context;
    private static int fontIndex = 1;
    private static boolean fontChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SharedPreferences prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
        useDefaultFont = prefs.getBoolean("systemFont", false);
        // In random mode MainActivity moves fontIndex on (1 to 10) each time it is destroyed.
        fontIndex = useDefaultFont ? 0 : prefs.getInt("fontIndex", 1);
        if (!useDefaultFont && (fontIndex < 1 || fontIndex >= fontNames.length))
            fontIndex = 1;
        // Only random mode brings a new font with a start; MainActivity announces it once.
        fontChanged = !useDefaultFont && prefs.getBoolean("Random", true);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(useDefaultFont ? null : getFontPath())
                        .build()))
                .build());
    }

    public static Context getContext() {
        return context;
    }

    /** The asset path of the chosen font; meaningful only while useDefaultFont is false. */
    public static String getFontPath() {
        return "fonts/" + fontNames[fontIndex] + ".ttf";
    }

    /** 0 for the system font, else 1 to 10, an index into fontNames. */
    public static int getFontIndex() {
        return fontIndex;
    }

    public static boolean hasFontChanged() {
        return fontChanged;
    }

    public static void setFontChanged(boolean changed) {
        fontChanged = changed;
    }
}
