/*
 * Stand-in for SectionTitleIndicator (xyz.danoz.recyclerviewfastscroller 0.1.3), which no
 * registry serves for androidx RecyclerView: a bubble showing the title of the section under the
 * fast scroller's handle. It starts hidden; VerticalRecyclerViewFastScroller shows it, sets its
 * section and moves it beside the handle while the handle is dragged. Drawn in code.
 */
package xyz.danoz.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SectionTitleIndicator extends View {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final float dp;
    private String title = "";

    public SectionTitleIndicator(Context context) {
        this(context, null);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        bubblePaint.setColor(0xE0303F9F);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24 * dp);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setVisibility(INVISIBLE);
    }

    /** Shows section.toString(), or nothing for null. */
    public void setSection(Object section) {
        setTitleText(section == null ? "" : section.toString());
    }

    public void setTitleText(String text) {
        String newTitle = text == null ? "" : text;
        if (!newTitle.equals(title)) {
            title = newTitle;
            requestLayout();
            invalidate();
        }
    }

    public String getTitleText() {
        return title;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (64 * dp);
        int width = (int) Math.max(height, textPaint.measureText(title) + 32 * dp);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        bubble.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bubble, radius, radius, bubblePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(title, getWidth() / 2f, baseline, textPaint);
    }
}
