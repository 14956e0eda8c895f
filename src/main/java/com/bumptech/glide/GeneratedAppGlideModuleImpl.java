package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.calleria.user.utilities.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, written by hand where Glide's annotation processor would generate it
 * (it does not run in this build). Glide loads this class by name and, through the factory below,
 * makes every RequestManager a GlideRequests, which GlideApp.with relies on. No other options or
 * components are set.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    /**
     * The app declares no Glide modules in its manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode requestManagerTreeNode, @NonNull Context context) {
                return new GlideRequests(glide, lifecycle, requestManagerTreeNode, context);
            }
        };
    }
}
