package com.VeltaVia.sonaplayer.visualizer.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerRenderer;
import com.VeltaVia.sonaplayer.visualizer.core.WaveDataBuffer;

/**
 * The spectrum as a grid of tiles, like a LED panel: 32 columns, each the loudest of its share of
 * the bins, lit from the bottom up to its level; unlit tiles stay dim.
 */
public class OriginTextureRenderer extends VisualizerRenderer {
    private static final int COLUMNS = 32;
    private static final int ROWS = 16;
    private final Paint lit = new Paint();
    private final Paint unlit = new Paint();

    public OriginTextureRenderer(Context context, int width, int height) {
        super(context, width, height);
        lit.setColor(0xFF00E676);
        unlit.setColor(0xFF1B3A24);
    }

    @Override
    public void render(Canvas canvas, float[] levels, int levelCount, WaveDataBuffer wave) {
        float tileWidth = width / (float) COLUMNS;
        float tileHeight = height / (float) ROWS;
        for (int column = 0; column < COLUMNS; column++) {
            float level = 0;
            for (int bin = column * levelCount / COLUMNS; bin < (column + 1) * levelCount / COLUMNS; bin++) {
                level = Math.max(level, levels[bin]);
            }
            int litRows = Math.round(level * ROWS);
            for (int row = 0; row < ROWS; row++) {
                float left = column * tileWidth;
                float bottom = height - row * tileHeight;
                canvas.drawRect(left + 1, bottom - tileHeight + 1, left + tileWidth - 1, bottom - 1,
                        row < litRows ? lit : unlit);
            }
        }
    }
}
