/*
 * Draws the spectrum as a translucent cyan filled area rising from the bottom, then the waveform
 * as a white 1.5 dp line over it, both built in one shared Path.
 */
package com.VeltaVia.sonaplayer.visualizer.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerRenderer;
import com.VeltaVia.sonaplayer.visualizer.core.WaveDataBuffer;

/**
 * Both captures at once: the spectrum as a filled hill rising from the bottom, the waveform as a
 * white line over it.
 */
public class WavesRemixRenderer extends VisualizerRenderer {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by both shapes; drawWave rewinds it, so the filled area has to be drawn before the
     * waveform is built.
     */
    private final Path path = new Path();

    public WavesRemixRenderer(Context context, int width, int height) {
        super(context, width, height);
        // Alpha 0xA0 is 160 of 255, about 63% opaque, so the waveform and background show through.
        fill.setColor(0xA000BCD4);
        line.setColor(0xFFFFFFFF);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(dp(1.5f));
    }

    @Override
    public void render(Canvas canvas, float[] levels, int levelCount, WaveDataBuffer wave) {
        // At least two bins are needed to spread points across the width.
        if (levelCount > 1) {
            // Spacing puts the first and last bins on the two edges: 33 bins on 320 px are 10 px
            // apart, bin 32 at x 320.
            float step = width / (float) (levelCount - 1);
            path.rewind();
            // Starting and ending on the bottom corners closes the outline along the bottom edge,
            // so the fill covers everything under the curve.
            path.moveTo(0, height);
            for (int bin = 0; bin < levelCount; bin++) {
                path.lineTo(bin * step, height - levels[bin] * height);
            }
            path.lineTo(width, height);
            path.close();
            canvas.drawPath(path, fill);
        }
        drawWave(canvas, wave, path, line);
    }
}
