package com.VeltaVia.sonaplayer.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.techno.fx.video.media.player.ad.R;
import me.kaelaela.verticalviewpager.VerticalViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// MainActivity.EffectsPagerAdapter inflates Page.values()[position].layoutId() and hands page 0 to
// setupEffectKnobs, page 1 to initEqListener and initViewPager, page 2 to setupReverbPager and
// setupBalanceAndTempoKnobs; each looks up these views by id and casts them to these types.
// A plain Application: these classes need nothing of the app's own.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageTest {
    @Test
    public void eachPageInflatesTheViewsItsSetupLooksUp() {
        int[][] ids = {
                {R.id.bass_wrapper, R.id.bassKnob, R.id.virtualKnob, R.id.trableKnob},
                {R.id.volume_view, R.id.volume_knob, R.id.loud_knob, R.id.equalizer_viewpager},
                {R.id.channel_view, R.id.channel_knob, R.id.tempo_knob, R.id.reverb_pager}};
        Class<?>[][] types = {
                {LinearLayout.class, Croller.class, Croller.class, Croller.class},
                {LinearLayout.class, Croller.class, Croller.class, VerticalViewPager.class},
                {LinearLayout.class, Croller.class, Croller.class, VerticalViewPager.class}};
        assertEquals(3, Page.values().length);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int position = 0; position < 3; position++) {
            View page = LayoutInflater.from(parent.getContext())
                    .inflate(Page.values()[position].layoutId(), parent, false);
            for (int i = 0; i < 4; i++) {
                View view = page.findViewById(ids[position][i]);
                assertTrue(position + "/" + i, types[position][i].isInstance(view));
            }
        }
    }
}
