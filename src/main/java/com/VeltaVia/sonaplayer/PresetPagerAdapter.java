/*
 * Holds an ordered list of fragments and serves them as the pages of a ViewPager.
 * PresetPagerBuilder collects fragments through chained addFragment calls, and build wraps that
 * list in the adapter, so page positions follow the order of the calls.
 */
package com.VeltaVia.sonaplayer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The preset pagers' adapter, one fragment a page, built with PresetPagerBuilder. */
public class PresetPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    private PresetPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach the resumed
        // state; neighbouring pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public static class PresetPagerBuilder {
        private final FragmentManager fragmentManager;
        private final List<Fragment> fragments = new ArrayList<>();

        public PresetPagerBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /** Adds the next page. */
        public PresetPagerBuilder addFragment(Fragment fragment) {
            fragments.add(fragment);
            return this;
        }

        public PagerAdapter build() {
            // The adapter keeps the builder's own list, not a copy, so adding to the builder after
            // build changes the pages it serves.
            return new PresetPagerAdapter(fragmentManager, fragments);
        }
    }
}
