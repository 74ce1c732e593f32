/*
 * Stand-in for GraduallyTextView (com.roger.catloadinglibrary), which no registry serves: a
 * TextView whose text is revealed letter by letter, over and over, while loading. The app only
 * casts it (the one in CatLoadingView's dialog, id R.id.graduallyTextView) and resizes it.
 */
package com.roger.catloadinglibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class GraduallyTextView extends TextView {
    private static final long STEP_MS = 180L;
    private final ForegroundColorSpan hiddenSpan = new ForegroundColorSpan(Color.TRANSPARENT);
    private boolean loading;
    private int shown;

    // Shows one more letter each step; the letters not shown yet keep their place but are transparent.
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!loading) {
                return;
            }
            CharSequence text = getText();
            if (!(text instanceof Spannable)) {
                setText(text, BufferType.SPANNABLE);
                text = getText();
            }
            Spannable spannable = (Spannable) text;
            int length = spannable.length();
            shown = shown >= length ? 0 : shown + 1;
            spannable.removeSpan(hiddenSpan);
            if (shown < length) {
                spannable.setSpan(hiddenSpan, shown, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            postDelayed(this, STEP_MS);
        }
    };

    public GraduallyTextView(Context context) {
        super(context);
    }

    public GraduallyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        shown = 0;
        removeCallbacks(step);
        post(step);
    }

    public void stopLoading() {
        loading = false;
        removeCallbacks(step);
        CharSequence text = getText();
        if (text instanceof Spannable) {
            ((Spannable) text).removeSpan(hiddenSpan);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loading) {
            removeCallbacks(step);
            post(step);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
