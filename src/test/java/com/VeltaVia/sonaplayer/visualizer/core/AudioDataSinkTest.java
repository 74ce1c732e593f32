package com.VeltaVia.sonaplayer.visualizer.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import com.VeltaVia.sonaplayer.visualizer.renderers.BasicSpectrumRenderer;
import com.VeltaVia.sonaplayer.visualizer.renderers.CircleSpectrumRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.LinePaintHistoryEvent;
import org.robolectric.shadows.ShadowCanvas.RectPaintHistoryEvent;

// Robolectric's default (legacy) graphics record the shapes drawn on a canvas instead of turning
// them into pixels (its native graphics, which would, has no Linux Arm build). A legacy Surface
// hands out the same canvas for every frame, so locking the sink's surface after a push shows
// what the sink drew on it; and locking fails if the sink left its frame unposted.
// A plain Application: these classes need nothing of the app's own.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioDataSinkTest {
    private static final float DELTA = 0.5f;

    @Test
    public void fftCaptureIsDrawnOnTheSurfaceByTheCurrentRendererAtTheCurrentSize() {
        Context context = RuntimeEnvironment.getApplication();
        AudioDataSink sink = new AudioDataSink(context, 4);
        sink.setSetupCallback((c, width, height) -> sink.setRenderer(new BasicSpectrumRenderer(c, width, height)));
        sink.onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 200);
        // Eight bins: bin 2 loud, bin 5 too but past the four the sink was built for.
        byte[] fft = new byte[16];
        fft[4] = 127;
        fft[10] = 127;
        FftDataBuffer capture = new FftDataBuffer(fft, 0, fft.length);

        ShadowCanvas frame = frameOf(sink, () -> sink.pushFft(capture));
        assertEquals(4, frame.getRectPaintHistoryCount());
        for (int bin = 0; bin < 4; bin++) {
            RectPaintHistoryEvent bar = frame.getDrawnRect(bin);
            assertEquals(bin * 100, bar.left, DELTA);
            assertEquals(200, bar.bottom, DELTA);
            assertEquals(bin == 2 ? 0 : 200, bar.top, DELTA);
        }

        // A layout change reports a new size without a texture; the bars follow it.
        sink.onSurfaceTextureSizeChanged(null, 800, 100);
        frame = frameOf(sink, () -> sink.pushFft(capture));
        RectPaintHistoryEvent loud = frame.getDrawnRect(2);
        assertEquals(400, loud.left, DELTA);
        assertEquals(0, loud.top, DELTA);
        assertEquals(100, loud.bottom, DELTA);

        // Another renderer, built for a stale size, draws the same capture as lines out of a
        // circle (radius a quarter of the short side) around the middle of the 800 x 100 surface.
        sink.setRenderer(new CircleSpectrumRenderer(context, 1, 1));
        frame = frameOf(sink, () -> sink.pushFft(capture));
        assertEquals(0, frame.getRectPaintHistoryCount());
        assertEquals(4, frame.getLinePaintHistoryCount());
        for (int bin = 0; bin < 4; bin++) {
            LinePaintHistoryEvent line = frame.getDrawnLine(bin);
            float length = (float) Math.hypot(line.stopX - line.startX, line.stopY - line.startY);
            assertEquals(bin == 2 ? 25 : 0, length, DELTA);
        }
        LinePaintHistoryEvent left = frame.getDrawnLine(2);
        assertEquals(375, left.startX, DELTA);
        assertEquals(350, left.stopX, DELTA);
        assertEquals(50, left.stopY, DELTA);
        sink.onSurfaceTextureDestroyed(null);
    }

    private static ShadowCanvas frameOf(AudioDataSink sink, Runnable push) {
        Canvas canvas = sink.surface.lockCanvas(null);
        ShadowCanvas shadow = Shadow.extract(canvas);
        shadow.resetCanvasHistory();
        sink.surface.unlockCanvasAndPost(canvas);
        push.run();
        sink.surface.unlockCanvasAndPost(sink.surface.lockCanvas(null));
        return shadow;
    }
}
