// Stand-in for the Croller knob library (com.sdsmdg.harjot.crollerTest), which no registry serves:
// a rotary knob drawn in code. It keeps min, max and progress, draws a knob body with a pointer, a
// track arc and a progress arc over a 300 degree sweep, and turns to the finger while dragged.
// The listener hears of touch start and end, and of every progress change, including each
// setProgress call (the app moves knobs with setProgress and reacts in onProgressChanged).
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class Croller extends View {
    private static final float START_ANGLE = 120f;
    private static final float SWEEP_ANGLE = 300f;

    private int min = 0;
    private int max = 10;
    // The last value asked for. The knob shows and reports it clamped to [min, max], so a value
    // restored before setMax widens the range still lands once the range is set.
    private int progress = 0;
    private float progressRadius = -1f;
    private float primaryStrokeWidth;
    private OnCrollerChangeListener listener;

    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public Croller(Context context) {
        this(context, null);
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        primaryStrokeWidth = 6f * density;
        bodyPaint.setColor(0xFF2B2B33);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF536DFE);
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeCap(Paint.Cap.ROUND);
        pointerPaint.setColor(0xFFE8EAF6);
        setClickable(true);
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return Math.max(min, Math.min(max, progress));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress());
        }
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(max, min);
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = Math.min(min, max);
        invalidate();
    }

    public void setProgressRadius(float radius) {
        this.progressRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setProgressPrimaryStrokeWidth(float width) {
        this.primaryStrokeWidth = width;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float radius = progressRadius > 0 ? progressRadius : 60f * getResources().getDisplayMetrics().density;
        int size = (int) Math.ceil(2 * (radius + primaryStrokeWidth));
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    // The arc radius: the one asked for, shrunk when the view is too small to show it whole.
    private float radius() {
        float room = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - primaryStrokeWidth;
        float radius = progressRadius > 0 ? Math.min(progressRadius, room) : room;
        return Math.max(radius, 1f);
    }

    private float fraction() {
        return max == min ? 0f : (getProgress() - min) / (float) (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float radius = radius();
        int alpha = isEnabled() ? 255 : 100;

        canvas.drawCircle(cx, cy, radius * 0.78f, bodyPaint);

        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        trackPaint.setStrokeWidth(Math.max(1f, primaryStrokeWidth / 2f));
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        float sweep = SWEEP_ANGLE * fraction();
        progressPaint.setStrokeWidth(primaryStrokeWidth);
        progressPaint.setAlpha(alpha);
        if (sweep > 0f) {
            canvas.drawArc(arcBounds, START_ANGLE, sweep, false, progressPaint);
        }

        double angle = Math.toRadians(START_ANGLE + sweep);
        pointerPaint.setStrokeWidth(Math.max(2f, primaryStrokeWidth / 2f));
        pointerPaint.setAlpha(alpha);
        canvas.drawLine(cx + (float) Math.cos(angle) * radius * 0.35f, cy + (float) Math.sin(angle) * radius * 0.35f,
                cx + (float) Math.cos(angle) * radius * 0.65f, cy + (float) Math.sin(angle) * radius * 0.65f,
                pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a surrounding pager from taking the drag away from the knob.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Maps the finger's angle around the centre to a progress value. In the gap below the knob
    // the value stays at the end it is nearer to, so a drag past either end never jumps across.
    private void turnTo(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
        double along = ((angle - START_ANGLE) % 360 + 360) % 360;
        int value;
        if (along > SWEEP_ANGLE) {
            value = fraction() >= 0.5f ? max : min;
        } else {
            value = min + (int) Math.round(along / SWEEP_ANGLE * (max - min));
        }
        if (value != getProgress()) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, value);
            }
        }
    }
}
