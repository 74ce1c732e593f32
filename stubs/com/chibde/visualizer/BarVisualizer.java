// Stand-in for the chibde audio visualizer library (com.chibde.visualizer), which no registry
// serves: vertical bars rising from the bottom, one per density step, as high as the waveform.
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class BarVisualizer extends BaseVisualizer {
    private float density = 50;

    public BarVisualizer(Context context) {
        super(context);
    }

    public BarVisualizer(Context context, AttributeSet attrs) {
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
        int count = (int) density;
        float step = getWidth() / (float) count;
        paint.setStrokeWidth(Math.max(1f, step * 0.7f));
        float bottom = getHeight();
        for (int i = 0; i < count; i++) {
            float amp = Math.abs(sample(data, i * data.length / count));
            float x = step * i + step / 2f;
            canvas.drawLine(x, bottom, x, bottom - amp * bottom, paint);
        }
    }
}
