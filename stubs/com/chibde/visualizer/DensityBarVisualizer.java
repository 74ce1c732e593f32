// Stand-in for the chibde audio visualizer library (com.chibde.visualizer), which no registry
// serves: the base of its bar views that take a density, one bar per density step.
package com.chibde.visualizer;

import android.content.Context;
import android.util.AttributeSet;

public abstract class DensityBarVisualizer extends BaseVisualizer {
    private float density = 50;

    public DensityBarVisualizer(Context context) {
        super(context);
    }

    public DensityBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The number of bars across the width, kept between 10 and 256.
    public void setDensity(float density) {
        this.density = Math.max(10, Math.min(256, density));
        invalidate();
    }

    // One bar a density step across the width, share of the step wide (at least 1 px): bar gets
    // the middle of the step and the capture's magnitude there, in [0, 1].
    protected void drawBars(byte[] data, float share, Bar bar) {
        int count = (int) density;
        float step = getWidth() / (float) count;
        paint.setStrokeWidth(Math.max(1f, step * share));
        for (int i = 0; i < count; i++) {
            bar.draw(step * i + step / 2f, Math.abs(sample(data, i * data.length / count)));
        }
    }

    protected interface Bar {
        void draw(float x, float amplitude);
    }
}
