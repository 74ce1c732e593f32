// Stand-in for the NierVisualizer library (me.bogerchan.niervisualizer), which no registry serves:
// a spectrum of thin round-capped columns, either mirrored about the middle of the draw area
// (growing up and down from it) or standing on the bottom.
package me.bogerchan.niervisualizer.renderer.columnar;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ColumnarType3Renderer extends FftColumns {
    private static final int COLUMNS = 64;
    private final boolean mirrored;

    public ColumnarType3Renderer(boolean mirrored) {
        super(COLUMNS);
        this.mirrored = mirrored;
        paint.setColor(0xCCFF4081);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void render(Canvas canvas) {
        float step = area.width() / (float) COLUMNS;
        paint.setStrokeWidth(Math.max(1f, step * 0.4f));
        float middle = area.exactCenterY();
        for (int c = 0; c < COLUMNS; c++) {
            float x = area.left + c * step + step / 2f;
            if (mirrored) {
                float half = levels[c] * area.height() * 0.4f;
                canvas.drawLine(x, middle - half, x, middle + half, paint);
            } else {
                canvas.drawLine(x, area.bottom, x, area.bottom - levels[c] * area.height() * 0.8f, paint);
            }
        }
    }
}
