/*
 * Downloads GIF files from URLs into a private cache directory and shows them in GifImageView
 * widgets, keeping an in-memory map from each URL to its file. loadImage and displayImage look the
 * URL up under a shared lock. A hit whose file still exists is moved to the newest position and
 * returned; otherwise a LoadGifThread is started. That thread writes to a fresh file, registers it
 * through putIntoCache, which drops the least recently used entry once thirty are held, and
 * reports to the listener. The one instance comes from getLoadManager, and creating it deletes
 * whatever files the directory already held.
 */
package com.gallano.ui;

import air.fyzb3.R;

import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 类描述：显示网络图片，GIF最大缓存数量30个
 */
public class GifLoadManager {
    /**
     * Every downloaded file is written here; lookups recreate it if it has disappeared from disk.
     */
    private File cacheDirFile;
    private static final String CACHE_DIR_NAME = "fyzbGifCache";
    private static final int MAX_GIF_NUM = 30;

    /**
     * Lock object for cacheMap; every read or change of the map, and the deletions in clearCache,
     * happen while holding it.
     */
    private Object SyncCache;

    /**
     * Maps a URL to the path of its downloaded file. Insertion order doubles as recency order:
     * hits remove and re-put their entry, so the first key is the least recently used one.
     */
    private LinkedHashMap<String, String> cacheMap;

