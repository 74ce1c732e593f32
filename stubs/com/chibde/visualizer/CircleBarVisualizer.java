// Stand-in for the chibde audio visualizer library (com.chibde.visualizer), which no registry
// serves: bars standing out from a circle in the middle of the view, as long as the waveform.
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class CircleBarVisualizer extends BaseVisualizer {
    private static final int BARS = 120;

    public CircleBarVisualizer(Context context) {
        super(context);
    }

    public CircleBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawCapture(Canvas canvas, byte[] data) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        paint.setStrokeWidth(Math.max(1f, (float) (2 * Math.PI * radius / BARS) * 0.6f));
        for (int i = 0; i < BARS; i++) {
            float length = Math.abs(sample(data, i * data.length / BARS)) * radius;
            double angle = 2 * Math.PI * i / BARS;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + cos * radius, cy + sin * radius,
                    cx + cos * (radius + length), cy + sin * (radius + length), paint);
        }
    }
}
