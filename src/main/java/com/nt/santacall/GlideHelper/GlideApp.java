package com.nt.santacall.GlideHelper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * The app's entry to Glide. Glide builds its request managers through the factory of
 * com.bumptech.glide.GeneratedAppGlideModuleImpl, so every manager it returns is a
 * {@link GlideRequests}.
 */
public final class GlideApp {
  private GlideApp() {
  }

  /**
   * The manager follows the lifecycle of the given context: an activity's requests stop with that
   * activity, an application context's live as long as the app.
   */
  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }
}
