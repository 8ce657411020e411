/*
 * Configures the shared Universal Image Loader singleton once per process and builds the display
 * options used when loading images. init must run before ImageLoader is used.
 * getDisplayImageOptions also needs GlobalConfig initialised, because it resolves the stub image
 * through getResourceId, which otherwise throws IllegalStateException.
 */
package com.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 图片下载统一封装工具类
 *
 */
public class ImageLoaderUtil {
	private static boolean isInit = false;
	
	/**
	 * 初始化ImageLoader
	 * @param context
	 */
    public static void init(Context context) {
    	// Later calls return here, so configuration and the disc cache clear happen only on the
    	// first call in a process.
    	if(isInit)return;	
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .memoryCache(new LruMemoryCache(getDefaultMemoryCacheSize(context)))			//缓冲大小	
                .discCacheSize(50 * 1024 * 1024)	
                .discCacheFileNameGenerator(new Md5FileNameGenerator())             //将保存的时候的URI名称用MD5加密
                .build();
        ImageLoader.getInstance().init(config);
        // The disc cache is emptied right after setup, so files cached by an earlier run are not
        // reused.
        ImageLoader.getInstance().clearDiscCache();
        isInit = true;
    }
    
    /**
     * 得到DisplayImageOptions对象
     * @return
     */
    public static DisplayImageOptions getDisplayImageOptions() {
    	// A new options object is built on each call. RGB_565 stores 2 bytes per pixel, and the
    	// stub image appears while the real image loads, then fades in over 300 ms.
    	return new DisplayImageOptions.Builder()
        .resetViewBeforeLoading()
        .cacheInMemory()
        .cacheOnDisc()
        .displayer((new FadeInBitmapDisplayer(300)))  //动画时长
        .showStubImage(GlobalConfig.instance().getResourceId("drawable.default_bg")) //默认图
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }
    
    /**
     * 获得默认低的内存缓内大小
     * @param context
     * @return
     */
	public static int getDefaultMemoryCacheSize(Context context) {
		// Screen pixels × 8 bytes: 1080 × 1920 × 8 = 16,588,800 bytes, room for two full-screen
		// ARGB_8888 bitmaps.
		return context.getResources().getDisplayMetrics().heightPixels * context.getResources().getDisplayMetrics().widthPixels * 8;
	}
}
