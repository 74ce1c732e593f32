package com.VeltaVia.sonaplayer.visualizer.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerRenderer;
import com.VeltaVia.sonaplayer.visualizer.core.WaveDataBuffer;

/**
 * The spectrum as bars standing on the bottom edge, coloured through the rainbow from the low bins
 * (red) to the high ones (violet).
 */
public class RainbowSpectrumRenderer extends VisualizerRenderer {
    private final Paint paint = new Paint();
    private final float[] hsv = {0, 1, 1};

    public RainbowSpectrumRenderer(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public void render(Canvas canvas, float[] levels, int levelCount, WaveDataBuffer wave) {
        float step = width / (float) levelCount;
        for (int bin = 0; bin < levelCount; bin++) {
            hsv[0] = 300f * bin / levelCount;
            paint.setColor(Color.HSVToColor(hsv));
            float left = bin * step;
            canvas.drawRect(left, height - levels[bin] * height, left + step, height, paint);
        }
    }
}
