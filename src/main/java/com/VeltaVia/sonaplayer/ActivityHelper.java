package com.VeltaVia.sonaplayer;

import android.app.Activity;

import com.techno.fx.video.media.player.ad.R;

/**
 * Window animations between the screens. The callers pass the index that the preferences
 * "enterAnim" (default 6) and "exitAnim" (default 0) hold, right after starting or finishing an
 * activity.
 */
public class ActivityHelper {

    // {enter, exit} per index.
    private static final int[][] TRANSITIONS = {
            {android.R.anim.fade_in, android.R.anim.fade_out},
            {android.R.anim.slide_in_left, android.R.anim.slide_out_right},
            {R.anim.left_anim, android.R.anim.fade_out},
            {R.anim.right_anim, android.R.anim.fade_out},
            {R.anim.bottom_up, android.R.anim.fade_out},
            {R.anim.slide_in_up, R.anim.slide_out_up},
            {R.anim.dialog_enter, R.anim.dialog_exit},
            {R.anim.zoom_in_default, R.anim.zoom_out_default},
    };

    /** An index outside the table leaves the system's default animation. */
    public static void applyTransition(Activity activity, int index) {
        if (index < 0 || index >= TRANSITIONS.length)
            return;
        activity.overridePendingTransition(TRANSITIONS[index][0], TRANSITIONS[index][1]);
    }
}
