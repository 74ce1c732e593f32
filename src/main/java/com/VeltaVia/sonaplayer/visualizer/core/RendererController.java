package com.VeltaVia.sonaplayer.visualizer.core;

/** Switches the renderer that draws the visualizer frames (AudioDataSink). */
public interface RendererController {
    void setRenderer(VisualizerRenderer renderer);
}
