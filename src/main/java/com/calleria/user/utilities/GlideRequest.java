/*
 * Typed Glide request builder for this app: every option and load method defers to RequestBuilder
 * and casts the result back to GlideRequest. This lets chained calls keep the subtype instead of
 * falling back to the base type. The casts hold because the base methods return this builder or a
 * clone of it, and Object.clone keeps the runtime class. GlideRequests creates these builders
 * through the constructors, and getDownloadOnlyRequest rebuilds one for File downloads.
 */
package com.calleria.user.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copies the state of an existing builder into a new one with a different transcode class;
     * getDownloadOnlyRequest uses this.
     */
    GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> requestBuilder) {
        super(transcodeClass, requestBuilder);
    }

    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                 Context context) {
        // Starts a fresh builder bound to the given Glide instance and request manager;
        // GlideRequests.as calls this.
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // Wraps this builder in a File-typed request and applies Glide's download-only options, so
        // download calls also yield a GlideRequest.
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the requested size by the factor, which Glide requires to lie between 0 and 1;
        // for example, 0.5 on a 200 by 100 target asks for about 100 by 50.
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // When true, a load that misses the memory and disk caches fails instead of fetching from
        // the source.
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // Chooses whether source data, transformed data, both or neither are kept in the disk
        // cache for this request.
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // The placeholder is shown while the load runs; the resource id and Drawable overloads
        // behave alike.
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
        // The fallback is shown when the model passed to load is null, unlike the error image,
        // which covers failed loads.
        return (GlideRequest<TranscodeType>) super.fallback(resourceId);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.fallback(drawable);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        // Error image for failed loads; the Drawable overload below takes an already built
        // drawable instead of a resource id.
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.error(drawable);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        // Skipping the memory cache still leaves disk caching as set by diskCacheStrategy.
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Fixes the target size in pixels instead of taking it from the view; override(size) below
        // uses one value for both sides, so override(100) equals override(100, 100).
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> override(int size) {
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> signature(@NonNull Key key) {
        // The key becomes part of the cache key, so changing it forces a fresh load of data that
        // would otherwise come from the cache.
        return (GlideRequest<TranscodeType>) super.signature(key);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
        // Stores an arbitrary typed option that decoders and encoders can read by its Option key.
        return (GlideRequest<TranscodeType>) super.set(option, y);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        return (GlideRequest<TranscodeType>) super.encodeFormat(compressFormat);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> encodeQuality(int quality) {
        // Quality from 0 to 100 used when transformed bitmaps are re-encoded into the disk cache;
        // it is paired with encodeFormat above.
        return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
        // Picks a video frame by time in microseconds, so 2000000 asks for the frame at two
        // seconds.
        return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat decodeFormat) {
        return (GlideRequest<TranscodeType>) super.format(decodeFormat);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequest<TranscodeType>) super.downsample(downsampleStrategy);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> timeout(int timeoutMs) {
        // Timeout in milliseconds for fetching the source over the network.
        return (GlideRequest<TranscodeType>) super.timeout(timeoutMs);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        // The optional variants skip the transformation for resource types it can't handle, while
        // centerCrop, fitCenter, centerInside and circleCrop make such loads fail.
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        // Crops to a circle inscribed in the target, so a 100 by 60 target yields a 60 pixel
        // circle centered in it.
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        // The varargs form applies all given transformations in order, each to the output of the
        // previous one.
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Marked deprecated; transform with the same varargs takes these arguments.
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> optionalTransform(
            @NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass,
                                                             @NonNull Transformation<Y> transformation) {
        // Ties a transformation to one resource class; the optional form leaves other classes
        // untransformed.
        return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> resourceClass,
                                                     @NonNull Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> dontTransform() {
        // Removes all transformations set so far, including any from applied options.
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        // Turns off the transition animation when the resource is displayed.
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> baseRequestOptions) {
        // Merges the given options into this builder's options; settings applied later override
        // earlier ones.
        return (GlideRequest<TranscodeType>) super.apply(baseRequestOptions);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> transition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> listener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        // listener replaces any listeners already set, while addListener below appends to them.
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> addListener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> requestBuilder) {
        // Runs a separate request when this one fails and shows its result in place of an error
        // drawable.
        return (GlideRequest<TranscodeType>) super.error(requestBuilder);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType> requestBuilder) {
        // Starts the thumbnail request alongside the main one; its result is shown only until the
        // full resource arrives.
        return (GlideRequest<TranscodeType>) super.thumbnail(requestBuilder);
    }

    /**
     * @inheritDoc
     */
    @SafeVarargs
    @NonNull
    @Override
    public final GlideRequest<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType>... requestBuilders) {
        // Declared final because @SafeVarargs is only allowed on methods that can't be overridden.
        return (GlideRequest<TranscodeType>) super.thumbnail(requestBuilders);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // Loads the same model scaled by the factor as a thumbnail; 0.1 on a 1000 pixel wide
        // target gives a 100 pixel wide preview.
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object o) {
        // The load overloads set the model; this Object form accepts any type for which a model
        // loader is registered.
        return (GlideRequest<TranscodeType>) super.load(o);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer integer) {
        // The Integer model is a raw or drawable resource id, as its annotations state.
        return (GlideRequest<TranscodeType>) super.load(integer);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        // Deprecated URL form; the String and Uri overloads accept the same address.
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable byte[] bytes) {
        // A byte array model is decoded from memory without any fetch.
        return (GlideRequest<TranscodeType>) super.load(bytes);
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> clone() {
        // Clone gives an independent builder, so one base request can be varied without changing
        // it.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
