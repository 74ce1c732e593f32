// Stand-in for the NierVisualizer library (me.bogerchan.niervisualizer), which no registry serves:
// a spectrum of wide solid columns standing on the bottom of the draw area.
package me.bogerchan.niervisualizer.renderer.columnar;

import android.graphics.Canvas;

public class ColumnarType1Renderer extends FftColumns {
    private static final int COLUMNS = 48;

    public ColumnarType1Renderer() {
        super(COLUMNS);
        paint.setColor(0xFF4FC3F7);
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
