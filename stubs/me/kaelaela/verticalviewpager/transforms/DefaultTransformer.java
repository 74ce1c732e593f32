// Stand-in for the VerticalViewPager library (me.kaelaela.verticalviewpager), which no registry
// serves: its plain vertical slide. Each page is moved back over the current one horizontally and
// shifted up or down by its position, so the pages slide vertically.
package me.kaelaela.verticalviewpager.transforms;

import android.view.View;
import androidx.viewpager.widget.ViewPager;

public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(page.getHeight() * position);
        page.setAlpha(position < -1 || position > 1 ? 0f : 1f);
    }
}
