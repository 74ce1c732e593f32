/*
 * Draws each bin as an amber anti-aliased dot whose radius and height both grow with the bin's
 * level.
 */
package com.VeltaVia.sonaplayer.visualizer.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerRenderer;
import com.VeltaVia.sonaplayer.visualizer.core.WaveDataBuffer;

/** The spectrum as bubbles: one dot a bin, floating as high as its level and growing with it. */
public class ChlastRenderer extends VisualizerRenderer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChlastRenderer(Context context, int width, int height) {
        super(context, width, height);
        paint.setColor(0xFFFFC107);
    }

    @Override
    public void render(Canvas canvas, float[] levels, int levelCount, WaveDataBuffer wave) {
        float step = width / (float) levelCount;
        for (int bin = 0; bin < levelCount; bin++) {
            // Radius runs from 0.2 to 1.2 slice widths: with a 10 px slice, 2 px at level 0 and 12
            // px at level 1.
            float radius = step * (0.2f + levels[bin]);
            // The centre is horizontally mid-slice and goes from one radius above the bottom at
            // level 0 to one radius below the top at level 1, so the dot stays inside the height.
            canvas.drawCircle((bin + 0.5f) * step, height - radius - levels[bin] * (height - 2 * radius),
                    radius, paint);
        }
    }
}
