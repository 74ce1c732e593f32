package com.VeltaVia.sonaplayer.visualizer.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/** Base of the renderers: keeps the surface size, which AudioDataSink updates on resizes. */
public abstract class VisualizerRenderer implements Renderer {
    protected final Context context;
    protected int width;
    protected int height;

    public VisualizerRenderer(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Pixels for a size in dp. */
    protected float dp(float value) {
        return value * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The waveform as one line across the width, silence on the middle line, drawn with paint
     * along path; nothing before a capture of two samples or more.
     */
    protected void drawWave(Canvas canvas, WaveDataBuffer wave, Path path, Paint paint) {
        if (wave == null || wave.size() < 2) {
            return;
        }
        float step = width / (float) (wave.size() - 1);
        float middle = height / 2f;
        path.rewind();
        path.moveTo(0, middle - wave.sample(0) * middle);
        for (int i = 1; i < wave.size(); i++) {
            path.lineTo(i * step, middle - wave.sample(i) * middle);
        }
        canvas.drawPath(path, paint);
    }
}
