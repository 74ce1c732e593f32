package com.VeltaVia.sonaplayer.visualizer.core;

import android.content.Context;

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
}
