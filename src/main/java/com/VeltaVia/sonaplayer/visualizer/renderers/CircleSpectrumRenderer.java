/*
 * Draws each bin as a pink 2 dp line pointing outwards from a ring round the view's centre, the
 * bins spread evenly round the ring starting at angle 0.
 */
package com.VeltaVia.sonaplayer.visualizer.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerRenderer;
import com.VeltaVia.sonaplayer.visualizer.core.WaveDataBuffer;

/** The spectrum as bars pointing outwards from a circle in the middle, bin 0 on the right. */
public class CircleSpectrumRenderer extends VisualizerRenderer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleSpectrumRenderer(Context context, int width, int height) {
        super(context, width, height);
        paint.setColor(0xFFFF4081);
        paint.setStrokeWidth(dp(2));
    }

    @Override
    public void render(Canvas canvas, float[] levels, int levelCount, WaveDataBuffer wave) {
        float centreX = width / 2f;
        float centreY = height / 2f;
        // The ring is a quarter of the shorter side, and a full-level bar doubles it, so bars end
        // at most half the shorter side from the centre and stay in view.
        float radius = Math.min(width, height) / 4f;
        for (int bin = 0; bin < levelCount; bin++) {
            // Bins split a full turn evenly, 64 bins giving 5.625° each; screen y grows downwards,
            // so higher bins go clockwise from the right.
            double angle = 2 * Math.PI * bin / levelCount;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // outer = radius·(1 + level): level 0.5 on a 100 px ring ends the line at 150 px.
            float outer = radius * (1 + levels[bin]);
            canvas.drawLine(centreX + cos * radius, centreY + sin * radius,
                    centreX + cos * outer, centreY + sin * outer, paint);
        }
    }
}
