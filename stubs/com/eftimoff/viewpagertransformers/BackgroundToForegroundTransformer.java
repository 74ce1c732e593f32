// Stand-in for the ViewPagerTransforms library (com.eftimoff.viewpagertransformers), which no
// registry serves for androidx (the published one is built on the old support ViewPager): the
// outgoing page slides away as usual while the incoming one stays in place behind it and grows
// from half size to full. Use it with reverse drawing order so the incoming page is drawn behind.
package com.eftimoff.viewpagertransformers;

import android.view.View;
import androidx.viewpager.widget.ViewPager;

public class BackgroundToForegroundTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        if (position > 0f && position < 1f) {
            float scale = 1f - 0.5f * position;
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1f - position * 0.5f);
        } else {
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setAlpha(1f);
        }
    }
}
