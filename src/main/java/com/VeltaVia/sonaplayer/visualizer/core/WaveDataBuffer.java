package com.VeltaVia.sonaplayer.visualizer.core;

/**
 * Bytes [offset, offset + length) of an android.media.audiofx.Visualizer waveform capture:
 * unsigned 8-bit samples, 128 being silence.
 */
public class WaveDataBuffer {
    private final byte[] data;
    private final int offset;
    private final int length;

    public WaveDataBuffer(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public int size() {
        return length;
    }

    /** Sample i, -1..1. */
    public float sample(int i) {
        return ((data[offset + i] & 0xFF) - 128) / 128f;
    }
}
