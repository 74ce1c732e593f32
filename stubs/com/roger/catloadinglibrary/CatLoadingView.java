/*
 * Stand-in for CatLoadingView (com.roger.catloadinglibrary), which no registry serves: a
 * DialogFragment showing a drawn cat face circled by a rotating arc, above a GraduallyTextView
 * (id R.id.graduallyTextView) that spells out "LOADING...". Everything is built in code. The app
 * shows it with show(FragmentManager, ""), sets setClickCancelAble and otherwise uses only
 * DialogFragment's own methods.
 */
package com.roger.catloadinglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.techno.fx.video.media.player.ad.R;

public class CatLoadingView extends DialogFragment {
    private GraduallyTextView loadingText;
    private boolean clickCancelable = true;

    public CatLoadingView() {
    }

    /** Whether a touch outside the dialog closes it. */
    public void setClickCancelAble(boolean cancelable) {
        clickCancelable = cancelable;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        float dp = context.getResources().getDisplayMetrics().density;
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(clickCancelable);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (20 * dp);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6202020);
        background.setCornerRadius(16 * dp);
        root.setBackground(background);

        CatView cat = new CatView(context);
        root.addView(cat, new LinearLayout.LayoutParams((int) (96 * dp), (int) (96 * dp)));

        loadingText = new GraduallyTextView(context);
        loadingText.setId(R.id.graduallyTextView);
        loadingText.setText("LOADING...");
        loadingText.setTextColor(Color.WHITE);
        loadingText.setTextSize(16);
        loadingText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (12 * dp);
        root.addView(loadingText, textParams);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loadingText != null) {
            loadingText.startLoading();
        }
    }

    @Override
    public void onStop() {
        if (loadingText != null) {
            loadingText.stopLoading();
        }
        super.onStop();
    }

    /** A cat head with ears and eyes, circled by an arc that turns once every 1.2 s. */
    static class CatView extends View {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path ears = new Path();
        private final RectF bounds = new RectF();

        CatView(Context context) {
            this(context, null);
        }

        CatView(Context context, AttributeSet attrs) {
            super(context, attrs);
            arc.setStyle(Paint.Style.STROKE);
            arc.setStrokeCap(Paint.Cap.ROUND);
            arc.setColor(0xFFFFA726);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            float cx = w / 2f, cy = h / 2f, r = Math.min(w, h) / 2f;
            float stroke = r * 0.1f;
            arc.setStrokeWidth(stroke);
            bounds.set(cx - r + stroke, cy - r + stroke, cx + r - stroke, cy + r - stroke);
            float angle = (SystemClock.uptimeMillis() % 1200L) * 360f / 1200f;
            canvas.drawArc(bounds, angle, 100f, false, arc);

            float head = r * 0.5f;
            fill.setColor(Color.WHITE);
            ears.reset();
            ears.moveTo(cx - head, cy - head * 0.2f);
            ears.lineTo(cx - head * 0.8f, cy - head * 1.3f);
            ears.lineTo(cx - head * 0.2f, cy - head * 0.8f);
            ears.close();
            ears.moveTo(cx + head, cy - head * 0.2f);
            ears.lineTo(cx + head * 0.8f, cy - head * 1.3f);
            ears.lineTo(cx + head * 0.2f, cy - head * 0.8f);
            ears.close();
            canvas.drawPath(ears, fill);
            canvas.drawCircle(cx, cy, head, fill);
            fill.setColor(0xFF202020);
            canvas.drawCircle(cx - head * 0.4f, cy - head * 0.1f, head * 0.12f, fill);
            canvas.drawCircle(cx + head * 0.4f, cy - head * 0.1f, head * 0.12f, fill);
            canvas.drawCircle(cx, cy + head * 0.25f, head * 0.08f, fill);
            postInvalidateOnAnimation();
        }
    }
}
