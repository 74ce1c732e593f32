/*
 * Draws the waveform as orange 1 dp vertical strokes, one for each sample; the FFT levels passed
 * in are ignored.
 */
package com.VeltaVia.sonaplayer.visualizer.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerRenderer;
import com.VeltaVia.sonaplayer.visualizer.core.WaveDataBuffer;

/** The waveform as thin vertical strokes from the middle line out to each sample. */
public class Sa2WaveRenderer extends VisualizerRenderer {
    private final Paint paint = new Paint();

    public Sa2WaveRenderer(Context context, int width, int height) {
        super(context, width, height);
        paint.setColor(0xFFFF9800);
        paint.setStrokeWidth(dp(1));
    }

    @Override
    public void render(Canvas canvas, float[] levels, int levelCount, WaveDataBuffer wave) {
        // No waveform capture has arrived yet.
        if (wave == null) {
            return;
        }
        // Dividing by the size rather than size − 1 leaves the last stroke one step from the right
        // edge: 256 samples on 512 px put strokes 2 px apart, the last at x 510.
        float step = width / (float) wave.size();
        float middle = height / 2f;
        for (int i = 0; i < wave.size(); i++) {
            // Samples above silence go up from the middle and those below go down; ±1 reaches the
            // top or bottom edge.
            canvas.drawLine(i * step, middle, i * step, middle - wave.sample(i) * middle, paint);
        }
    }
}
