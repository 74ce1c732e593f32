package com.VeltaVia.sonaplayer;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's annotation processor generate the app's Glide API in this package:
 * GlideImageLoader (the entry, GlideImageLoader.with(context)), GlideRequests and GlideRequest.
 */
@GlideModule(glideName = "GlideImageLoader")
public final class SonaGlideModule extends AppGlideModule {
}
