// Stand-in for the NierVisualizer library (me.bogerchan.niervisualizer), which no registry serves:
// the base of its columnar renderers: the draw area, a paint, and the spectrum of the latest capture
// as one level a column.
package me.bogerchan.niervisualizer.renderer.columnar;

import android.graphics.Paint;
import android.graphics.Rect;
import me.bogerchan.niervisualizer.renderer.IRenderer;

abstract class FftColumns implements IRenderer {
    private static final double FULL_SCALE = Math.log10(1 + 128);
    protected final float[] levels;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Rect area = new Rect();

    FftColumns(int columns) {
        levels = new float[columns];
    }

    @Override
    public void onStart(int captureSize) {
        java.util.Arrays.fill(levels, 0f);
    }

    @Override
    public void calculate(Rect drawArea, byte[] wave, byte[] fft) {
        area.set(drawArea);
        update(fft);
    }

    // Fills levels with one value in [0, 1] per column from Visualizer FFT bytes (index 0 is DC,
    // 1 is Nyquist, then re/im pairs of bins 1 ..). The columns split the lower half of the bins,
    // where music has most of its energy; a level falls back slowly instead of dropping at once.
    private void update(byte[] fft) {
        int columns = levels.length;
        if (fft == null || fft.length < 4) {
            for (int c = 0; c < columns; c++) {
                levels[c] *= 0.8f;
            }
            return;
        }
        int bins = fft.length / 2 - 1;
        int used = Math.max(columns, bins / 2);
        for (int c = 0; c < columns; c++) {
            int from = 1 + c * used / columns;
            int to = Math.max(from + 1, 1 + (c + 1) * used / columns);
            double sum = 0;
            int count = 0;
            for (int k = from; k < to && 2 * k + 1 < fft.length; k++) {
                sum += Math.hypot(fft[2 * k], fft[2 * k + 1]);
                count++;
            }
            float level = count == 0 ? 0f : (float) Math.min(1.0, Math.log10(1 + sum / count) / FULL_SCALE);
            levels[c] = Math.max(level, levels[c] * 0.8f);
        }
    }
}
