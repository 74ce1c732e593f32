// Stand-in for the NierVisualizer library (me.bogerchan.niervisualizer), which no registry serves:
// the waveform of the latest capture as a line across the draw area, either along its middle or
// (false) along its bottom quarter.
package me.bogerchan.niervisualizer.renderer.line;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import me.bogerchan.niervisualizer.renderer.IRenderer;

public class LineRenderer implements IRenderer {
    private final boolean alongMiddle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineRenderer(boolean alongMiddle) {
        this.alongMiddle = alongMiddle;
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
    }

    @Override
    public void onStart(int captureSize) {
        path.rewind();
    }

    @Override
    public void calculate(Rect drawArea, byte[] wave, byte[] fft) {
        path.rewind();
        if (wave == null || wave.length < 2) {
            return;
        }
        float baseline = alongMiddle ? drawArea.exactCenterY() : drawArea.bottom - drawArea.height() / 8f;
        float amplitude = drawArea.height() / (alongMiddle ? 4f : 8f);
        float step = drawArea.width() / (float) (wave.length - 1);
        for (int i = 0; i < wave.length; i++) {
            float y = baseline - ((wave[i] & 0xFF) - 128) / 128f * amplitude;
            if (i == 0) {
                path.moveTo(drawArea.left, y);
            } else {
                path.lineTo(drawArea.left + step * i, y);
            }
        }
    }

    @Override
    public void render(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
