/*
 * Draws each of the levelCount bins as a blue bar rising from the bottom edge to its level times
 * the height.
 */
package com.VeltaVia.sonaplayer.visualizer.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerRenderer;
import com.VeltaVia.sonaplayer.visualizer.core.WaveDataBuffer;

/** The spectrum as one-coloured bars standing on the bottom edge, one bar a bin. */
public class BasicSpectrumRenderer extends VisualizerRenderer {
    private final Paint paint = new Paint();

    public BasicSpectrumRenderer(Context context, int width, int height) {
        super(context, width, height);
        paint.setColor(0xFF2196F3);
    }

    @Override
    public void render(Canvas canvas, float[] levels, int levelCount, WaveDataBuffer wave) {
        // Each bin gets an equal slice of the width, and its bar fills 80% of it to leave a gap:
        // width 320 with 32 bins gives 10 px slices and 8 px bars.
        float step = width / (float) levelCount;
        for (int bin = 0; bin < levelCount; bin++) {
            float left = bin * step;
            // The top is height minus level·height, so level 1 reaches the top edge and level 0
            // draws nothing.
            canvas.drawRect(left, height - levels[bin] * height, left + step * 0.8f, height, paint);
        }
    }
}
