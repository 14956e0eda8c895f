package com.calleria.user.utilities;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions type that Glide's annotation processor would write beside GlideRequests;
 * GlideRequests keeps its options in one. The app adds no options of its own, so nothing is
 * added to RequestOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
