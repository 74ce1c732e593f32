/*
 * Turns raw touches on a RecyclerView into tap and long-press callbacks. A GestureDetector
 * classifies the events: onInterceptTouchEvent reports a confirmed single tap, and the detector's
 * onLongPress reports a long press. Both find the row under the finger, its adapter position and,
 * through deepestChild, the innermost visible view hit. Touches are never consumed, so scrolling
 * and the rows' own handling go on.
 */
package com.VeltaVia.sonaplayer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the rows of a RecyclerView with the deepest view under the
 * finger (so a row's menu button tells apart from the row) and the row's adapter position.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final ItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener clickListener) {
        listener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true on the up of a single tap makes the detector's onTouchEvent
                // report true for that event, which is when onInterceptTouchEvent sends a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A long press over empty space, or over a row with no adapter position, is
                // dropped.
                int position = row == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(row);
                if (position != RecyclerView.NO_POSITION)
                    listener.onItemLongClick(deepestChild(row, e.getX() - row.getX(), e.getY() - row.getY()), position);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector is fed only while the finger is over a row, so events between rows never
        // reach it.
        if (row != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(row);
            if (position != RecyclerView.NO_POSITION)
                listener.onItemClick(deepestChild(row, e.getX() - row.getX(), e.getY() - row.getY()), position);
        }
        // Returning false lets the RecyclerView and its children keep handling every touch; this
        // listener only observes.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    // The topmost visible descendant of view containing (x, y), given in view's coordinates.
    private static View deepestChild(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first because later children are drawn on top.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // The point is in the parent's coordinates; adding its scroll and subtracting the
                // child's position (getX includes translation) gives the point in the child's
                // coordinates. Example: x 120, scroll 0, child at 100 gives 20.
                float childX = x + group.getScrollX() - child.getX();
                float childY = y + group.getScrollY() - child.getY();
                if (child.getVisibility() == View.VISIBLE && childX >= 0 && childY >= 0
                        && childX < child.getWidth() && childY < child.getHeight())
                    return deepestChild(child, childX, childY);
            }
        }
        // No visible child contains the point, so this view is the deepest hit, for example a leaf
        // view or a row's background.
        return view;
    }
}
