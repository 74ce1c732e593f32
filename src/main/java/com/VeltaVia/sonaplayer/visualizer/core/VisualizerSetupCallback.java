package com.VeltaVia.sonaplayer.visualizer.core;

import android.content.Context;

/** Told by AudioDataSink when its surface is ready, with the surface size, to build renderers. */
public interface VisualizerSetupCallback {
    void onSetup(Context context, int width, int height);
}
