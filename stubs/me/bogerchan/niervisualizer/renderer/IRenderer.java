// Stand-in for the NierVisualizer library (me.bogerchan.niervisualizer), which no registry serves:
// what NierVisualizerManager asks of each renderer it draws on the surface.
package me.bogerchan.niervisualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface IRenderer {
    // Called once before drawing starts, with the number of bytes each capture will hold.
    void onStart(int captureSize);

    // Works out the next frame from the latest capture; wave or fft is null until one arrives.
    // wave is unsigned 8-bit PCM; fft is Visualizer's layout (DC, Nyquist, then re/im pairs).
    void calculate(Rect drawArea, byte[] wave, byte[] fft);

    void render(Canvas canvas);
}
