package com.VeltaVia.sonaplayer.visualizer.core;

/**
 * Bytes [offset, offset + length) of an android.media.audiofx.Visualizer FFT capture. In that
 * layout byte 0 is the real part of bin 0 (DC), byte 1 the real part of the highest bin, and each
 * bin k >= 1 is the signed pair (real, imaginary) at bytes 2k and 2k + 1.
 */
public class FftDataBuffer {
    private static final double FULL_SCALE = Math.log10(1 + 128);

    private final byte[] data;
    private final int offset;
    private final int length;

    public FftDataBuffer(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public int binCount() {
        return length / 2;
    }

    /** Magnitude of bin k on a log scale, 0 for silence, 1 at full scale (128) and above. */
    public float level(int bin) {
        double magnitude;
        if (bin == 0) {
            magnitude = Math.abs(data[offset]);
        } else {
            magnitude = Math.hypot(data[offset + 2 * bin], data[offset + 2 * bin + 1]);
        }
        return (float) Math.min(1, Math.log10(1 + magnitude) / FULL_SCALE);
    }
}
