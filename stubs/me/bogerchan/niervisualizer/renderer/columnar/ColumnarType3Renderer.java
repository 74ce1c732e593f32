// Stand-in for the NierVisualizer library (me.bogerchan.niervisualizer), which no registry serves:
// a spectrum of thin round-capped columns, either mirrored about the middle of the draw area
// (growing up and down from it) or standing on the bottom.
package me.bogerchan.niervisualizer.renderer.columnar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import me.bogerchan.niervisualizer.renderer.IRenderer;

public class ColumnarType3Renderer implements IRenderer {
    private static final int COLUMNS = 64;
    private final boolean mirrored;
    private final float[] levels = new float[COLUMNS];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect area = new Rect();

    public ColumnarType3Renderer(boolean mirrored) {
        this.mirrored = mirrored;
        paint.setColor(0xCCFF4081);
        paint.setStrokeCap(Paint.Cap.ROUND);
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
