package com.calleria.user.utilities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry point that Glide's annotation processor would write beside GlideRequests: the same
 * Glide.with calls, typed as GlideRequests. Glide hands out GlideRequests because
 * com.bumptech.glide.GeneratedAppGlideModuleImpl gives it a factory for them.
 */
public final class GlideApp {
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
