/*
 * Sets up the Universal Image Loader singleton and supplies display options for each kind of
 * image. init installs an LRU memory cache sized from the screen by getDefaultMemoryCacheSize and
 * a disk cache capped at 50 MiB; it must run before ImageLoader.getInstance() loads anything. Each
 * getter builds a new DisplayImageOptions that picks the placeholder drawables, caching and
 * fade-in for one kind of image. All of them cache on disk and decode to RGB_565.
 */
package com.gallano.util;

import air.fyzb3.R;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoaderUtil {

    private static boolean isInit = false;

    /**
     * The builder gets the application context rather than the caller's, because the singleton
     * keeps its configuration for the life of the process.
     */
    public static void init(Context context) {
        if (!isInit) {
            // The memory limit is in bytes. The disk cap is 50 * 1024 * 1024 = 52,428,800 bytes.
            // Md5FileNameGenerator names each cached file by the MD5 hash of its URI, which gives
            // fixed-length names that contain no characters from the URL.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context.getApplicationContext()).memoryCache(new LruMemoryCache(getDefaultMemoryCacheSize(context)))
                    .diskCacheSize(50 * 1024 * 1024).diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();
            // Initialize ImageLoader with configuration.
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * Loading and failure both show default_bg. RGB_565 uses 2 bytes per pixel instead of
     * ARGB_8888's 4, which halves the decoded size but drops transparency.
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions getBannerDisplayImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.banner_v5_default_bg).cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.drawable.banner_v5_default_bg).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions getDisplayChannelIconImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.channel_icon_default).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300)).showImageOnLoading(R.drawable.channel_icon_default)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Loading shows deault_coolapp and failure shows match_finish_me, so the two states look
     * different.
     */
    public static DisplayImageOptions getDisplayUserImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.match_finish_me).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300)).showImageOnLoading(R.drawable.deault_coolapp)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * showImageForEmptyUri makes a null or empty URI show the failure drawable at once, without
     * starting a load.
     */
    public static DisplayImageOptions getDisplayPicImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.postbar_display_pic_failed).cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(R.drawable.postbar_display_pic_failed)
                .displayer(new FadeInBitmapDisplayer(300)).showImageOnLoading(R.drawable.postbar_display_pic_default)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * cacheInMemory(false) keeps these bitmaps out of the LRU memory cache, so each display
     * decodes them again from disk. EXACTLY_STRETCHED scales the image to the exact target size,
     * enlarging smaller images.
     */
    public static DisplayImageOptions getDisplayAdsImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.postbar_display_pic_failed).cacheInMemory(false)
                .cacheOnDisk(true).showImageForEmptyUri(R.drawable.postbar_display_pic_failed)
                .showImageOnLoading(R.drawable.postbar_display_pic_default).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions getDisplayCoolAppImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.deault_coolapp_fail).cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.drawable.deault_coolapp).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions getDisplayHostImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.gamble_portrait_host_default).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300))
                .showImageOnLoading(R.drawable.gamble_portrait_host_default).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions getDisplayGuestImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.gamble_portrait_guest_default).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300))
                .showImageOnLoading(R.drawable.gamble_portrait_guest_default).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Pixel count times 8 bytes, which is room for four full-screen RGB_565 bitmaps. Example: 1080
     * x 1920 = 2,073,600 pixels, times 8 = 16,588,800 bytes, about 15.8 MiB.
     */
    public static int getDefaultMemoryCacheSize(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels * context.getResources().getDisplayMetrics().widthPixels * 8 ;
    }

}
