package com.VeltaVia.sonaplayer.pages;

import com.techno.fx.video.media.player.ad.R;

/** The effects pager's pages, in the order MainActivity.EffectsPagerAdapter shows them. */
public enum Page {
    /** Bass, virtualizer and treble knobs. */
    BASS("Bass", R.layout.effects_page_bass),
    /** Volume and loudness knobs, equalizer presets. */
    VOLUME("Volume", R.layout.effects_page_volume),
    /** Balance and tempo knobs, reverb presets. */
    BALANCE("Balance", R.layout.effects_page_balance);

    private final String title;
    private final int layoutId;

    Page(String title, int layoutId) {
        this.title = title;
        this.layoutId = layoutId;
    }

    public String title() {
        return title;
    }

    public int layoutId() {
        return layoutId;
    }
}