    private GifLoadManager() {
        cacheDirFile = new File(GlobalConfig.instance().getApplicationContext()
                .getCacheDir(), CACHE_DIR_NAME);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }
        SyncCache = new Object();
        cacheMap = new LinkedHashMap<String, String>();
        // A new map knows nothing of files from an earlier run, so they are deleted here instead
        // of being left on disk unreferenced.
        clearCache();
    }

    private static GifLoadManager loadManager = null;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static GifLoadManager getLoadManager() {
        if (loadManager == null)
            loadManager = new GifLoadManager();

        return loadManager;
    }

    /**
     * Returns the cached path for url when its file is present, without starting any work. On a
     * miss, or when the mapped file was deleted, it returns null and downloads in the background;
     * the listener later gets the path through onLoadingComplete. A url that StringUtils.isEmpty
     * accepts returns null and notifies nobody.
     */
    public String loadImage(String url, LoadGifListener loadGifListener) {
        String fp = null;
        if (StringUtils.isEmpty(url)) {
            return fp;
        }

        synchronized (SyncCache) {
            fp = cacheMap.get(url);
            if (fp != null) {
                File cacheFile = new File(fp);
                if (cacheFile.exists()) {
                    // move the entry to the end so it is evicted last
                    cacheMap.remove(url);
                    cacheMap.put(url, fp);
                } else {
                    // The file is gone, so the stale entry is dropped and the directory is
                    // recreated in case it was removed as a whole, giving the download thread
                    // somewhere to write.
                    if (!cacheDirFile.exists()) {
                        cacheDirFile.mkdirs();
                    }
                    cacheMap.remove(url);
                    fp = null;
                }
            }
        }
        // The thread is started outside the lock, so a slow download never blocks other lookups.
        if (fp == null) {
            new LoadGifThread(url, null, loadGifListener).start();
        }

        return fp;
    }

    /**
     * Same lookup as loadImage, but it also fills the view. A hit decodes the file at once on the
     * calling thread; a miss hands the view to LoadGifThread, which sets it when the download
     * ends. gifImageView must not be null on a hit, since it is used directly.
     */
    public String displayImage(String url, GifImageView gifImageView,
                               LoadGifListener loadGifListener) {
        String fp = null;
        final GifImageView gifImageview = gifImageView;
        final LoadGifListener loadlistener = loadGifListener;
        if (StringUtils.isEmpty(url)) {
            return fp;
        }

        synchronized (SyncCache) {
            fp = cacheMap.get(url);
            if (fp != null) {
                File cacheFile = new File(fp);
                if (cacheFile.exists()) {
                    // move the entry to the end so it is evicted last
                    cacheMap.remove(url);
                    cacheMap.put(url, fp);
                } else {
                    if (!cacheDirFile.exists()) {
                        cacheDirFile.mkdirs();
                    }
                    cacheMap.remove(url);
                    fp = null;
                }
            }
        }
        if (fp == null) {
            new LoadGifThread(url, gifImageview, loadlistener).start();
        } else {
            GifDrawable aDrawable = null;
            try {
                aDrawable = new GifDrawable(fp);
            } catch (IOException e) {
            }
            // A file that exists but fails to decode as a GIF shows the failure image instead.
            if (aDrawable != null) {
                gifImageview.setImageDrawable(aDrawable);
            } else {
                gifImageview
                        .setImageResource(R.drawable.postbar_display_pic_failed);
            }
        }

        return fp;
    }

    /**
     * Empties the map and deletes each file in the directory; a download already running still
     * adds its entry afterwards through putIntoCache.
     */
    public void clearCache() {
        synchronized (SyncCache) {
            cacheMap.clear();
            File[] cacheFiles = cacheDirFile.listFiles();
            if (cacheFiles != null) {
                for (File cachefile : cacheDirFile.listFiles()) {
                    cachefile.delete();
                }
            }
        }
    }

    /**
     * Records a finished download. If url already has an entry, for example after two downloads of
     * it ran at once, its older file is deleted and replaced. Otherwise, with 30 entries held, the
     * first key is removed and its file deleted before adding, so the map stays at or below 30: 30
     * entries become 29, then 30 again.
     */
    private void putIntoCache(String url, String gifFilePath) {
        synchronized (SyncCache) {
            if (cacheMap.containsKey(url)) {
                String filepath = cacheMap.remove(url);
                new File(filepath).delete();
            } else if (cacheMap.size() >= MAX_GIF_NUM) {
                // evict the least recently used entry
                String key = null;
                Iterator<String> iterator = cacheMap.keySet().iterator();
                if (iterator.hasNext()) {
                    key = iterator.next();
                }
                String filepath = cacheMap.remove(key);
                new File(filepath).delete();
            }
            cacheMap.put(url, gifFilePath);
        }
    }

    /**
     * Worker that downloads one url into a newly named file and reports each stage to the listener
     * and view, either of which may be null.
     */
    class LoadGifThread extends Thread {
        String url;
        LoadGifListener loadGifListener;
        GifImageView gifImageView;

        LoadGifThread(String url, GifImageView gifImageView,
                      LoadGifListener loadGifListener) {
            this.url = url;
            this.loadGifListener = loadGifListener;
            this.gifImageView = gifImageView;
        }

        public void run() {
            // Joining the current milliseconds with a value from BasicToolUtil.random gives two
            // downloads of the same url separate files, so putIntoCache can delete the older one.
            final String filePath = new File(cacheDirFile,"fyzb_" + System.currentTimeMillis() + "_" + ((int) BasicToolUtil
                    .random((long) Integer.MAX_VALUE)) + "_cache.gif").toString();
            // Listener callbacks run on this worker thread; only the view update below is posted
            // to the view.
            if (loadGifListener != null) {
                loadGifListener.onLoadingStarted(url, gifImageView);
            }
            boolean dloadresult = download(url, filePath);
            if (dloadresult) {
                // The entry is added before onLoadingComplete, so a listener that calls loadImage
                // from that callback gets a hit.
                putIntoCache(url, filePath);
                if (loadGifListener != null) {
                    loadGifListener.onLoadingComplete(url, gifImageView, filePath);
                }
                    if (gifImageView != null) {
                        // post runs the decode and drawable change on the view's UI thread, the
                        // only thread allowed to change views.
                        gifImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                GifDrawable aDrawable = null;
                                try {
                                    aDrawable = new GifDrawable(filePath);
                                } catch (IOException e) {
                                }

                                if (aDrawable != null) {
                                    gifImageView.setImageDrawable(aDrawable);
                                } else {
                                    gifImageView
                                            .setImageResource(R.drawable.postbar_display_pic_failed);
                                }
                            }
                        });
                    }

            } else {
                // The partial file was never added to the map, so it is removed here.
                // onLoadingCancelled is never called by this class.
                new File(filePath).delete();
                if (loadGifListener != null) {
                    loadGifListener
                            .onLoadingFailed(url, gifImageView, "downloadfield");
                }
            }
        }

        /**
         * Streams fileUrl into filePath and returns true only when no exception occurred and the
         * bytes written equal getContentLength. When the server gives no length, that call returns
         * -1, which a byte count cannot match.
         */
        public boolean download(String fileUrl, String filePath) {
            Exception ex = null;

            URL httpUrl;
            int fileSize = 0;
            boolean isResultOk = false;// 是否返回OK
            BufferedInputStream bis = null;
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                httpUrl = new URL(fileUrl);

                conn = (HttpURLConnection) httpUrl.openConnection();
                // Bounds only the connect step, at 5000 ms.
                conn.setConnectTimeout(5 * 1000);
                conn.connect();
                fileSize = conn.getContentLength();
                is = conn.getInputStream();
                bis = new BufferedInputStream(is);
                fos = new FileOutputStream(new File(filePath));
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                int currrentProgress = 0;
                // Progress is counted in fifths as total*5/fileSize: with fileSize 1000 and total
                // 450 that is 2, reported as 40 percent. The listener is called only when this
                // value changes.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    // report progress in steps of 20 percent
                    if (currrentProgress != (total * 5 / fileSize)) {
                        currrentProgress = total * 5 / fileSize;
                        if (loadGifListener != null) {
                            loadGifListener.onLoadingProgress(
                                    currrentProgress * 20, gifImageView);
                        }
                    }
                }
                // Comparing counts marks a transfer that ended early without an exception as a
                // failure.
                if (fileSize == total) {
                    isResultOk = true;
                } else {
                    isResultOk = false;
                }
            } catch (Exception e) {
                LogOut.trace("Error while download file " + fileUrl, e);
                ex = e;
            } finally {
                // Each resource is closed in its own try, so one failing close does not skip the
                // others.
                if (is != null) {
                    try {
                        is.close();
                        is = null;
                    } catch (IOException e1) {
                        LogOut.trace("Error while closing inputstream");
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                        bis = null;
                    } catch (IOException e1) {
                        LogOut.trace("Error while closing bis");
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                        fos = null;
                    } catch (IOException e1) {
                        LogOut.trace("Error while closing fos");
                    }
                }
                if (conn != null) {
                    try {
                        conn.disconnect();
                        conn = null;
                    } catch (Exception e) {
                        LogOut.trace("Error while disconnect HttpURLConnection");
                    }
                }
            }
            // Any caught exception, such as a bad URL or an unwritable file, yields false whatever
            // isResultOk holds.
            return ex != null ? false : isResultOk;
        }
    }

    /**
     * Callbacks for one load, called on the download thread; gifImageView is null for loads
     * started by loadImage.
     */
    public interface LoadGifListener {
        void onLoadingStarted(String imageUri, GifImageView gifImageView);

        void onLoadingCancelled(String imageUri, GifImageView gifImageView);

        void onLoadingFailed(String imageUri, GifImageView gifImageView,
                             String error);

        void onLoadingComplete(String imageUri, GifImageView gifImageView,
                               String filePath);

        void onLoadingProgress(int percent, GifImageView gifImageView);
    }

}
