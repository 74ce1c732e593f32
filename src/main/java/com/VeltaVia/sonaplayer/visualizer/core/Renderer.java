package com.VeltaVia.sonaplayer.visualizer.core;

import android.graphics.Canvas;

/** Draws one visualizer frame. */
public interface Renderer {
    /** The surface now has this size in pixels. */
    void setSize(int width, int height);

    /**
     * Draws the latest capture on a cleared canvas: levels[0 .. levelCount) holds the FFT bins
     * from low to high frequency, each 0..1; wave is the latest waveform, or null before the
     * first one.
     */
    void render(Canvas canvas, float[] levels, int levelCount, WaveDataBuffer wave);
}
