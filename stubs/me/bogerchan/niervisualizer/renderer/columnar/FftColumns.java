// Stand-in for the NierVisualizer library (me.bogerchan.niervisualizer), which no registry serves:
// the spectrum maths shared by its columnar renderers.
package me.bogerchan.niervisualizer.renderer.columnar;

final class FftColumns {
    private static final double FULL_SCALE = Math.log10(1 + 128);

    private FftColumns() {
    }

    // Fills levels with one value in [0, 1] per column from Visualizer FFT bytes (index 0 is DC,
    // 1 is Nyquist, then re/im pairs of bins 1 ..). The columns split the lower half of the bins,
    // where music has most of its energy; a level falls back slowly instead of dropping at once.
    static void update(byte[] fft, float[] levels) {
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
