// Stand-in for the NierVisualizer library (me.bogerchan.niervisualizer), which no registry serves:
// a spectrum of wide solid columns standing on the bottom of the draw area.
package me.bogerchan.niervisualizer.renderer.columnar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import me.bogerchan.niervisualizer.renderer.IRenderer;

public class ColumnarType1Renderer implements IRenderer {
    private static final int COLUMNS = 48;
    private final float[] levels = new float[COLUMNS];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect area = new Rect();

    public ColumnarType1Renderer() {
        paint.setColor(0xFF4FC3F7);
    }

    @Override
    public void onStart(int captureSize) {
        java.util.Arrays.fill(levels, 0f);
    }

    @Override
    public void calculate(Rect drawArea, byte[] wave, byte[] fft) {
        area.set(drawArea);
        FftColumns.update(fft, levels);
    }

    @Override
    public void render(Canvas canvas) {
        float step = area.width() / (float) COLUMNS;
        float gap = step * 0.2f;
        float maxHeight = area.height() * 0.45f;
        for (int c = 0; c < COLUMNS; c++) {
            float left = area.left + c * step + gap / 2f;
            canvas.drawRect(left, area.bottom - levels[c] * maxHeight, left + step - gap, area.bottom, paint);
        }
    }
}
