// Stand-in for the RotateLayout library (com.github.rongi.rotate_layout), which no registry
// serves: a layout that shows its one child turned a quarter turn counter-clockwise (270 degrees),
// so a horizontal SeekBar inside stands upright with its maximum at the top. The child is measured
// and laid out with width and height swapped; drawing and touches follow the child's rotation.
package com.github.rongi.rotate_layout.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RotateLayout extends ViewGroup {
    private static final float ANGLE = 270f;

    public RotateLayout(Context context) {
        this(context, null);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View child() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = child();
        if (child == null || child.getVisibility() == GONE) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
            return;
        }
        // The child's width is bounded by this layout's height and its height by the width.
        measureChild(child, heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthMeasureSpec),
                resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = child();
        if (child == null || child.getVisibility() == GONE) {
            return;
        }
        int width = r - l;
        int height = b - t;
        // Laid out with the sides swapped and centred, so that turning it about its centre makes
        // it fill this layout exactly.
        int left = (width - height) / 2;
        int top = (height - width) / 2;
        child.layout(left, top, left + height, top + width);
        child.setPivotX(height / 2f);
        child.setPivotY(width / 2f);
        child.setRotation(ANGLE);
    }
}
