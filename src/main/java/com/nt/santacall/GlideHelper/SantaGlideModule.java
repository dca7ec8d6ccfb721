package com.nt.santacall.GlideHelper;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide finds it through com.bumptech.glide.GeneratedAppGlideModuleImpl,
 * which is written by hand because Glide's annotation processor does not run in this build.
 */
@GlideModule
public final class SantaGlideModule extends AppGlideModule {
}
