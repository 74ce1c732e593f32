/*
 * Draws only the waveform capture, as a green anti-aliased 2 dp line; the FFT levels passed in are
 * ignored.
 */
package com.VeltaVia.sonaplayer.visualizer.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerRenderer;
import com.VeltaVia.sonaplayer.visualizer.core.WaveDataBuffer;

/** The waveform as one line across the width, silence on the middle line. */
public class InputSoundRenderer extends VisualizerRenderer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public InputSoundRenderer(Context context, int width, int height) {
        super(context, width, height);
        paint.setColor(0xFF76FF03);
        // STROKE draws the path as a line; with the default fill style the area under the waveform
        // would be filled in.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(2));
    }

    @Override
    public void render(Canvas canvas, float[] levels, int levelCount, WaveDataBuffer wave) {
        // drawWave draws nothing until a capture of at least two samples has arrived.
        drawWave(canvas, wave, path, paint);
    }
}
