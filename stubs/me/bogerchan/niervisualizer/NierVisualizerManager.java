// Stand-in for the NierVisualizer library (me.bogerchan.niervisualizer), which no registry serves:
// attaches an android.media.audiofx.Visualizer to an audio session, captures waveform and FFT, and
// on each capture draws every renderer onto a SurfaceView from a background thread.
package me.bogerchan.niervisualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import me.bogerchan.niervisualizer.renderer.IRenderer;

public class NierVisualizerManager {
    private final Object lock = new Object();
    private final Object drawLock = new Object();
    private Visualizer visualizer;
    private HandlerThread drawThread;
    private Handler drawHandler;
    private SurfaceView surfaceView;
    private IRenderer[] renderers;
    private byte[] wave;
    private byte[] fft;
    private final Rect drawArea = new Rect();
    private final Runnable drawFrame = this::drawFrame;

    // Creates the Visualizer on the given session (0 is the output mix); capture starts in start.
    public void init(int audioSession) {
        release();
        Visualizer created = new Visualizer(audioSession);
        try {
            created.setEnabled(false);
            created.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        } catch (RuntimeException ignored) {
            // The default capture size is kept.
        }
        synchronized (lock) {
            visualizer = created;
        }
    }

    public void start(SurfaceView view, IRenderer[] renderers) {
        Visualizer current;
        synchronized (lock) {
            current = visualizer;
            if (current == null) {
                throw new IllegalStateException("init must be called before start");
            }
            surfaceView = view;
            this.renderers = renderers.clone();
            if (drawThread == null) {
                drawThread = new HandlerThread("NierVisualizerDraw");
                drawThread.start();
                drawHandler = new Handler(drawThread.getLooper());
            }
        }
        int captureSize;
        try {
            captureSize = current.getCaptureSize();
        } catch (RuntimeException e) {
            captureSize = 1024;
        }
        for (IRenderer renderer : renderers) {
            renderer.onStart(captureSize);
        }
        int rate;
        try {
            rate = Visualizer.getMaxCaptureRate() / 2;
        } catch (RuntimeException e) {
            rate = 10000;
        }
        current.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                if (waveform != null) {
                    onCapture(v, waveform.clone(), null);
                }
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] data, int samplingRate) {
                if (data != null) {
                    onCapture(v, null, data.clone());
                }
            }
        }, rate, true, true);
        current.setEnabled(true);
    }

    private void onCapture(Visualizer from, byte[] newWave, byte[] newFft) {
        synchronized (lock) {
            if (from != visualizer || drawHandler == null) {
                return;
            }
            if (newWave != null) {
                wave = newWave;
            }
            if (newFft != null) {
                fft = newFft;
            }
            drawHandler.removeCallbacks(drawFrame);
            drawHandler.post(drawFrame);
        }
    }

    // Runs on the draw thread. drawLock is held for the whole frame so release waits for it,
    // while captures only wait on lock for the short state copy.
    private void drawFrame() {
        synchronized (drawLock) {
            SurfaceView view;
            IRenderer[] targets;
            byte[] frameWave;
            byte[] frameFft;
            synchronized (lock) {
                view = surfaceView;
                targets = renderers;
                frameWave = wave;
                frameFft = fft;
            }
            if (view == null || targets == null) {
                return;
            }
            SurfaceHolder holder = view.getHolder();
            Surface surface = holder == null ? null : holder.getSurface();
            if (surface == null || !surface.isValid()) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                canvas.drawColor(Color.BLACK);
                drawArea.set(0, 0, canvas.getWidth(), canvas.getHeight());
                for (IRenderer renderer : targets) {
                    renderer.calculate(drawArea, frameWave, frameFft);
                    renderer.render(canvas);
                }
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    // Stops capture and drawing and frees the Visualizer; init may be called again afterwards.
    public void release() {
        Visualizer old;
        HandlerThread thread;
        // drawLock first, as in drawFrame, so a frame in progress ends before the state goes.
        synchronized (drawLock) {
            synchronized (lock) {
                old = visualizer;
                visualizer = null;
                thread = drawThread;
                drawThread = null;
                if (drawHandler != null) {
                    drawHandler.removeCallbacks(drawFrame);
                    drawHandler = null;
                }
                surfaceView = null;
                renderers = null;
                wave = null;
                fft = null;
            }
        }
        if (thread != null) {
            thread.quitSafely();
        }
        if (old != null) {
            try {
                old.setEnabled(false);
            } catch (RuntimeException ignored) {
                // Releasing below frees it all the same.
            }
            old.release();
        }
    }
}
