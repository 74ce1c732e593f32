// Stand-in for the chibde audio visualizer library (com.chibde.visualizer), which no registry
// serves: the waveform of the last capture as a line across the view.
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class LineVisualizer extends BaseVisualizer {
    private final Path path = new Path();

    public LineVisualizer(Context context) {
        this(context, null);
    }

    public LineVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void drawCapture(Canvas canvas, byte[] data) {
        if (data.length < 2) {
            return;
        }
        float middle = getHeight() / 2f;
        float step = getWidth() / (float) (data.length - 1);
        path.rewind();
        path.moveTo(0, middle - sample(data, 0) * middle);
        for (int i = 1; i < data.length; i++) {
            path.lineTo(step * i, middle - sample(data, i) * middle);
        }
        canvas.drawPath(path, paint);
    }
}
