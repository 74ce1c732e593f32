package com.VeltaVia.sonaplayer.visualizer.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * Listens to the visualizer TextureView and draws on its surface: each FFT or waveform capture
 * pushed in is drawn at once, on the thread that pushes it, by the current renderer together with
 * the latest capture of the other kind.
 */
public class AudioDataSink implements TextureView.SurfaceTextureListener, RendererController {
    private final Context context;
    private final float[] levels;
    private int levelCount;
    private WaveDataBuffer wave;
    private VisualizerSetupCallback setupCallback;
    private VisualizerRenderer renderer;
    private int width;
    private int height;
    // Made from the TextureView's SurfaceTexture while it is available; null otherwise.
    // Package-private so a test can look at what was drawn on it.
    Surface surface;

    /** fftBins: the most FFT bins a frame shows; a capture's higher bins are left out. */
    public AudioDataSink(Context context, int fftBins) {
        this.context = context;
        levels = new float[fftBins];
    }

    public void setSetupCallback(VisualizerSetupCallback setupCallback) {
        this.setupCallback = setupCallback;
    }

    @Override
    public void setRenderer(VisualizerRenderer renderer) {
        this.renderer = renderer;
        if (renderer != null && width > 0 && height > 0) {
            renderer.setSize(width, height);
        }
        drawFrame();
    }

    public void pushFft(FftDataBuffer fft) {
        levelCount = Math.min(levels.length, fft.binCount());
        for (int bin = 0; bin < levelCount; bin++) {
            levels[bin] = fft.level(bin);
        }
        drawFrame();
    }

    public void pushWave(WaveDataBuffer wave) {
        this.wave = wave;
        drawFrame();
    }

    private void drawFrame() {
        if (surface == null || renderer == null) {
            return;
        }
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawColor(Color.BLACK);
            renderer.render(canvas, levels, levelCount, wave);
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        onSurfaceTextureSizeChanged(texture, width, height);
        if (setupCallback != null) {
            setupCallback.onSetup(context, width, height);
        }
    }

    // Also called with a null texture when the view's layout changes; only the size is used.
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        this.width = width;
        this.height = height;
        if (renderer != null) {
            renderer.setSize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
