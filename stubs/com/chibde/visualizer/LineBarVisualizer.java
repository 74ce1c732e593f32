// Stand-in for the chibde audio visualizer library (com.chibde.visualizer), which no registry
// serves: bars mirrored above and below a centre line, one per density step.
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class LineBarVisualizer extends DensityBarVisualizer {
    public LineBarVisualizer(Context context) {
        super(context);
    }

    public LineBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawCapture(Canvas canvas, byte[] data) {
        float middle = getHeight() / 2f;
        paint.setStrokeWidth(1f);
        canvas.drawLine(0, middle, getWidth(), middle, paint);
        drawBars(data, 0.6f, (x, amp) -> canvas.drawLine(x, middle - amp * middle, x, middle + amp * middle, paint));
    }
}
