/*
 * Stand-in for AdSize of Facebook Audience Network (com.facebook.ads), an ad service the app is
 * not rebuilt against: the stand-in AdView never fills, so a size is only carried along.
 */
package com.facebook.ads;

public final class AdSize {
    /** Full width, 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** In dp; -1 means the full width. */
    public int getWidth() {
        return width;
    }

    /** In dp. */
    public int getHeight() {
        return height;
    }
}
