// Stand-in for the chibde audio visualizer library (com.chibde.visualizer), which no registry
// serves: vertical bars rising from the bottom, one per density step, as high as the waveform.
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class BarVisualizer extends DensityBarVisualizer {
    public BarVisualizer(Context context) {
        super(context);
    }

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawCapture(Canvas canvas, byte[] data) {
        float bottom = getHeight();
        drawBars(data, 0.7f, (x, amp) -> canvas.drawLine(x, bottom, x, bottom - amp * bottom, paint));
    }
}
