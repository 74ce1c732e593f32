// Stand-in for the chibde audio visualizer library (com.chibde.visualizer), which no registry
// serves: bars mirrored above and below a centre line, one per density step.
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class LineBarVisualizer extends BaseVisualizer {
    private float density = 50;

    public LineBarVisualizer(Context context) {
        super(context);
    }

    public LineBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The number of bars across the width, kept between 10 and 256.
    public void setDensity(float density) {
        this.density = Math.max(10, Math.min(256, density));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] data = bytes;
        if (data == null || data.length == 0) {
            return;
        }
        float middle = getHeight() / 2f;
        paint.setStrokeWidth(1f);
        canvas.drawLine(0, middle, getWidth(), middle, paint);
        int count = (int) density;
        float step = getWidth() / (float) count;
        paint.setStrokeWidth(Math.max(1f, step * 0.6f));
        for (int i = 0; i < count; i++) {
            float half = Math.abs(sample(data, i * data.length / count)) * middle;
            float x = step * i + step / 2f;
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
    }
}
