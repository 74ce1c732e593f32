// Stand-in for the VerticalViewPager library (me.kaelaela.verticalviewpager), which no registry
// serves: an androidx ViewPager that pages up and down. Touch events reach the horizontal pager
// with x and y swapped, and the default transformer moves the pages onto a vertical line.
package me.kaelaela.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import androidx.viewpager.widget.ViewPager;
import me.kaelaela.verticalviewpager.transforms.DefaultTransformer;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new DefaultTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    // Maps the event's position so that a vertical drag reads as a horizontal one, scaled to the
    // other axis. Calling it twice gives back the original position.
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            event.setLocation(event.getY() / height * width, event.getX() / width * height);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
