/*
 * Wraps Universal Image Loader so image views get loading and failure drawables and skip reloading
 * a URL they already show. A shared listener stores the last successfully loaded URI in each
 * view's tag under R.id.u. It blanks that tag when a load starts, fails or is cancelled.
 * displayImage compares the tag with the requested URL before calling the loader. Display options
 * are built per drawable pair and kept in a small LRU cache.
 */
package com.hk515.patient.common.utils.image;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** 图片加载助手 */
public class ImageLoaderHelper {
    /**
     * Keyed by the sum of the loading and fail drawable ids and holds at most four entries; the
     * least recently used entry is evicted first.
     */
    private static LruCache<Integer, DisplayImageOptions> optionsCache = new LruCache<>(4);

    private static ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (view != null) view.setTag(R.id.u, "");
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (view != null) view.setTag(R.id.u, "");
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only a completed load records the URI, so a later request for the same URL on this
            // view is skipped.
            if (view != null) view.setTag(R.id.u, imageUri);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (view != null) view.setTag(R.id.u, "");
        }
    };

    public static void displayImage(String url, ImageView imageView, int resId) {
        displayImage(url, imageView, resId, resId);
    }

    public static void displayImage(String url, ImageView imageView, int resIdOnLoading, int resIdFail) {
        url.replace("file://", "file:///");
        if (imageView != null) {
            Object tag = imageView.getTag(R.id.u);
            // Loads when the view has no recorded URI, an empty one or a different one; with tag
            // "a.jpg" and url "a.jpg" nothing is loaded.
            if (tag == null || StringUtils.isEmpty(tag.toString()) || !tag.toString().equals(url))
                ImageLoader.getInstance().displayImage(url, imageView, getOptions(resIdOnLoading, resIdFail), loadingListener);
        }
    }

    public static DisplayImageOptions getOptions(int resId) {
        return getOptions(resId, resId);
    }

    public static DisplayImageOptions getOptions(int drawableResIdOnLoading, int drawableResIdFail) {
        // Zero means no drawable was given, so R.drawable.d_ fills that slot.
        int loadingResId = drawableResIdOnLoading != 0 ? drawableResIdOnLoading : R.drawable.d_;
        int failResId = drawableResIdFail != 0 ? drawableResIdFail : R.drawable.d_;

        DisplayImageOptions options = optionsCache.get(loadingResId + failResId);
        if (options == null) {
            // Decodes to RGB_565 (two bytes per pixel) and downsamples by an integer factor. The
            // result is cached in memory and on disk, and the view is not cleared before loading.
            options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .showImageOnLoading(loadingResId).showImageForEmptyUri(failResId)
                    .showImageOnFail(failResId).bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true).build();

            optionsCache.put(loadingResId + failResId, options);
        }
        return options;
    }

    /**
     * Uses the same settings as getOptions but skips the disk cache. The options are built fresh
     * on each call and not stored in optionsCache, and resId is used as given, with no default for
     * zero.
     */
    public static DisplayImageOptions getNoCacheOptions(int resId) {
        return new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(resId).showImageForEmptyUri(resId)
                .showImageOnFail(resId).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(false).build();
    }
}
