/*
 * Draws each bin as a bar centred on the middle line, reaching up and down by the same amount,
 * with its colour worked out per bin from its level.
 */
package com.VeltaVia.sonaplayer.visualizer.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerRenderer;
import com.VeltaVia.sonaplayer.visualizer.core.WaveDataBuffer;

/**
 * The spectrum as bars mirrored above and below the middle line, each coloured by its level from
 * green (quiet) to red (loud).
 */
public class EnhancedSpectrumRenderer extends VisualizerRenderer {
    private final Paint paint = new Paint();
    /**
     * Saturation and value stay 1; only the hue is rewritten for each bin, so one array serves
     * every bar.
     */
    private final float[] hsv = {0, 1, 1};

    public EnhancedSpectrumRenderer(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public void render(Canvas canvas, float[] levels, int levelCount, WaveDataBuffer wave) {
        float step = width / (float) levelCount;
        float middle = height / 2f;
        for (int bin = 0; bin < levelCount; bin++) {
            // Hue goes from 120 (green) at level 0 down to 0 (red) at level 1; level 0.5 gives 60,
            // yellow.
            hsv[0] = 120 * (1 - levels[bin]);
            paint.setColor(Color.HSVToColor(hsv));
            float left = bin * step;
            // Half height is level times half the view, so level 1 fills the height from top to
            // bottom.
            float half = levels[bin] * middle;
            canvas.drawRect(left, middle - half, left + step * 0.8f, middle + half, paint);
        }
    }
}
