package com.nt.santacall.GlideHelper;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type that {@link GlideRequests} keeps as its defaults. The app adds no
 * options of its own, so it is a plain {@link RequestOptions}.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
