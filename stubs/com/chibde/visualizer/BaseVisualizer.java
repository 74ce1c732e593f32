// Stand-in for the chibde audio visualizer library (com.chibde.visualizer), which no registry
// serves: the shared base of its views. setPlayer attaches an android.media.audiofx.Visualizer to
// an audio session and keeps the latest waveform capture, which the subclass draws (drawCapture).
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseVisualizer extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected volatile byte[] bytes;
    private volatile Visualizer visualizer;

    public BaseVisualizer(Context context) {
        this(context, null);
    }

    public BaseVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF000000);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    // Starts waveform capture on the given audio session, replacing any earlier one.
    public void setPlayer(int audioSessionId) {
        release();
        final Visualizer created = new Visualizer(audioSessionId);
        visualizer = created;
        try {
            created.setEnabled(false);
            created.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        } catch (RuntimeException ignored) {
            // The default capture size is kept.
        }
        int rate;
        try {
            rate = Visualizer.getMaxCaptureRate() / 2;
        } catch (RuntimeException e) {
            rate = 10000;
        }
        created.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                if (visualizer == created && waveform != null) {
                    bytes = waveform.clone();
                    postInvalidate();
                }
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            }
        }, rate, true, false);
        created.setEnabled(true);
    }

    // Stops capture and frees the Visualizer; the view then draws nothing until setPlayer.
    public void release() {
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
            } catch (RuntimeException ignored) {
                // Releasing below frees it all the same.
            }
            visualizer.release();
            visualizer = null;
        }
        bytes = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] data = bytes;
        if (data != null && data.length > 0) {
            drawCapture(canvas, data);
        }
    }

    // Draws the latest capture, which holds at least one sample.
    protected abstract void drawCapture(Canvas canvas, byte[] data);

    // The capture's sample i as a signed amplitude in [-1, 1] (the bytes are unsigned 8-bit PCM).
    protected static float sample(byte[] data, int i) {
        return ((data[i] & 0xFF) - 128) / 128f;
    }
}
