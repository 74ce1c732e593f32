/*
 * Stand-in for VerticalRecyclerViewFastScroller (xyz.danoz.recyclerviewfastscroller 0.1.3, built
 * on the old support RecyclerView, so not usable with androidx): a vertical bar with a handle
 * beside an androidx RecyclerView. The handle follows the list's scroll position (through
 * getOnScrollListener()); dragging it (or touching the bar) scrolls the list to the proportional
 * adapter position and, when the adapter is a SectionIndexer, shows that position's section in
 * the SectionTitleIndicator. Hidden and untouchable while disabled or when the list fits. Drawn
 * in code.
 */
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class VerticalRecyclerViewFastScroller extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handle = new RectF();
    private final float dp;
    private RecyclerView recyclerView;
    private SectionTitleIndicator sectionIndicator;
    private float fraction; // handle position, 0 = top, 1 = bottom
    private boolean dragging;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (!dragging) {
                fraction = scrollFraction(view);
                invalidate();
            }
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        // The track and handle colours are fixed in this stub, and no custom attribute is read
        // from attrs; the library's scroller instead takes its bar and handle colours from its own
        // styleable XML attributes.
        trackPaint.setColor(0x33888888);
        handlePaint.setColor(0xFF3F51B5);
    }

    /** To be added to the RecyclerView, so the handle follows the list. */
    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        fraction = recyclerView == null ? 0f : scrollFraction(recyclerView);
        invalidate();
    }

    public void setSectionIndicator(SectionTitleIndicator sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            stopDragging();
        }
        invalidate();
    }

    private static float scrollFraction(RecyclerView view) {
        int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
        return range <= 0 ? 0f : Math.max(0f, Math.min(1f, view.computeVerticalScrollOffset() / (float) range));
    }

    private boolean isActive() {
        return isEnabled() && recyclerView != null && recyclerView.getAdapter() != null
                && recyclerView.getAdapter().getItemCount() > 0
                && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    private float handleHeight() {
        return Math.min(48 * dp, getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (24 * dp), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isActive()) {
            return;
        }
        float centerX = getWidth() / 2f;
        canvas.drawRect(centerX - dp, 0, centerX + dp, getHeight(), trackPaint);
        float top = fraction * (getHeight() - handleHeight());
        handle.set(centerX - 3 * dp, top, centerX + 3 * dp, top + handleHeight());
        canvas.drawRoundRect(handle, 3 * dp, 3 * dp, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging && !isActive()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float y) {
        if (!isActive()) {
            stopDragging();
            return;
        }
        float travel = getHeight() - handleHeight();
        fraction = travel <= 0 ? 0f : Math.max(0f, Math.min(1f, (y - handleHeight() / 2f) / travel));
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int position = Math.min(adapter.getItemCount() - 1, (int) (fraction * adapter.getItemCount()));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        invalidate();
        showSection(adapter, position);
    }

    private void showSection(RecyclerView.Adapter<?> adapter, int position) {
        if (sectionIndicator == null) {
            return;
        }
        Object section = null;
        if (adapter instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) adapter;
            int index = indexer.getSectionForPosition(position);
            Object[] sections = indexer.getSections();
            if (sections != null && index >= 0 && index < sections.length) {
                section = sections[index];
            }
        }
        if (section == null) {
            sectionIndicator.setVisibility(INVISIBLE);
            return;
        }
        sectionIndicator.setSection(section);
        sectionIndicator.setVisibility(VISIBLE);
        // The bubble's centre goes level with the handle's centre, kept inside the bubble's parent.
        View parent = sectionIndicator.getParent() instanceof View ? (View) sectionIndicator.getParent() : null;
        int[] mine = new int[2];
        int[] theirs = new int[2];
        getLocationInWindow(mine);
        if (parent != null) {
            parent.getLocationInWindow(theirs);
        }
        float handleCenter = mine[1] + fraction * (getHeight() - handleHeight()) + handleHeight() / 2f;
        float y = handleCenter - theirs[1] - sectionIndicator.getHeight() / 2f;
        if (parent != null) {
            y = Math.max(0f, Math.min(y, parent.getHeight() - sectionIndicator.getHeight()));
        }
        sectionIndicator.setY(y);
    }

    private void stopDragging() {
        dragging = false;
        if (sectionIndicator != null) {
            sectionIndicator.setVisibility(INVISIBLE);
        }
    }
}
