/*
 * Forwards each key that reaches the field before the input method, such as back while the
 * keyboard is shown, to one optional listener, then lets the normal handling run.
 */
package com.VeltaVia.sonaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

/** A TextInputEditText that reports the keys reaching it before the keyboard (e.g. back). */
public class CustomTextInputEditText extends TextInputEditText {

    public interface KeyImeChangeListener {
        void onKeyImeChange(int keyCode, KeyEvent event);
    }

    private KeyImeChangeListener keyImeChangeListener;

    public CustomTextInputEditText(Context context) {
        super(context);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One listener at a time; passing null stops the reports.
     */
    public void setKeyImeChangeListener(KeyImeChangeListener listener) {
        keyImeChangeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null)
            keyImeChangeListener.onKeyImeChange(keyCode, event);
        // The listener only observes: the result is still the superclass's, so the key is neither
        // consumed nor blocked here.
        return super.onKeyPreIme(keyCode, event);
    }
}
